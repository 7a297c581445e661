/*
 * Stand-in for Apache Cordova's CordovaActivity. The served cordova-android builds on androidx,
 * the app on the support library, so this small replacement does the same work: it reads
 * res/xml/config.xml and shows the page in a SystemWebView whose plugins answer the page's calls.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class CordovaActivity extends Activity {

    /** The web view, made on the first loadUrl. */
    protected CordovaWebView appView;

    /** Preferences from config.xml, the intent's extras on top. */
    protected CordovaPreferences preferences;

    /** The page named by config.xml's content src. */
    protected String launchUrl;

    protected ArrayList<PluginEntry> pluginEntries;

    protected CordovaInterfaceImpl cordovaInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        preferences = parser.getPreferences();
        preferences.setPreferencesBundle(getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
        cordovaInterface = new CordovaInterfaceImpl(this);
        super.onCreate(savedInstanceState);
    }

    public void loadUrl(String url) {
        if (appView == null) {
            SystemWebView webView = new SystemWebView(this);
            appView = new CordovaWebViewImpl(new SystemWebViewEngine(webView));
            appView.init(cordovaInterface, pluginEntries, preferences);
            setContentView(webView);
        }
        appView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appView != null) {
            appView.handleDestroy();
        }
    }
}
