/*
 * Stand-in for Apache Cordova's engine.SystemWebViewEngine (see org.apache.cordova.CordovaActivity
 * for why): the bridge between the page and the plugins. The page's cordova.js calls
 * _cordovaNative.exec(service, action, argsJson, callbackId); answers come back on the main
 * thread as cordova.callbackFromNative(...).
 */
package org.apache.cordova.engine;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.PluginManager;

public class SystemWebViewEngine {

    private final SystemWebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SystemWebViewEngine(SystemWebView webView) {
        this.webView = webView;
    }

    public void init(final CordovaInterface cordova, PluginManager pluginManager) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                cordova.onMessage("onPageFinished", url);
            }
        });
        webView.addJavascriptInterface(new ExposedJsApi(pluginManager), "_cordovaNative");
    }

    public SystemWebView getView() {
        return webView;
    }

    public void evaluateJavascript(final String js) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    public void destroy() {
        webView.destroy();
    }

    /** What the page sees as window._cordovaNative. */
    private static class ExposedJsApi {
        private final PluginManager pluginManager;

        ExposedJsApi(PluginManager pluginManager) {
            this.pluginManager = pluginManager;
        }

        @JavascriptInterface
        public void exec(String service, String action, String args, String callbackId) {
            pluginManager.exec(service, action, args, callbackId);
        }
    }
}
