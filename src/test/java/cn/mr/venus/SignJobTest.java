/*
 * Logs in through AppRunner before each test and stops the app after it. The test opens the 联系人
 * tab, goes to the sign screen, ticks the first person and signs in. It waits for the 开始计时 toast,
 * then asks the backend for today's attendance record and checks the sign-in address stored there.
 */
package cn.mr.venus;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import cn.mr.venus.widget.BottomTabView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The 联系人 tab's 签到 button, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignJobTest {

    private AppRunner app;

    @Before
    public void logIn() throws Exception {
        app = new AppRunner();
        app.logInFromTheStart("13800000001", "123456");
    }

    @After
    public void stopApp() {
        app.stop();
    }

    /**
     * Only the latest toast is compared, so a matching toast followed by any other toast no longer
     * counts.
     */
    private Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    @Test
    public void signsInThePersonTickedAndStartsTheAttendanceTime() throws Exception {
        // Every tab item whose texts include 联系人 is clicked.
        for (BottomTabView.TabItemView tab : AppRunner.all(app.screen().getWindow().getDecorView(), BottomTabView.TabItemView.class)) {
            if (AppRunner.texts(tab).contains("联系人")) {
                tab.performClick();
            }
        }
        // The tab's content appears later, and findViewById gives null until the sign button
        // exists.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.screen().findViewById(R.id.btn_sign) != null;
            }
        });
        app.click(R.id.btn_sign);
        assertEquals(SignActivity.class, app.next().getClass());
        ((CheckBox) app.screen().findViewById(R.id.checkBox1)).setChecked(true);
        app.click(R.id.btn_sign_in);
        // Waiting for the toast means the sign-in has finished before the backend is queried
        // below.
        app.waitFor(toast("开始计时"));
        // The first person the screen names is signed in for today.
        JsonObject day = app.ask("/gismonitor/mobile/trackQuery/findTodayTrackForAttend.do",
                "da65fa8c-b31f-48c6-bde3-3614477cab4a", new JsonObject()).getAsJsonObject("data");
        assertEquals("示例省示例市示例区示例路1号", day.getAsJsonObject("signDto").getAsJsonObject("signInGeo").get("address").getAsString());
    }
}
