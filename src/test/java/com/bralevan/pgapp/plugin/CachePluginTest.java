package com.bralevan.pgapp.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.mr.venus.AppRunner;
import cn.mr.venus.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's exitApp logs the user out: the open screens close and the next start asks for a login. */
@RunWith(RobolectricTestRunner.class)
public class CachePluginTest {

    @Test
    public void exitAppLogsOutAndTheNextStartShowsTheLoginScreen() throws Exception {
        AppRunner app = new AppRunner();
        try {
            app.launch();
            app.logIn("13800000001", "123456");
            Activity main = app.next();

            new WebPage().exec("CachePlugin", "exitApp");

            assertTrue(main.isFinishing());
            assertEquals(LoginActivity.class, app.launch().getClass());
        } finally {
            app.stop();
        }
    }
}
