/*
 * Holds two start-up checks. Launching from the manifest's launcher lands on LoginActivity, whose
 * description must show the account, password and login texts. Feeding the splash a permission
 * result with some permissions denied, then running three seconds of delayed work, must start the
 * login screen exactly once.
 */
package cn.mr.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import cn.mr.venus.login.LoginActivity;
import cn.mr.venus.login.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The app starts from the manifest's launcher: with no stored account it shows the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherShowsTheLoginScreenAfterTheSplash() throws Exception {
        AppRunner app = new AppRunner();
        try {
            assertEquals(LoginActivity.class, app.launch().getClass());
            String shown = AppRunner.describe(app.screen());
            // The full screen description is the failure message, so a failing run shows what was
            // actually on screen.
            assertTrue(shown, shown.contains("手机号或邮箱") && shown.contains("密码") && shown.contains("登录"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void aPartialGrantOfThePermissionsOpensTheLoginScreenOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The results at the call below match this array position by position: both location
        // permissions are granted, and storage read, write and phone state are denied.
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(273, asked, new int[]{granted, granted, denied, denied, denied});
        // Runs whatever the splash posted with a delay. If it started login from the permission
        // result and again from a timer, the count below would be two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        int logins = 0;
        // getNextStartedActivity removes each intent it returns, so the loop drains every start.
        // Intents without a component or for another screen are skipped.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && LoginActivity.class.getName().equals(started.getComponent().getClassName())) {
                logins++;
            }
        }
        assertEquals(1, logins);
    }
}
