/*
 * Cordova plugin with two actions: "callPhone" starts a direct call to the number given as the
 * first argument, and "isWifiConnected" replies with a JSON object telling whether the active
 * network is a connected Wi-Fi one. Each execute call first stores the callback and the current
 * activity in fields, which the chosen branch then uses.
 */
package com.bralevan.pgapp.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhonePlugin extends CordovaPlugin {

    /**
     * Both this and mContext are overwritten on every execute call, so they only hold the latest
     * caller.
     */
    private CallbackContext mCallbackContext;
    private Context mContext;


    private String phoneNumber;

    /**
     * 执行native方法的代码
     * @param action jscode中执行native方法时传递的第一个参数
     * @param args jscode中执行native方法时传递的其他参数数组
     * @param callbackContext 返回的jscode回调函数
     *
     * @return true表示已处理该action，false表示未处理
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // 初始化上下文对象和js回调对象
        this.mCallbackContext = callbackContext;
        this.mContext = this.cordova.getActivity();

        // 判断不同的js调用给与不同的事件处理
        if (action.equals("callPhone")) {
            // 获取js传递过来的参数,拨打
            this.phoneNumber = args.getString(0);
            try {
                // The number is prefixed as a tel URI, so "12345" becomes "tel:12345".
                Uri uri = Uri.parse("tel:" + phoneNumber);
                // ACTION_CALL dials without showing the dialer; if starting it throws, for example
                // without call permission, the catch below reports an error.
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                mContext.startActivity(intent);
            } catch (Exception e) {
                //抛出异常,执行js的回调error方法
                callbackContext.error("Illegal Argument Exception");
                //发生异常，同时还要给js返回使用了异常处理,返回true
                PluginResult r = new PluginResult(PluginResult.Status.ERROR);
                callbackContext.sendPluginResult(r);
                return true;
            }

            //执行完毕逻辑后，没有返回值，同时通过webview调用js的回调,是否有返回值true
            PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
            r.setKeepCallback(true);
            callbackContext.sendPluginResult(r);
            return true;

        } else if (action.equals("isWifiConnected")) {

            // 判断当前手机是否是WIFI状态，发送当前网络状态给js端
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean wifiConnected = false;
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, so the null check must
            // come first; a connected mobile network still yields false.
            if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                wifiConnected = true;
            }

            JSONObject jsonObj = new JSONObject();
            PluginResult r = new PluginResult(PluginResult.Status.OK);
            jsonObj.put("isConnected", wifiConnected);
            callbackContext.success(jsonObj);
            return true;
        }

        // Returning false makes Cordova treat the action as unknown.
        return false;
    }

}
