/*
 * Stand-in for ShareSDK's WechatHandlerActivity (cn.sharesdk, not served): the screen the WeChat
 * SDK calls back when a user opens this app's shared content in WeChat. No WeChat is here, so
 * this plain stand-in only gives the two callbacks a subclass overrides.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

    /** WeChat asks the app for content. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat shows content the app shared. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
