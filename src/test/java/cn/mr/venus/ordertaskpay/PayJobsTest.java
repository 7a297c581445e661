/*
 * Logs in with a fixed geocoder answer, then finishATaskToPayFor takes the grab task 打印机维修 through
 * accept, start, sign-in and complete to the OrderConfigActivity pay screen. The tests fill in the
 * amount and the way of paying there and check the outcome. The outcome is either the order
 * recorded as paid, read from the server by toPay, or the WeChat code screen, or a refusal toast
 * while the screen stays open. The last test shows PayCodeDialog on its own over home and reads
 * back the code it draws.
 */
package cn.mr.venus.ordertaskpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import cn.mr.venus.AppRunner;
import cn.mr.venus.HostGeocoder;
import cn.mr.venus.R;
import cn.mr.venus.http.myRetrofit.HttpUtil;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Taking payment for a finished task, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class PayJobsTest {

    private AppRunner app;
    private Activity home;

    @Before
    public void logIn() throws Exception {
        // The geocoder gets its answer before login, so any address lookup on the way returns this
        // place.
        HostGeocoder.answer("北京市海淀区华联写字楼南座前台");
        app = new AppRunner();
        home = app.logInFromTheStart("13800000001", "123456");
        app.waitFor(app.shows("待办任务"));
    }

    @After
    public void stopApp() {
        app.stop();
    }

    /** Takes the grab task 打印机维修 (it has a price) through to its finish, which opens its pay screen. */
    private Activity finishATaskToPayFor() throws Exception {
        app.waitFor(app.shows("打印机维修"));
        List<String> rows = app.rows(R.id.lv_grab_order);
        // Clicks every row whose text contains 打印机维修; the flow expects there to be one.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains("打印机维修")) {
                app.list(R.id.lv_grab_order).performItemClick(null, i, 0);
            }
        }
        app.next();
        // The fix near the task's place comes before the steps, so sign-in has a location to use.
        app.fix(39.9841, 116.3171);
        // Each button only shows once the step before it has gone through, so each one is waited
        // for before it is clicked, in this order.
        for (int button : new int[]{R.id.btn_atd_accept, R.id.btn_atd_start, R.id.btn_atd_sign_in, R.id.btn_atd_complete}) {
            app.waitFor(visible(button));
            app.click(button);
        }
        // Complete opens a dialog; its target-finish button leads on to the pay screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dtfs_targetfinish).performClick();
        Activity pay = app.next();
        assertEquals(OrderConfigActivity.class, pay.getClass());
        app.waitFor(app.shows("微信收款"));
        return pay;
    }

    private Callable<Boolean> visible(final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isShown is true only when the view and all of its ancestors are visible.
                return app.screen().findViewById(id).isShown();
            }
        };
    }

    private JsonObject toPay() throws Exception {
        JsonObject task = new JsonObject();
        task.addProperty("taskId", "T009");
        // Asks the server directly, as user U001, for the pay info of task T009; its data object
        // carries needPay.
        return app.ask("/task/mobile/core/taskMgmt/fetchToPayInfo.do", "U001", task).getAsJsonObject("data");
    }

    @Test
    public void paidFaceToFaceTheOrderIsRecordedPaidAndTheScreenCloses() throws Exception {
        Activity pay = finishATaskToPayFor();
        String shown = AppRunner.describe(pay);
        // The budget 120.0 comes from the task; the amount field still shows its hint.
        assertTrue(shown, shown.contains("预算总价： | 120.0 | 实收金额： | 请输入金额 | 收款方式 | 当面收款 | 微信收款"));
        app.type(R.id.et_money, "120");
        app.clickRow("当面收款", R.id.cbx);
        app.click(R.id.btn_Ok);
        app.waitForClose();
        // After a face-to-face payment, the server no longer reports that the task needs paying.
        assertFalse(toPay().get("needPay").getAsBoolean());
    }

    @Test
    public void weChatShowsTheAmountAndThePayCodeOfTheOrder() throws Exception {
        finishATaskToPayFor();
        app.type(R.id.et_money, "100");
        app.clickRow("微信收款", R.id.cbx);
        app.click(R.id.btn_Ok);
        assertEquals(QRcodePayActivity.class, app.next().getClass());
        app.waitFor(app.shows("￥100.00"));
        String code = app.qrText((ImageView) app.screen().findViewById(R.id.iv_pay_code));
        // The 100 typed appears as total_fee=10000, a factor of 100, and the trade number is PAY
        // followed by the task id T009.
        assertTrue(code, code.contains("out_trade_no=PAYT009&total_fee=10000"));
    }

    @Test
    public void noWayToPayChosenIsRefused() throws Exception {
        Activity pay = finishATaskToPayFor();
        app.type(R.id.et_money, "120");
        app.click(R.id.btn_Ok);
        // Submitting with an amount but no way of paying chosen is refused with a toast, and the
        // screen stays open.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void aDotForTheAmountIsRefused() throws Exception {
        Activity pay = finishATaskToPayFor();
        // A lone dot is refused with the same message as a missing amount.
        app.type(R.id.et_money, ".");
        app.clickRow("当面收款", R.id.cbx);
        app.click(R.id.btn_Ok);
        assertEquals("请填写实付金额", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void thePayCodeDialogShowsTheStoresPayCode() throws Exception {
        // The dialog is shown straight over home, with no task flow before it.
        PayCodeDialog dialog = new PayCodeDialog(home);
        dialog.show();
        Map<String, Object> params = HttpUtil.initBaseRequest();
        // The request is made of the base fields from initBaseRequest plus attId, which names the
        // code to fetch.
        params.put("attId", "PAYCODE-C001");
        dialog.showRcCode(params);
        // qrText reads back the text held in the QR image that the dialog set on iv_pay_code.
        assertEquals("wxp://f2f0-C001-venus", app.qrText((ImageView) dialog.findViewById(R.id.iv_pay_code)));
    }
}
