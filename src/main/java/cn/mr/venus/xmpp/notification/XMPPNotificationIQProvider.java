/*
 * Turns the child XML of a notification IQ into an XMPPNotification. parseIQ pulls parser events
 * until the closing notification tag and hands each start tag to parserNotifiIQ. parserNotifiIQ
 * copies the text of six known elements into the object. pageKey, pageParameter and isRead are
 * never read from XML.
 */
package cn.mr.venus.xmpp.notification;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析通知IQ数据
 *
 */
public class XMPPNotificationIQProvider implements IQProvider {

    public XMPPNotificationIQProvider() {
        super();
    }

    /**
     * Unknown start tags reach parserNotifiIQ, match nothing and are skipped. Only an END_TAG
     * named "notification" stops the loop, so closing tags of inner elements do not.
     */
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        XMPPNotification notificationIQ = new XMPPNotification();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                parserNotifiIQ(parser, notificationIQ);
            } else if (eventType == XmlPullParser.END_TAG) {
                // 结束消息解析
                if (XMPPNotification.XMPP_NOTIFICATION_PROVIDER_NAME.equals(parser.getName())) {
                    done = true;
                }
            }
        }
        return notificationIQ;
    }

    /**
     * 解析XMPPNotification对象里面的属性
     *
     * @param parser
     * @param notificationIQ
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void parserNotifiIQ(XmlPullParser parser, XMPPNotification notificationIQ) throws XmlPullParserException, IOException {
        // nextText leaves the parser on the matching end tag. The later checks then still see the
        // same element name and match nothing, and the next parser.next() in parseIQ resumes after
        // that element. The element read here is buzId, while getChildElementXML writes <id>.
        if ("title".equals(parser.getName())) {
            notificationIQ.setTitle(parser.nextText());
        }
        if ("content".equals(parser.getName())) {
            notificationIQ.setContent(parser.nextText());
        }
        if ("buzType".equals(parser.getName())) {
            notificationIQ.setBuzType(parser.nextText());
        }
        if ("buzId".equals(parser.getName())) {
            notificationIQ.setBuzId(parser.nextText());
        }
        if ("uri".equals(parser.getName())) {
            notificationIQ.setUri(parser.nextText());
        }
        if ("iwqTime".equals(parser.getName())) {
            notificationIQ.setIwqTime(parser.nextText());
        }
    }

}
