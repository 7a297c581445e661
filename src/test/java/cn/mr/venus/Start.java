package cn.mr.venus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The app's start on its host, Robolectric: `mvn -q test -Dtest=Start` starts the backend stand-in,
 * launches the manifest's launcher activity, lets the splash's delay run and prints the screen then
 * showing with its texts. With -Duser=... -Dpassword=... it logs in on the login screen and prints
 * the screen the login leaves showing: the next screen, or the login screen with its hint.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The host's leak reports (cursors the app leaves open) would bury the screens printed here.
        dalvik.system.CloseGuard.setEnabled(false);
        AppRunner app = new AppRunner();
        try {
            System.out.println("Showing: " + AppRunner.describe(app.launch()));
            String user = System.getProperty("user");
            if (user != null && app.screen() instanceof cn.mr.venus.login.LoginActivity) {
                app.logIn(user, System.getProperty("password", ""));
                final Dialog progress = ShadowDialog.getLatestDialog();
                final ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
                app.waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return host.peekNextStartedActivity() != null || progress == null || !progress.isShowing();
                    }
                });
                System.out.println("Showing: " + AppRunner.describe(host.peekNextStartedActivity() != null ? app.next() : app.screen()));
            }
        } finally {
            app.stop();
        }
    }
}
