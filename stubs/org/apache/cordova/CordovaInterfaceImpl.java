/*
 * Stand-in for Apache Cordova's CordovaInterfaceImpl (see CordovaActivity for why): the
 * CordovaInterface of a plain Activity.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves plugins from a plain Activity, with two gaps against Cordova's class: a new result
 * callback replaces a pending one without first sending it RESULT_CANCELED, and the permission
 * requests ignore the plugin, so no plugin is told the answer.
 */
public class CordovaInterfaceImpl implements CordovaInterface {

    protected Activity activity;
    protected ExecutorService threadPool = Executors.newCachedThreadPool();
    protected CordovaPlugin activityResultCallback;

    public CordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        setActivityResultCallback(command);
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Object onMessage(String id, Object data) {
        if ("exit".equals(id)) {
            getActivity().finish();
        }
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        requestPermissions(plugin, requestCode, new String[]{permission});
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
    }

    /** Hands the result to the plugin that started the activity; false when none waits. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin callback = activityResultCallback;
        if (callback == null) {
            return false;
        }
        activityResultCallback = null;
        callback.onActivityResult(requestCode, resultCode, intent);
        return true;
    }
}
