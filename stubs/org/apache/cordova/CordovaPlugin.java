/*
 * Stand-in for Apache Cordova's CordovaPlugin (see CordovaActivity for why): the base of a
 * plugin that answers the page's cordova.exec(service, action, args).
 */
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    /** The screen hosting the web view; set before the first execute. */
    public CordovaInterface cordova;

    /**
     * Runs an action for the page. Returns false for an action the plugin does not know; the page
     * then gets an "Invalid action" error.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return execute(action, new CordovaArgs(args), callbackContext);
    }

    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    /** The result of an activity started through cordova.startActivityForResult. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onDestroy() {
    }
}
