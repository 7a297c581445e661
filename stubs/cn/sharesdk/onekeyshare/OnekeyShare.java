/*
 * Stand-in for ShareSDK's OnekeyShare (cn.sharesdk, not served; a share service). This plain
 * stand-in hands the title, text and link to Android's own share chooser, then tells the listener
 * the outcome on the main thread: complete once the chooser is up, error when nothing can take
 * the share.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {

    private String title;
    private String text;
    private String url;
    private PlatformActionListener callback;

    /** Single sign-on of the share platforms; the system chooser has none. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The picture to share; the text chooser takes none. */
    public void setImageUrl(String imageUrl) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + "\n" + url);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        final Platform platform = new Platform();
        Runnable outcome;
        try {
            context.startActivity(chooser);
            outcome = new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
                }
            };
        } catch (final ActivityNotFoundException e) {
            outcome = new Runnable() {
                @Override
                public void run() {
                    callback.onError(platform, Platform.ACTION_SHARE, e);
                }
            };
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(outcome);
        }
    }
}
