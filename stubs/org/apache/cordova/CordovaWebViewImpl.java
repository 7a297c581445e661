/*
 * Stand-in for Apache Cordova's CordovaWebViewImpl (see CordovaActivity for why).
 */
package org.apache.cordova;

import java.util.List;

import android.view.View;

import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Drives the engine's WebView directly; init ignores the preferences it is given, which Cordova's
 * class applies to the engine, and each plugin result is run as a cordova.callbackFromNative call
 * on the main thread.
 */
public class CordovaWebViewImpl implements CordovaWebView {

    private final SystemWebViewEngine engine;
    private PluginManager pluginManager;

    public CordovaWebViewImpl(SystemWebViewEngine engine) {
        this.engine = engine;
    }

    @Override
    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
        pluginManager = new PluginManager(this, cordova, pluginEntries);
        engine.init(cordova, pluginManager);
    }

    @Override
    public boolean isInitialized() {
        return pluginManager != null;
    }

    @Override
    public void loadUrl(String url) {
        engine.getView().loadUrl(url);
    }

    @Override
    public void clearHistory() {
        engine.getView().clearHistory();
    }

    @Override
    public void clearCache() {
        engine.getView().clearCache(true);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public SystemWebViewEngine getEngine() {
        return engine;
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
        engine.evaluateJavascript(result.toCallbackJs(callbackId));
    }

    @Override
    public void handleDestroy() {
        if (pluginManager != null) {
            pluginManager.onDestroy();
        }
        engine.destroy();
    }
}
