/*
 * Stand-in for Apache Cordova's CordovaInterface (see CordovaActivity for why): what a plugin may
 * ask of the screen that hosts it.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

    /** Starts an activity whose result goes to the given plugin's onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    void setActivityResultCallback(CordovaPlugin plugin);

    Activity getActivity();

    /** Hears the web view's messages, such as "onPageFinished"; "exit" closes the screen. */
    Object onMessage(String id, Object data);

    ExecutorService getThreadPool();

    boolean hasPermission(String permission);

    void requestPermission(CordovaPlugin plugin, int requestCode, String permission);

    void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions);
}
