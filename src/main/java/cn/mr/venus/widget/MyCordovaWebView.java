/*
 * A Cordova SystemWebView that refuses back-key events. dispatchKeyEvent reports them as unhandled
 * without passing them to the web view; every other key goes through normally.
 */
package cn.mr.venus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import org.apache.cordova.engine.SystemWebView;

/**
 * 自定义的CordovaWebView，用来拦截返回键事件
 */
public class MyCordovaWebView extends SystemWebView {
    public MyCordovaWebView(Context context) {
        super(context);
    }

    public MyCordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.dispatchKeyEvent(event);

    }
}
