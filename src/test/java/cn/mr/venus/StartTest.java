package cn.mr.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.mr.venus.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts from the manifest's launcher: with no stored account it shows the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherShowsTheLoginScreenAfterTheSplash() throws Exception {
        AppRunner app = new AppRunner();
        try {
            assertEquals(LoginActivity.class, app.launch().getClass());
            String shown = AppRunner.describe(app.screen());
            assertTrue(shown, shown.contains("手机号或邮箱") && shown.contains("密码") && shown.contains("登录"));
        } finally {
            app.stop();
        }
    }
}
