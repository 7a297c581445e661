/*
 * Stand-in for ShareSDK's WXMediaMessage (cn.sharesdk, not served): a message WeChat hands the app.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    /** What a message carries, such as a WXAppExtendObject. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
}
