/*
 * Stand-in for ShareSDK's WXAppExtendObject (cn.sharesdk, not served): app content in a WeChat
 * message, with the app's own extra info.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
}
