/*
 * Hosts a Cordova web view inside a fragment and points it at a hash route under the configured
 * launch URL, with the fragment's interact data URL-encoded as the last path segment. onCreate
 * reads preferences, the launch URL and plugin entries through loadConfig, then builds a
 * CordovaInterfaceImpl that forwards messages, activity-result requests and results back to this
 * fragment. onCreateView finds the SystemWebView and calls loadWeb, which builds the
 * CordovaWebViewImpl wrapper or reuses it. A plugin's activity request is stored by
 * startActivityForResult and answered in onActivityResult, and onDetach destroys the plugins and
 * engine. onCreate must run before loadWeb, because loadWeb uses the interface, plugins,
 * preferences and launch URL it sets.
 */
package cn.mr.venus.patrol.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.mr.venus.R;
import cn.mr.venus.patrol.PatrolBaseFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;

public class PatrolHandleFragment extends PatrolBaseFragment implements CordovaInterface {

    private SystemWebView cordovaWebView;

    protected CordovaInterfaceImpl cordovaInterface;
    protected ArrayList<PluginEntry> pluginEntries;

    /** The initial URL for our app. */
    protected String launchUrl;

    private CordovaWebView appView;

    /**
     * Cached pool handed to plugins through getThreadPool for background work; one pool per
     * fragment instance.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Plugin that receives the next onActivityResult, set by startActivityForResult or
     * setActivityResultCallback.
     */
    private CordovaPlugin activityResultCallback;

    private CordovaPreferences preferences;

    private Object keepRunning;

    private Object activityResultKeppRunning;

    public PatrolHandleFragment() {
    }

    /**
     * Stores the data in the arguments under "interact_data" so it survives fragment recreation;
     * onCreate reads it back under the same key.
     */
    public static PatrolHandleFragment newInstance(String interactData) {
        PatrolHandleFragment fragment = new PatrolHandleFragment();
        Bundle args = new Bundle();
        args.putString("interact_data", interactData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement the listener, otherwise attaching throws and the
        // fragment cannot be used there.
        if (context instanceof FragmentInteractionListener) {
            interactionListener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            setInteractData(getArguments().getString("interact_data"));
        }
        loadConfig();
        cordovaInterface = new CordovaInterfaceImpl(getActivity()) {
            @Override
            public Object onMessage(String id, Object data) {
                return PatrolHandleFragment.this.onMessage(id, data);
            }

            @Override
            public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
                PatrolHandleFragment.this.startActivityForResult(command, intent, requestCode);
            }

            @Override
            public void setActivityResultCallback(CordovaPlugin plugin) {
                PatrolHandleFragment.this.setActivityResultCallback(plugin);
            }

            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
                // Reports true after delegating, whatever the plugin callback does with the
                // result.
                PatrolHandleFragment.this.onActivityResult(requestCode, resultCode, intent);
                return true;
            }
        };
    }

    private void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getActivity());
        preferences = parser.getPreferences();
        // Set after parsing so "hide" overrides any splash screen value from the config file; the
        // activity's intent extras are layered on next.
        preferences.set("splashscreen", "hide");
        preferences.setPreferencesBundle(getActivity().getIntent().getExtras());

        launchUrl = parser.getLaunchUrl();

        pluginEntries = parser.getPluginEntries();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.fragment_patrol_handle, container, false);
        cordovaWebView = (SystemWebView) view.findViewById(R.id.wv_patrol_handle);

        // Runs only after cordovaWebView is assigned; any earlier loadWeb call returns without
        // loading.
        loadWeb(interactData);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;

        // Tears down plugins first, then the engine; any exception is printed so detaching still
        // completes.
        if (appView != null) {
            try {
                appView.getPluginManager().onDestroy();
                appView.getEngine().destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Cordova wrapper is built once per fragment view. Later calls reuse it and clear its
     * history and cache before loading the new route.
     */
    public void loadWeb(String params) {
        if (cordovaWebView == null)
            return;

        // A new wrapper is needed when none exists or when the fragment view was recreated and the
        // old wrapper holds a different SystemWebView; the old one is destroyed first.
        if (appView == null || appView.getView() != cordovaWebView) {
            if (appView != null) {
                appView.getPluginManager().onDestroy();
                appView.getEngine().destroy();
            }
            appView = new CordovaWebViewImpl(new SystemWebViewEngine(cordovaWebView));
            // Create the plugins and init
            if (!appView.isInitialized()) {
                // Registers the plugin entries and preferences with cordovaInterface, so plugins
                // call back into this fragment.
                appView.init(cordovaInterface, pluginEntries, preferences);
            }
        } else {
            appView.clearHistory();
            appView.clearCache();
        }

        // Example: launchUrl "index.html" with params {"id":1} gives
        // "index.html#/patrol/handleInfo/%7B%22id%22%3A1%7D"; params must not be null, because
        // URLEncoder.encode does not accept null.
        final StringBuilder loadUrl = new StringBuilder(launchUrl);
        loadUrl.append("#/patrol/handleInfo/");
        try {
            loadUrl.append(URLEncoder.encode(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        cordovaWebView.loadUrl(loadUrl.toString());
    }

    /**
     * Reloads the current page, hash route included, from JavaScript; does nothing before the view
     * exists.
     */
    public void reloadWeb() {
        if (cordovaWebView != null)
            cordovaWebView.loadUrl("javascript:window.location.reload(true)");
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        this.activityResultCallback = command;
        // Saves the current keepRunning value, and clears it only when a plugin is waiting.
        this.activityResultKeppRunning = this.keepRunning;
        // Stop keep-running while a plugin waits for a result
        if (command != null) {
            this.keepRunning = false;
        }

        // Start activity
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The callback is not cleared after dispatch, so the same plugin receives later results
        // until it is replaced.
        CordovaPlugin callback = this.activityResultCallback;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }

    }

    @Override
    public Object onMessage(String id, Object data) {
        // Only "exit" with an attached activity has an effect (it finishes the host); every id
        // returns null.
        if ("onReceivedError".equals(id)) {
            JSONObject d = (JSONObject) data;
        } else if ("exit".equals(id) && getActivity() != null) {
            getActivity().finish();
        }
        return null;
    }

    /**
     * Reports false for every permission, and the two request methods below do nothing.
     */
    @Override
    public boolean hasPermission(String permission) {
        return false;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {

    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {

    }

}
