/*
 * Opens a bare Cordova screen under a plain Application, so the app's own Application is not run,
 * and checks that getAppVersion answers once with status OK and the version name, leaving no
 * callback kept.
 */
package com.bralevan.pgapp.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page asks the app's version through the Cordova bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeAppPluginTest {

    @Test
    public void getAppVersionAnswersTheManifestsVersionName() throws Exception {
        WebPage page = new WebPage();
        String id = page.exec("NativeAppPlugin", "getAppVersion");
        assertEquals(WebPage.answer(id, true, 1, "1.0", false), page.lastAnswer());
    }
}
