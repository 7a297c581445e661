/*
 * Drives the phone plugin through a fresh WebPage for each test: dialing a number, reporting Wi-Fi
 * state and rejecting a call with no arguments. Each call sends cordova.exec with JSON arguments
 * and lets the main looper run, then the test reads the started intent or the last callback
 * script.
 */
package com.bralevan.pgapp.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The page dials a number and asks for Wi-Fi through the Cordova bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhonePluginTest {

    @Test
    public void callPhoneDialsTheNumberAndKeepsTheCallbackOpen() throws Exception {
        WebPage page = new WebPage();
        // The number is the single JSON argument; the expected answer is status 0 with
        // keepCallback true, so the page's callback stays registered after the dial.
        String id = page.exec("PhonePlugin", "callPhone", "10086");

        Intent call = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        assertEquals(WebPage.answer(id, true, 0, "No result", true), page.lastAnswer());
    }

    @Test
    public void isWifiConnectedAnswersWhetherWifiIsUp() throws Exception {
        WebPage page = new WebPage();
        ConnectivityManager connectivity = (ConnectivityManager) page.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network must be set before exec, since the plugin reads it during the call; a
        // connected TYPE_WIFI network is expected to give isConnected true.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        String id = page.exec("PhonePlugin", "isWifiConnected");
        assertEquals(WebPage.answer(id, true, 1, new JSONObject().put("isConnected", true), false), page.lastAnswer());
    }

    @Test
    public void callPhoneWithoutANumberAnswersAJsonError() throws Exception {
        WebPage page = new WebPage();
        // With an empty argument array the number cannot be read, so no activity starts and the
        // answer is status 4, JSON error, with the callback closed.
        String id = page.exec("PhonePlugin", "callPhone");

        assertEquals(null, shadowOf(page.activity).getNextStartedActivity());
        assertEquals(WebPage.answer(id, false, 4, "JSON error", false), page.lastAnswer());
    }
}
