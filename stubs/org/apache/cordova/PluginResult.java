/*
 * Stand-in for Apache Cordova's PluginResult (see CordovaActivity for why): one answer to the
 * page, its status and message (kept as JSON text).
 */
package org.apache.cordova;

import org.json.JSONObject;

public class PluginResult {

    /** The ordinal is the status number the page's cordova.js receives. */
    public enum Status {
        NO_RESULT("No result"),
        OK("OK"),
        CLASS_NOT_FOUND_EXCEPTION("Class not found"),
        INVALID_ACTION("Invalid action"),
        JSON_EXCEPTION("JSON error"),
        ERROR("Error");

        private final String text;

        Status(String text) {
            this.text = text;
        }
    }

    private final Status status;
    private final String message;
    private boolean keepCallback;

    public PluginResult(Status status) {
        this(status, status.text);
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message.toString();
    }

    /** Keeps the page's callback open for more results. */
    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public String getMessage() {
        return message;
    }

    /** The call of cordova.js that hands this result to the page's callback. */
    String toCallbackJs(String callbackId) {
        boolean success = status == Status.OK || status == Status.NO_RESULT;
        return "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + ","
                + status.ordinal() + "," + message + "," + keepCallback + ");";
    }
}
