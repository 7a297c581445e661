/*
 * Cordova plugin that opens the ShareSDK one-key share screen with a title, text and link passed
 * from JavaScript, then reports the outcome later through the same callback. showShare first sends
 * a kept-open empty result, and the share listener resolves the callback once the user finishes.
 */
package com.bralevan.pgapp.plugin;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class SharePlugin extends CordovaPlugin{


    @Override
    public boolean execute(String action,JSONArray args,CallbackContext callbackContext) throws JSONException {
        // Only "showShare" is handled; it answers true so that Cordova keeps the callback open for
        // the share's outcome. Other actions go to the base execute, which reports them unknown.
        if ("showShare".equals(action)) {
            showShare(args, callbackContext);
            return true;
        }

        return super.execute(action, args,callbackContext);
    }

    /**
     *分享
     */
    private void showShare(JSONArray args, final CallbackContext callbackContext) {
        try {
            // Arguments are read by position: title, text, link, then an image path; fewer than
            // four entries throws JSONException, which the catch turns into an error reply.
            String title = args.getString(0);
            String text = args.getString(1);
            String url = args.getString(2);
            String imagePath = args.getString(3);
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();

            // title标题
            oks.setTitle(title);
            oks.setImageUrl("http://app.example/cn/mr/venus/webclient/view/main/image/icon.png");
            // text是分享文本
            oks.setText(text);
            // 分享链接
            oks.setUrl(url);
            // Completion maps to success, while both an error and a user cancel map to the same
            // failure message.
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    callbackContext.success("分享成功");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    callbackContext.error("分享失败");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    callbackContext.error("分享失败");
                }
            });
            // 启动分享GUI
            oks.show(cordova.getActivity());

            // NO_RESULT with keepCallback leaves the JavaScript callback open, so the listener's
            // later success or error can still reach it.
            PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
            r.setKeepCallback(true);
            callbackContext.sendPluginResult(r);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error("分享失败");
        }

    }
}
