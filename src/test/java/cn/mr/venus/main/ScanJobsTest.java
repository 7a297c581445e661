/*
 * Exercises the scanner in the home screen's ＋ menu. scan opens the scanner, hands the scanned
 * text back to the home activity as the capture screen's result, and returns to home, so each test
 * then checks what home does with that text. A product link must open ScanResultActivity with a QR
 * code whose short link the server expands back to the product. A text that is no link must only
 * show a toast. A venue link must ask for a claim to be approved and then bind the venue to the
 * claimant's account.
 */
package cn.mr.venus.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.mr.venus.AppRunner;
import cn.mr.venus.R;
import cn.mr.venus.ScanResultActivity;
import cn.mr.venus.utils.FileUtil;

import com.google.gson.JsonObject;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The home ＋ menu's scanner, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    private AppRunner app;
    /**
     * The activity that receives the scan result, kept from login.
     */
    private Activity home;

    @Before
    public void logIn() throws Exception {
        app = new AppRunner();
        home = app.logInFromTheStart("13800000001", "123456");
        app.waitFor(app.shows("待办任务"));
    }

    @After
    public void stopApp() {
        app.stop();
    }

    /** Opens the ＋ menu's scanner, which reads the text from a QR code (the camera scanner hands it back). */
    private void scan(String text) throws Exception {
        // The ＋ menu: its main button (the last one drawn) opens it; the scanner is the first drawn.
        ViewGroup menu = (ViewGroup) home.findViewById(R.id.suspended_add);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        menu.getChildAt(0).performClick();
        Activity scanner = app.next();
        assertEquals(CaptureActivity.class, scanner.getClass());
        // The result extras are built the way the capture screen returns them: result_type 1
        // together with the text under result_string.
        Bundle result = new Bundle();
        result.putInt("result_type", 1);
        result.putString("result_string", text);
        // The result is delivered to home against the intent that started the scanner, so home
        // takes it as the reply to that request.
        shadowOf(home).receiveResult(scanner.getIntent(), Activity.RESULT_OK, new Intent().putExtras(result));
        app.returnTo(home);
    }

    /**
     * A condition for waitFor that holds once the latest toast shows exactly this text.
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
    public void aProductLinkShowsTheProductWithItsQrCodeToSave() throws Exception {
        scan("https://venus.example/p?c=C001&u=abc123");
        assertEquals(ScanResultActivity.class, app.next().getClass());
        app.waitFor(app.shows("加厚防滑瑜伽垫"));
        // The description must end with the title, the product name and the save button, in that
        // order.
        assertTrue(AppRunner.describe(app.screen()).endsWith("商品二维码 | 加厚防滑瑜伽垫 | 保存到相册"));
        // The QR code is the user's own short link to the product.
        String code = app.qrText((ImageView) app.screen().findViewById(R.id.iv_rq));
        assertTrue(code, code.startsWith("https://venus.example/p?u=s.venus.example/"));
        JsonObject link = new JsonObject();
        // Everything after the first "u=" is the short link, which is sent to getLongUrl.do as
        // user U001 to expand it.
        link.addProperty("shortUrl", code.substring(code.indexOf("u=") + 2));
        String product = app.ask("/tools/shorturl/getLongUrl.do", "U001", link).get("data").getAsString();
        // The expanded link must name product PR01 and the scanning user U001 of client C001.
        assertTrue(product, product.endsWith("wapProductQuery?dataId=PR01&clientId=C001&userId=U001&userClientId=C001&isPush=true"));

        // Saving must show 保存成功, and the store path for the product name must be non-empty.
        app.click(R.id.btn_save);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(FileUtil.createQrCodeStorePath("加厚防滑瑜伽垫").length() > 0);
    }

    @Test
    public void aCodeThatIsNoLinkIsToldAndHomeStays() throws Exception {
        scan("hello");
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        // After settle, no activity may have been started, and home must still show its tasks.
        app.settle();
        assertEquals(null, shadowOf(home.getApplication()).getNextStartedActivity());
        assertTrue(AppRunner.describe(home), AppRunner.describe(home).contains("待办任务"));
    }

    @Test
    public void aVenueLinkAsksToClaimTheVenueAndRegistersIt() throws Exception {
        scan("https://s.venus.example/gym8");
        // The claim request appears later as an AlertDialog, so the test waits for it.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        String asked = AppRunner.texts(ask.getWindow().getDecorView());
        assertTrue(asked, asked.contains("孙明(13900005555)申请认领星河体育馆，是否同意 ?"));
        // Approving must show 绑定场馆成功; the claimant then logs in through the server directly, and
        // the returned clientInfo must name the venue.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitFor(toast("绑定场馆成功"));
        JsonObject account = new JsonObject();
        account.addProperty("loginName", "13900005555");
        account.addProperty("password", "sm2026");
        JsonObject venue = app.ask("/security/core/mobile/authenMgmt/login.do", "", account);
        assertEquals("星河体育馆", venue.getAsJsonObject("data").getAsJsonObject("clientInfo").get("name").getAsString());
    }
}
