/*
 * Cordova plugin that answers the JavaScript action "getAppVersion" with the installed app's
 * version name, looked up through the Android package manager for the activity's own package.
 */
package com.bralevan.pgapp.plugin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class NativeAppPlugin extends CordovaPlugin{


    @Override
    public boolean execute(String action,CordovaArgs args,CallbackContext callbackContext) throws JSONException {
        // Only "getAppVersion" is handled here; other actions go on to the base execute, and its
        // result is what Cordova gets.
        if ("getAppVersion".equals(action)) {
            getVersion(args, callbackContext);
            return true;
        }

        return super.execute(action, args,callbackContext);
    }

    /**
     * 获取版本号
     */
    private void getVersion(CordovaArgs args, CallbackContext callbackContext) {
        PackageManager packageManager = cordova.getActivity().getPackageManager();
        PackageInfo packageInfo;
        String version = "";
        try {
            // Flag 0 asks for no extra package details; only versionName is used.
            packageInfo = packageManager.getPackageInfo(cordova.getActivity().getPackageName(), 0);
            version = packageInfo.versionName;
            callbackContext.success(version);
        } catch (PackageManager.NameNotFoundException e) {
            // On this path neither success nor error is sent, so the JavaScript callback gets no
            // reply.
            e.printStackTrace();
        }

    }
}
