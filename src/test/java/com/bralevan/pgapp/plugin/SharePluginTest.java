/*
 * Shares a title, a text and a link from the page, then checks the chooser intent that was started
 * and the single OK answer sent to the callback.
 */
package com.bralevan.pgapp.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page shares a link through the Cordova bridge and hears how the share ended. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharePluginTest {

    @Test
    public void showShareOpensTheShareAndReportsItsOutcome() throws Exception {
        WebPage page = new WebPage();
        // Four arguments are sent, the last of them empty.
        String id = page.exec("SharePlugin", "showShare", "任务", "请查看", "http://app.example/t/7", "");

        Intent chooser = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the text argument and the link joined by a newline; the title does
        // not appear in it.
        assertEquals("请查看\nhttp://app.example/t/7", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(WebPage.answer(id, true, 1, "分享成功", false), page.lastAnswer());
    }
}
