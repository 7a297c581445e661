/*
 * Hosts a Cordova web page inside a native screen and opens a task-submission route for the id
 * passed in the intent. onCreate reads that id, then loadConfig builds the Cordova preferences,
 * plugin list and interface from the config parser. loadWeb then connects a system WebView engine
 * to them and loads the composed URL. loadConfig must run first, because loadWeb reads the parser,
 * launchUrl and cordovaInterface, and onDestroy tears down the Cordova view that loadWeb created.
 */
package cn.mr.venus.nearbytask;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.widget.MyCordovaWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * 系统 web 容器
 */
public class TaskHandleActivity extends BaseVenusActivity {
    /**
     * Intent extra key; its string value becomes the id inside the page route.
     */
    public static final String BUNDLE_TASK_ID = "task_id";

    private MyCordovaWebView mSystemWebView;
    private Activity mContext;

    private String launchUrl;
    private CordovaPreferences cordovaPreferences;
    private ArrayList<PluginEntry> pluginEntries;
    private CordovaWebViewImpl cordovaWebView;
    private ConfigXmlParser parser;
    private CordovaInterfaceImpl cordovaInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_webview);
        mContext = this;
        initTitleBar("任务处理", true);
        mSystemWebView = (MyCordovaWebView) findViewById(R.id.wv_handle);


        String mobileLoginId = getIntent().getStringExtra(BUNDLE_TASK_ID);
        // Must come before loadWeb, which reads the parser, launch URL and interface set up here.
        loadConfig();
        loadWeb(mobileLoginId);
    }

    private void loadConfig() {
        parser = new ConfigXmlParser();
        parser.parse(this);
        cordovaPreferences = parser.getPreferences();
        // The splash screen is turned off first, and the intent extras are then attached as a
        // preferences bundle that Cordova also consults on lookups.
        cordovaPreferences.set("splashscreen", "hide");
        cordovaPreferences.setPreferencesBundle(getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
        // The interface reports this activity as its host and finishes the screen on an "exit"
        // message. Every message, including "exit", is still passed on to the default handling
        // afterwards.
        cordovaInterface = new CordovaInterfaceImpl(this) {
            @Override
            public Activity getActivity() {
                return mContext;
            }

            @Override
            public Object onMessage(String id, Object data) {
                if ("exit".equals(id)) {
                    finish();
                }
                if ("onPageFinished".equals(id)) {
                }
                return super.onMessage(id, data);
            }
        };
    }

    private void loadWeb(String mobileLoginId) {
        WebSettings settings = mSystemWebView.getSettings();

        // The page needs JavaScript for its routing and for the Cordova bridge.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);

        SystemWebViewEngine engine = new SystemWebViewEngine(mSystemWebView);
        cordovaWebView = new CordovaWebViewImpl(engine);
        cordovaWebView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        // The URL is the launch URL, then the fixed hash route, then the id as JSON. For example,
        // id 42 with launch URL L gives L#/work/submitTask/{"id":"42"}.
        StringBuilder append = new StringBuilder(launchUrl).append("#/work/submitTask/");
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", mobileLoginId);
        append.append(GsonUtils.getGson().toJson(map));
        cordovaWebView.loadUrl(append.toString());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Cordova view, which depends on loadWeb having run in onCreate.
        cordovaWebView.handleDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
