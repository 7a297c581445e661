/*
 * Robolectric tests of the activity's two WeChat callbacks, each run on a freshly created activity
 * under a plain Application.
 */
package cn.mr.aiwaiqin.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** WeChat's two callbacks: a request brings the app forward, a shown message toasts its extra info. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WXEntryActivityTest {

    @Test
    public void aRequestFromWeChatOpensTheAppsLauncherScreen() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        activity.onGetMessageFromWXReq(null);
        // A null message must start nothing; getNextStartedActivity gives null when no intent was
        // started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onGetMessageFromWXReq(new WXMediaMessage());
        // Any non-null message, even an empty one, starts the splash screen, checked by its class
        // name.
        assertEquals("cn.mr.venus.login.SplashActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aShownMessageToastsTheAppsExtraInfo() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        WXMediaMessage msg = new WXMediaMessage();
        // The extra info travels inside a WXAppExtendObject that is set as the message's media
        // object.
        WXAppExtendObject extend = new WXAppExtendObject();
        extend.extInfo = "task-7";
        msg.mediaObject = extend;
        activity.onShowMessageFromWXReq(msg);
        // The toast text must equal extInfo exactly, with nothing added.
        assertEquals("task-7", ShadowToast.getTextOfLatestToast());
    }
}
