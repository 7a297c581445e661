package cn.mr.venus.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.GridView;
import android.widget.TextView;

import cn.mr.venus.AppRunner;
import cn.mr.venus.R;
import cn.mr.venus.main.VenusMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The account jobs, from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private AppRunner app;

    @Before
    public void startApp() throws Exception {
        app = new AppRunner();
        app.launch();
    }

    @After
    public void stopApp() {
        app.stop();
    }

    @Test
    public void logsInToTheTabsItsPermissionsGiveAndComesBackStraightThere() throws Exception {
        app.logIn("13800000001", "123456");
        assertEquals(VenusMainActivity.class, app.next().getClass());
        String shown = AppRunner.describe(app.screen());
        assertTrue(shown, shown.contains("首页 | 附近 | 店铺 | 联系人 | 我的"));

        app.screen().finish();
        assertEquals(VenusMainActivity.class, app.launch().getClass());
    }

    /** Taps the button that sends the SMS code and returns the code the phone received. */
    private String smsCode(int button, final String phone, final String buzType) throws Exception {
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
        Activity login = app.screen();
        app.click(R.id.tv_active);
        assertEquals(ActiveActivity.class, app.next().getClass());
        app.type(R.id.et_phone_num, "13800000003");
        String first = smsCode(R.id.btn_get_check_num, "13800000003", "6");
        // The number typed again during the countdown: the button is back, and a second code comes.
        app.type(R.id.et_phone_num, "13800000003");
        app.click(R.id.btn_get_check_num);
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !first.equals(app.server.getVerifyCode("13800000003", "6"));
            }
        });
        app.type(R.id.et_check_num, app.server.getVerifyCode("13800000003", "6"));
        app.type(R.id.et_pwd, "wq8888");
        app.type(R.id.et_comfirm_pwd, "wq8888");
        app.click(R.id.btn_next);
        app.waitForClose();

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
        app.type(R.id.et_check_num, smsCode(R.id.btn_get_check_num, "13800000002", "2"));
        app.click(R.id.btn_next);
        assertEquals(ModPwdActivity.class, app.next().getClass());
        app.type(R.id.et_new_pwd, "new2468");
        app.type(R.id.et_second_new_pwd, "new2468");
        app.click(R.id.btn_mod_pwd);
        app.waitForClose();

        app.returnTo(login);
        app.logIn("13800000002", "new2468");
        assertEquals(VenusMainActivity.class, app.next().getClass());
    }

    @Test
    public void registersAShopWithItsCategoriesAndPlaceAndLogsInAsIt() throws Exception {
        Activity login = app.screen();
        LocationManager locations = (LocationManager) login.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        app.click(R.id.tv_open_shop);
        assertEquals(ShopLoginActivity.class, app.next().getClass());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.28);
        fix.setLongitude(120.13);
        shadowOf(locations).simulateLocation(fix);

        app.click(R.id.iv_select_industry);
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof CategorySelectDialog;
            }
        });
        Dialog categories = ShadowDialog.getLatestDialog();
        GridView services = (GridView) categories.findViewById(R.id.gv_service);
        services.performItemClick(null, 0, 0);
        categories.findViewById(R.id.tv_sure).performClick();

        app.type(R.id.et_shop_name, "西湖家电维修");
        app.type(R.id.et_shop_contact, "赵敏");
        app.type(R.id.et_shop_contact_phone, "13900000009");
        app.type(R.id.et_verify_code, smsCode(R.id.btn_get_verify_code, "13900000009", "3"));
        app.type(R.id.et_shop_pwd, "shop1234");
        app.click(R.id.tv_register_shop);
        app.waitForClose();

        app.returnTo(login);
        app.logIn("13900000009", "shop1234");
        assertEquals(VenusMainActivity.class, app.next().getClass());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        app.logIn("13800000001", "654321");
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
