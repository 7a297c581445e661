/*
 * Stand-in for Apache Cordova's engine.SystemWebView (see org.apache.cordova.CordovaActivity for
 * why): the Android WebView a SystemWebViewEngine drives; layouts may name it.
 */
package org.apache.cordova.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SystemWebView extends WebView {

    public SystemWebView(Context context) {
        super(context);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
