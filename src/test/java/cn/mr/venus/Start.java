package cn.mr.venus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its host, Robolectric: `mvn -q test -Dtest=Start` starts the backend stand-in,
 * launches the manifest's launcher activity, lets the splash's delay run and prints the screen then
 * showing with its texts. With -Duser=... -Dpassword=... it logs in on the login screen and prints
 * the screen that follows.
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
                System.out.println("Showing: " + AppRunner.describe(app.next()));
            }
        } finally {
            app.stop();
        }
    }
}
