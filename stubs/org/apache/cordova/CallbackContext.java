/*
 * Stand-in for Apache Cordova's CallbackContext (see CordovaActivity for why): sends a plugin's
 * answer to the page's callback of one exec. A result without keepCallback closes the callback;
 * anything sent after that is dropped.
 */
package org.apache.cordova;

import android.util.Log;

import org.json.JSONObject;

public class CallbackContext {

    private static final String TAG = "CallbackContext";

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void sendPluginResult(PluginResult pluginResult) {
        synchronized (this) {
            if (finished) {
                Log.w(TAG, "callback " + callbackId + " already answered, dropped: " + pluginResult.getMessage());
                return;
            }
            finished = !pluginResult.getKeepCallback();
        }
        webView.sendPluginResult(pluginResult, callbackId);
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
