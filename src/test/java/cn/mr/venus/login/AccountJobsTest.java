/*
 * Drives the account screens through AppRunner, which launches the app, types into and clicks
 * views, follows each newly started activity and waits on conditions, with a server object whose
 * SMS codes the tests read back. startApp gives each test a fresh runner at the launch screen, and
 * stopApp stops it, so no screen or login carries over between tests. Tests that open another
 * account screen keep the login screen, return to it once the other screen closes, and then log in
 * with the credentials they just created or changed.
 */
package cn.mr.venus.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.widget.GridView;
import android.widget.TextView;

import cn.mr.venus.AppRunner;
import cn.mr.venus.InitApplication;
import cn.mr.venus.R;
import cn.mr.venus.main.VenusMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** The account jobs, from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Created anew before each test and stopped after it; every helper and assertion goes through
     * it.
     */
    private AppRunner app;

    @Before
    public void startApp() throws Exception {
        app = new AppRunner();
        // The screen reached here is the one the tests treat as the login screen.
        app.launch();
    }

    @After
    public void stopApp() {
        app.stop();
    }

    @Test
    public void logsInToTheTabsItsPermissionsGiveAndComesBackStraightThere() throws Exception {
        // The login must lead to the main activity, whose description is then read.
        app.logIn("13800000001", "123456");
        assertEquals(VenusMainActivity.class, app.next().getClass());
        String shown = AppRunner.describe(app.screen());
        // The description separates texts with " | ", so this checks that the five tab labels
        // appear next to each other in this order.
        assertTrue(shown, shown.contains("首页 | 附近 | 店铺 | 联系人 | 我的"));

        // Once the main screen is finished, launching again must go straight back to the main
        // activity, not to the login screen.
        app.screen().finish();
        assertEquals(VenusMainActivity.class, app.launch().getClass());
    }

    @Test
    public void aSixthAccountLoggingInDropsTheOldestAccountsDatabaseOnly() throws Exception {
        // Five accounts used this device before, U095 (still marked logged in) last, each with its database.
        SQLiteDatabase db = InitApplication.getContext().getGlobalDataDBHelper().getWritableDatabase();
        // loginTime grows with i, so U091 has the earliest login time, and only the row for i == 5
        // is marked "login".
        for (int i = 1; i <= 5; i++) {
            db.execSQL("insert into t_user_account (userId, clientId, mobile, loginTime, authenStatus) values (?, 'C001', ?, ?, ?)",
                    new Object[]{"U09" + i, "1390000009" + i, "2020-01-0" + i + " 08:00:00", i == 5 ? "login" : "logout"});
            // An empty file at each account's database path is enough for the existence checks
            // below; mkdirs covers a databases folder that does not exist yet.
            File file = app.screen().getDatabasePath("venus_U09" + i + ".db");
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        db.close();

        // 13800000001 is a sixth account, so its login must drop exactly one of the five
        // databases.
        app.logIn("13800000001", "123456");
        assertEquals(VenusMainActivity.class, app.next().getClass());
        // U092 to U095 keep their files; only U091, the one with the earliest login time, loses
        // its file.
        for (int i = 2; i <= 5; i++) {
            assertTrue("U09" + i + " kept", app.screen().getDatabasePath("venus_U09" + i + ".db").exists());
        }
        assertFalse("U091 dropped", app.screen().getDatabasePath("venus_U091.db").exists());
    }

    /** Taps the button that sends the SMS code and returns the code the phone received. */
    private String smsCode(int button, final String phone, final String buzType) throws Exception {
        // The code only exists on the server once the request has reached it, so the helper waits
        // for a non-null code before reading it again.
        app.click(button);
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.server.getVerifyCode(phone, buzType) != null;
            }
        });
        return app.server.getVerifyCode(phone, buzType);
    }

    @Test
    public void activatesAnAccountWithItsSmsCodeAndLogsIn() throws Exception {
        // Kept so the test can come back to the login screen after the activation screen closes.
        Activity login = app.screen();
        app.click(R.id.tv_active);
        assertEquals(ActiveActivity.class, app.next().getClass());
        app.type(R.id.et_phone_num, "13800000003");
        // The activation screen's codes are read from the server under type "6".
        String first = smsCode(R.id.btn_get_check_num, "13800000003", "6");
        // The number typed again during the countdown: the button is back, and a second code comes.
        app.type(R.id.et_phone_num, "13800000003");
        app.click(R.id.btn_get_check_num);
        // A stored code that differs from the first one shows that the second request reached the
        // server.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !first.equals(app.server.getVerifyCode("13800000003", "6"));
            }
        });
        // The latest stored code is the one typed, with matching password and confirmation.
        app.type(R.id.et_check_num, app.server.getVerifyCode("13800000003", "6"));
        app.type(R.id.et_pwd, "wq8888");
        app.type(R.id.et_comfirm_pwd, "wq8888");
        app.click(R.id.btn_next);
        // A successful activation must close the activation screen.
        app.waitForClose();

        // Logging in with the password just set shows that the activation stored it.
        app.returnTo(login);
        app.logIn("13800000003", "wq8888");
        assertEquals(VenusMainActivity.class, app.next().getClass());
    }

    @Test
    public void resetsAPasswordWithItsSmsCodeAndLogsInWithTheNewOne() throws Exception {
        Activity login = app.screen();
        app.click(R.id.tv_find_pwd);
        assertEquals(FindPwdActivity.class, app.next().getClass());
        app.type(R.id.et_phone_num, "13800000002");
        // The password reset screen's codes are read under type "2"; a correct code must lead on
        // to ModPwdActivity.
        app.type(R.id.et_check_num, smsCode(R.id.btn_get_check_num, "13800000002", "2"));
        app.click(R.id.btn_next);
        assertEquals(ModPwdActivity.class, app.next().getClass());
        app.type(R.id.et_new_pwd, "new2468");
        app.type(R.id.et_second_new_pwd, "new2468");
        app.click(R.id.btn_mod_pwd);
        // Changing the password must close the screen; the login below then uses the new password.
        app.waitForClose();

        app.returnTo(login);
        app.logIn("13800000002", "new2468");
        assertEquals(VenusMainActivity.class, app.next().getClass());
    }

    @Test
    public void registersAShopWithItsCategoriesAndPlaceAndLogsInAsIt() throws Exception {
        Activity login = app.screen();
        LocationManager locations = (LocationManager) login.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the shop screen opens, and a fix is simulated after it opens, so
        // the screen gets a place for the shop.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        app.click(R.id.tv_open_shop);
        assertEquals(ShopLoginActivity.class, app.next().getClass());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.28);
        fix.setLongitude(120.13);
        shadowOf(locations).simulateLocation(fix);

        app.click(R.id.iv_select_industry);
        // The category dialog opens asynchronously, so the test waits until it is the latest
        // dialog before using it.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof CategorySelectDialog;
            }
        });
        Dialog categories = ShadowDialog.getLatestDialog();
        GridView services = (GridView) categories.findViewById(R.id.gv_service);
        // Picks the first service in the grid, then confirms it with tv_sure.
        services.performItemClick(null, 0, 0);
        categories.findViewById(R.id.tv_sure).performClick();

        app.type(R.id.et_shop_name, "西湖家电维修");
        app.type(R.id.et_shop_contact, "赵敏");
        app.type(R.id.et_shop_contact_phone, "13900000009");
        // The code asked for twice before the first reply comes: both replies arrive, the countdown runs once.
        final int toasts = ShadowToast.shownToastCount();
        app.click(R.id.btn_get_verify_code);
        app.click(R.id.btn_get_verify_code);
        // Two more toasts than before the clicks means that both replies have been shown, one for
        // each request.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() == toasts + 2;
            }
        });
        // The code is read for the contact phone under type "3", not for the logged-in account.
        app.type(R.id.et_verify_code, app.server.getVerifyCode("13900000009", "3"));
        app.type(R.id.et_shop_pwd, "shop1234");
        app.click(R.id.tv_register_shop);
        app.waitForClose();

        app.returnTo(login);
        // The contact phone and et_shop_pwd become the new shop's login.
        app.logIn("13900000009", "shop1234");
        assertEquals(VenusMainActivity.class, app.next().getClass());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        app.logIn("13800000001", "654321");
        // The hint starts empty; the test waits for any text and then requires it to be exactly
        // the server's message.
        final TextView hint = (TextView) app.screen().findViewById(R.id.tv_red_hint);
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hint.getText().length() > 0;
            }
        });
        assertEquals("密码错误", hint.getText().toString());
    }
}
