/*
 * Holds one push notification as both a Smack IQ packet and an Android Parcelable, so the same
 * object can come from the XMPP stream and then travel inside an Intent. Its fields are filled by
 * XMPPNotificationIQProvider from XML, or by Gson from a message body. writeToParcel and the
 * Parcel constructor must keep the same field order. When sent as an IQ, only buzId is written
 * out.
 */
package cn.mr.venus.xmpp.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;

import org.jivesoftware.smack.packet.IQ;

/**
 * 消息通知对象
 *
 */
public class XMPPNotification extends IQ implements Parcelable {

	/**
	 * Used as the child element name in getChildElementXML, and by the provider to spot the
	 * closing tag that ends parsing.
	 */
	public static final String XMPP_NOTIFICATION_PROVIDER_NAME = "notification";
	public static final String XMPP_NOTIFICATION_NAMESPACE = "androidpn:iq:notification";

	/**
	 * Intent extra key: MessagePacketListener puts the notification under it and
	 * XMPPPacketReceiver reads it back.
	 */
	public static final String BUNDLE_NOTIFI_IQ = "notifi_iq";
	/**
	 * Broadcast by MessagePacketListener for normal-type messages and handled by
	 * XMPPPacketReceiver.
	 */
	public static final String ACTION_SHOW_NOTIFICATION = "cn.mr.iwq.android.SHOW_NOTIFICATION";
	public static final String ACTION_NOTIFICATION_CLICKED = "cn.mr.iwq.android.NOTIFICATION_CLICKED";
	public static final String ACTION_NOTIFICATION_CLEARED = "cn.mr.iwq.android.NOTIFICATION_CLEARED";
	public static final String ACTION_NOTIFICATION_NUM_INCREMENT = "cn.mr.iwq.android.NOTIFICATION_NUM_INCREMENT";
	/**
	 * xml 格式如下：
	 * <notification xmlns="androidpn:iq:notification">
	 * <title>消息通知标题</title>
	 * <content>消息通知文本</content>
	 * <buzType>消息类型</buzType>
	 * <buzId>消息id</buzId>
	 * <uri>打开项目资源的路径</uri>
	 * <iwqTime>发送日期字符串</iwqTime>
	 * </notification>
     */

	private String title;
	private String content;
	private String buzType;
	private String buzId;
	private String uri;
	private String iwqTime;
	/**
	 * Looked up by CommonUtil.getPageByPageKey to choose the activity that opens when the
	 * notification is tapped.
	 */
	private String pageKey;
	/**
	 * Passed as the "pageParameter" extra to the opened activity; replaced with content, title and
	 * iwqTime when no page matches the key.
	 */
	private HashMap<String, String> pageParameter;
	/**
	 * Set to 0 by the receiver before the notification is stored.
	 */
	private int isRead;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBuzType() {
		return buzType;
	}

	public void setBuzType(String buzType) {
		this.buzType = buzType;
	}

	public String getBuzId() {
		return buzId;
	}

	public void setBuzId(String buzId) {
		this.buzId = buzId;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getIwqTime() {
		return iwqTime;
	}

	public void setIwqTime(String iwqTime) {
		this.iwqTime = iwqTime;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getPageKey() {
		return pageKey;
	}

	public void setPageKey(String pageKey) {
		this.pageKey = pageKey;
	}

	public HashMap<String, String> getPageParameter() {
		return pageParameter;
	}

	public void setPageParameter(HashMap<String, String> pageParameter) {
		this.pageParameter = pageParameter;
	}

	public XMPPNotification() {
		super();
	}

	/**
	 * Reads values in exactly the order writeToParcel writes them: six strings, the int isRead,
	 * pageKey, then the map. Reordering either side shifts every later value into the wrong field.
	 */
	public XMPPNotification(Parcel p) {
		super();
		this.setTitle(p.readString());
		this.setContent(p.readString());
		this.setBuzType(p.readString());
		this.setBuzId(p.readString());
		this.setUri(p.readString());
		this.setIwqTime(p.readString());
		this.setIsRead(p.readInt());
		this.setPageKey(p.readString());
		this.setPageParameter(p.readHashMap(HashMap.class.getClassLoader()));
	}

	/**
	 * Writes only buzId, as an <id> element, so an empty <notification/> body is sent when buzId
	 * is null. The other fields are not serialized. Each call also logs the XML.
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(XMPP_NOTIFICATION_PROVIDER_NAME).append(" xmlns=\"").append(XMPP_NOTIFICATION_NAMESPACE)
				.append("\">");
		if (buzId != null) {
			buf.append("<id>");
			buf.append(buzId);
			buf.append("</id>");
		}
		buf.append("</").append(XMPP_NOTIFICATION_PROVIDER_NAME).append("> ");
		Log.i("thom", "xmpp notifi iq xml: " + buf.toString());
		return buf.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The flags argument i is not used; the order here must match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel p, int i) {
		p.writeString(this.getTitle());
		p.writeString(this.getContent());
		p.writeString(this.getBuzType());
		p.writeString(this.getBuzId());
		p.writeString(this.getUri());
		p.writeString(this.getIwqTime());
		p.writeInt(this.getIsRead());
		p.writeString(this.getPageKey());
		p.writeMap(this.getPageParameter());
	}

	/**
	 * Required by getParcelableExtra to rebuild the object from a Parcel through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<XMPPNotification> CREATOR = new Parcelable.Creator<XMPPNotification>() {
		public XMPPNotification createFromParcel(Parcel p) {
			return new XMPPNotification(p);
		}

		public XMPPNotification[] newArray(int size) {
			return new XMPPNotification[size];
		}
	};

	@Override
	public String toString() {
		// isRead is not included in this text.
		return "XMPPNotification{" +
				"title='" + title + '\'' +
				", content='" + content + '\'' +
				", buzType='" + buzType + '\'' +
				", buzId='" + buzId + '\'' +
				", uri='" + uri + '\'' +
				", iwqTime='" + iwqTime + '\'' +
				", pageKey='" + pageKey + '\'' +
				", pageParameter=" + pageParameter +
				'}';
	}
	
}
