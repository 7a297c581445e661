/*
 * Logs in from the start before each test and stops the app after it, then reaches three Cordova
 * screens and checks the URL each screen's web view loaded. The screens are reached by clicking a
 * bottom tab, by the intent a chat notification carries, and by a task-handling intent. The page
 * helper finds the screen's first WebView, reads the URL it last loaded, opens the matching asset
 * and asserts that the asset includes the cordova.js script tag before returning the URL. The shop
 * test then sends a plugin call through WebPage on that same activity.
 */
package com.bralevan.pgapp.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cn.mr.venus.AppRunner;
import cn.mr.venus.MainActivity;
import cn.mr.venus.main.ShopActivity;
import cn.mr.venus.nearbytask.TaskHandleActivity;
import cn.mr.venus.widget.BottomTabView;

import org.apache.cordova.CordovaActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

/** The Cordova pages the app opens: each ships with the app and its page reaches the plugins. */
@RunWith(RobolectricTestRunner.class)
public class CordovaPagesTest {

    /**
     * A fresh runner is made for each test, and home holds the screen that logInFromTheStart
     * returns after logging in.
     */
    private AppRunner app;
    private Activity home;

    @Before
    public void logIn() throws Exception {
        app = new AppRunner();
        home = app.logInFromTheStart("13800000001", "123456");
    }

    @After
    public void stopApp() {
        app.stop();
    }

    /** The page the screen's web view loaded; it is one of the app's assets and loads cordova.js. */
    private String page(Activity screen) throws Exception {
        // Robolectric's WebView shadow records the URL last loaded; only the first WebView found
        // under the decor view is checked.
        String url = shadowOf(AppRunner.first(screen.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        // Removing the asset prefix and any fragment turns the loaded URL into an asset path such
        // as www/index.html, which AssetManager can open.
        try (InputStream in = screen.getAssets().open(url.replaceFirst("file:///android_asset/", "").replaceFirst("#.*", ""));
             Scanner text = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // The \A delimiter makes next() return the whole file as one token; the URL is the
            // failure message, so a wrong page is named in the output.
            assertTrue(url, text.next().contains("cordova.js\"></script>"));
        }
        return url;
    }

    @Test
    public void shopOpensTheStoreHomePageWhoseCallsReachThePlugins() throws Exception {
        BottomTabView tabs = AppRunner.first(home.getWindow().getDecorView(), BottomTabView.class);
        // Each child of the tab bar is scanned; TabItemView children are skipped, and any other
        // child whose text equals the shop label is clicked, because the loop does not stop after
        // a click.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (!(tab instanceof BottomTabView.TabItemView) && "店铺".equals(AppRunner.texts(tab))) {
                tab.performClick();
            }
        }
        // The screen that the tab click started is taken next and must be the shop.
        Activity shop = app.next();
        assertEquals(ShopActivity.class, shop.getClass());
        assertEquals("file:///android_asset/www/index.html#/StoreHomePage", page(shop));

        // The cast holds only if the shop screen is a CordovaActivity; this constructor reuses the
        // web view the screen already loaded instead of building a new screen.
        WebPage page = new WebPage((CordovaActivity) shop);
        String id = page.exec("NativeAppPlugin", "getAppVersion");
        // Status 1 with keepCallback false is a one-time OK answer that carries the version name.
        assertEquals(WebPage.answer(id, true, 1, "1.0", false), page.lastAnswer());
    }

    @Test
    public void aChatNotificationOpensTheMessagePage() throws Exception {
        // The intent XMPPPacketReceiver's chat notification carries.
        Activity main = app.show(new Intent(home, MainActivity.class).putExtra("flag", "message")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        assertEquals("file:///android_asset/www/message.html", page(main));
    }

    @Test
    public void taskHandlingOpensOnTheTaskItIsGiven() throws Exception {
        // The task id goes in as an extra and must come back inside the route's JSON fragment; the
        // screen's text must also include the task-handling title.
        Activity handle = app.show(new Intent(home, TaskHandleActivity.class).putExtra(TaskHandleActivity.BUNDLE_TASK_ID, "T001"));
        assertTrue(AppRunner.describe(handle), AppRunner.describe(handle).contains("任务处理"));
        assertEquals("file:///android_asset/www/index.html#/work/submitTask/{\"id\":\"T001\"}", page(handle));
    }
}
