/*
 * Stand-in for Apache Cordova's CordovaWebView (see CordovaActivity for why): a web view with the
 * plugins of config.xml behind the page's cordova.exec.
 */
package org.apache.cordova;

import java.util.List;

import android.view.View;

import org.apache.cordova.engine.SystemWebViewEngine;

public interface CordovaWebView {

    void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences);

    boolean isInitialized();

    void loadUrl(String url);

    void clearHistory();

    void clearCache();

    PluginManager getPluginManager();

    SystemWebViewEngine getEngine();

    View getView();

    /** Hands a plugin's result to the page's callback of that id. */
    void sendPluginResult(PluginResult result, String callbackId);

    void handleDestroy();
}
