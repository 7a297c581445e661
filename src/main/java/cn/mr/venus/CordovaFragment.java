/*
 * Hosts a Cordova web view inside a fragment and also acts as a CordovaInterface. initView parses
 * the Cordova config, records the launch URL, and initialises a CordovaWebViewImpl over the
 * layout's SystemWebView with the parsed plugin entries and preferences; onDestroy tears that web
 * view down. The web view gets a CordovaInterfaceImpl built from the host activity. The fragment's
 * own startActivityForResult records the calling plugin and its keepRunning state before it starts
 * the activity.
 */
package cn.mr.venus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.mr.venus.http.ThreadManager;
import cn.mr.venus.widget.BaseFragment;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class CordovaFragment extends BaseFragment implements CordovaInterface {

	private String TAG = "MyFragmentNew";
    /**
     * The WebView for our application.
     */
    public CordovaWebView myCordovaWebView;

    /**
     * Now that webview is split out, keep track of preference here.
     */
    protected String launchUrl;

    /**
     * This is the plugin recorded by startActivityForResult or setActivityResultCallback to
     * receive the next activity result.
     */
    protected CordovaPlugin activityResultCallback = null;
    protected boolean activityResultKeepRunning;

    protected boolean keepRunning = true;


    /**
     * This shared executor comes from ThreadManager, and getThreadPool hands it to plugins.
     */
    private final ExecutorService threadPool = ThreadManager.getThreadPool().getExecutor();  // 线程池

    @Override
    public int bindLayout() {
        return R.layout.fragment_cordova;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // The view with id cordov_webView must be a SystemWebView for this cast to succeed.
        SystemWebView webView = (SystemWebView) view.findViewById(R.id.cordov_webView);
        // 只是一个解析类
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getActivity());
        launchUrl = parser.getLaunchUrl();

        // 这个Cordova的 webView
        myCordovaWebView = new CordovaWebViewImpl(new SystemWebViewEngine(webView));

        myCordovaWebView.init(new CordovaInterfaceImpl(getActivity()), parser.getPluginEntries(), parser.getPreferences());
    }


    @Override
    protected void initListener() {

    }

    @Override
    public void initData() {

    }

    // Remembers the plugin that should receive the activity result
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        this.activityResultCallback = command;
        // The current keepRunning value is saved into activityResultKeepRunning first. Only after
        // that does a non-null plugin clear keepRunning.
        this.activityResultKeepRunning = this.keepRunning;

        if (command != null) {
            this.keepRunning = false;
        }

        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean hasPermission(String s) {
        return false;
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {

    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {

    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;

    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }


    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // myCordovaWebView stays null if initView never ran, so this check avoids calling
        // handleDestroy on a web view that was never built.
        if (myCordovaWebView != null) {
            myCordovaWebView.handleDestroy();
        }
    }

}
