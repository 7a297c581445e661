package com.bralevan.pgapp.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Plays the web page's part: opens a Cordova screen as MainActivity does (config.xml's plugins),
 * calls cordova.exec through the bridge the page sees and reads what reaches the page.
 */
public class WebPage {

    final CordovaActivity activity;
    private final SystemWebView webView;
    private int nextId;

    public WebPage() {
        activity = Robolectric.buildActivity(CordovaActivity.class).create().start().resume().get();
        activity.loadUrl("file:///android_asset/www/index.html");
        webView = (SystemWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page a Cordova screen of the app has loaded. */
    WebPage(CordovaActivity screen) {
        activity = screen;
        webView = (SystemWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** cordova.exec(service, action, args) from the page; returns the call's callback id. */
    public String exec(String service, String action, Object... args) throws Exception {
        String callbackId = service + nextId++;
        Object bridge = shadowOf(webView).getJavascriptInterface("_cordovaNative");
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, service, action, new JSONArray(Arrays.asList(args)).toString(), callbackId);
        shadowOf(Looper.getMainLooper()).idle();
        return callbackId;
    }

    /** The last answer the page's callbacks got. */
    String lastAnswer() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** What cordova.js gets for an answer: status 0 no result, 1 OK, 4 JSON error, 5 error. */
    static String answer(String callbackId, boolean success, int status, Object message, boolean keepCallback) {
        String json = message instanceof String ? JSONObject.quote((String) message) : message.toString();
        return "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + "," + status + ","
                + json + "," + keepCallback + ");";
    }
}
