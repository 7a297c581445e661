/*
 * Drives the attendance screens end to end under Robolectric through an AppRunner. Each test logs
 * in, opens attendance from the home screen's sign icon, and then clicks its way through check-in,
 * check-out, leave requests, approval or face enrolment. It then checks toasts, screen text and
 * the records that app.ask fetches from the server. Before each launch the geocoder shadow answers
 * null and the face detector shadow finds no faces, so a test gets an address only through fixAt
 * and a face only through finds(1). Helpers poll conditions with waitFor because screens fill in
 * asynchronously.
 */
package cn.mr.venus.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mr.venus.AppRunner;
import cn.mr.venus.HostFaceDetector;
import cn.mr.venus.HostGeocoder;
import cn.mr.venus.InitApplication;
import cn.mr.venus.R;

import com.amap.api.maps.MapView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** Attendance, from 首页's 签到 icon, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostGeocoder.class, HostFaceDetector.class})
public class AttendanceJobsTest {

    // Reverse-geocoded address given for every fix; tests expect it as the check-in place and in
    // the attendance records.
    private static final String OFFICE = "北京市海淀区中关村大街27号";

    // A fresh runner per test, launched in start and stopped in stopApp.
    private AppRunner app;

    @Before
    public void start() throws Exception {
        // The shadows are configured before launch, so the app sees these answers from its first
        // lookup.
        HostGeocoder.answer(null);
        HostFaceDetector.finds(0);
        // Registers camera 0 with a default CameraInfo, so that the capture screens opened in
        // takePicture find a camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        app = new AppRunner();
        app.launch();
    }

    @After
    public void stopApp() {
        app.stop();
    }

    // app.next() hands back the activity that the login leads to; callers use it as the home
    // screen.
    private Activity logIn(String user, String password) throws Exception {
        app.logIn(user, password);
        return app.next();
    }

    /** Taps 首页's 签到 icon: the attendance home, once it shows the plan's hours. */
    private Activity attendance(final Activity home) throws Exception {
        // Brings the home screen to the front first, so the icon is looked up and clicked on the
        // visible activity.
        app.returnTo(home);
        final List<View> icon = new ArrayList<>();
        // The title bar's items may be added after the screen opens, so this polls until some
        // FrameLayout there holds an ImageView created from home_sign.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (FrameLayout item : AppRunner.all(home.findViewById(R.id.ll_fh_titlebar), FrameLayout.class)) {
                    ImageView image = AppRunner.first(item, ImageView.class);
                    // The icon is found by the resource its drawable was created from, not by a
                    // view id.
                    if (shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.home_sign) {
                        icon.add(item);
                    }
                }
                return !icon.isEmpty();
            }
        });
        // If several items match, only the first is clicked.
        icon.get(0).performClick();
        Activity main = app.next();
        // The attendance home counts as ready only once the work-hours label is shown, meaning the
        // plan has loaded.
        app.waitFor(app.shows("上班时间："));
        return main;
    }

    /** The device is there, its address as given: a fix for the app, and for the attendance map once it is open. */
    private void fixAt(double latitude, double longitude) throws Exception {
        // The geocoder shadow now answers OFFICE for any lookup, and app.fix pushes the
        // coordinates. Tests call this once before opening attendance and again afterwards, so
        // both the app and the map receive a fix.
        HostGeocoder.answer(OFFICE);
        app.fix(latitude, longitude);
    }

    // Polls until the application context holds a current address; check-in reads its place from
    // there.
    private void waitForTheMapsAddress() throws Exception {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return InitApplication.getContext().getCurAddress() != null;
            }
        });
    }

    /** The capture screen has opened: its camera comes up and takes the picture, which goes back to the screen under it. */
    private void takePicture(Activity under) throws Exception {
        // The capture activity is the next one started.
        Activity camera = app.next();
        for (SurfaceView surface : AppRunner.all(camera.getWindow().getDecorView(), SurfaceView.class)) {
            // The shadow never creates surfaces itself, so surfaceCreated is fired by hand to
            // bring the preview up. A copy of the callbacks is iterated, so that a callback
            // changing the holder's list cannot cause a ConcurrentModificationException.
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(surface.getHolder());
            }
        }
        app.click(R.id.capturephoto_btn_capture);
        // Delivers the capture screen's result to `under`, which is how the photo reaches the
        // form.
        app.returnResult(under);
    }

    // Condition for waitFor: true once the latest toast has exactly this text. Toasts raised after
    // asynchronous work need polling rather than an immediate assert.
    private Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    // Reads from the current screen; the view must be a TextView, otherwise the cast fails.
    private String text(int id) {
        return ((TextView) app.screen().findViewById(id)).getText().toString();
    }

    // Today's sign for the user as the server reports it; the tests expect null in "data" when no
    // sign was made.
    private JsonObject todaysSign(String userId) throws Exception {
        return app.ask("/mobileSignMgmt/findSignByCurrentDate.do", userId, new JsonObject()).getAsJsonObject("data");
    }

    // Calendar.add rolls across month and year ends, so day(-1) is yesterday and day(1) is
    // tomorrow, each formatted as yyyy-MM-dd.
    private static String day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    @Test
    public void theHomeShowsTodaysWorkingHoursAndTheMap() throws Exception {
        Activity main = attendance(logIn("13800000001", "123456"));
        // Spacing is exact: one space after the colon and one before each time, which
        // text(R.id.start_time) also shows.
        assertEquals("上班时间： 08:30~ 17:30", text(R.id.work_time));
        assertEquals(" 08:30", text(R.id.start_time));
        assertEquals(View.VISIBLE, ((MapView) main.findViewById(R.id.mapview)).getVisibility());
    }

    @Test
    public void aCheckInWithAFixIsMadeThereAndTheCheckOutLaterShowsInTodaysViewAndMyRecords() throws Exception {
        Activity home = logIn("13800000001", "123456");
        // Fixes at the same point before and after opening attendance, then waits for the map's
        // address, so the check-in screen opens with a place already known.
        fixAt(39.9832, 116.3161);
        Activity main = attendance(home);
        fixAt(39.9832, 116.3161);
        waitForTheMapsAddress();
        app.click(R.id.tv_attendance_checkin);
        app.next();
        // The place comes from the geocoder and cannot be edited when a fix exists.
        EditText place = (EditText) app.screen().findViewById(R.id.fragvi_et_address);
        assertEquals(OFFICE, place.getText().toString());
        assertFalse(place.isEnabled());
        // The plan asks for no face, and for scene photos only at an exceptional sign.
        assertEquals(View.GONE, app.screen().findViewById(R.id.ll_e).getVisibility());
        assertEquals(View.GONE, app.screen().findViewById(R.id.ll_d).getVisibility());
        // Only a description is typed; the place and photos need no input on this path.
        app.type(R.id.fragci_ed_description, "到岗");
        app.click(R.id.fragci_btn_submit);
        // waitForClose waits for the check-in screen to finish after submitting, before the toast
        // is read.
        app.waitForClose();
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        JsonObject sign = todaysSign("U001");
        // A sign made with a fix is not an exception (isExcepSignIn 0). The longitude is compared
        // with delta 0, so the coordinate must reach the server unchanged.
        assertEquals(0, sign.get("isExcepSignIn").getAsInt());
        assertEquals(116.3161, sign.getAsJsonObject("signInCoordinate").get("longitude").getAsDouble(), 0);

        app.returnTo(main);
        app.click(R.id.iv_today_attendance);
        Activity today = app.next();
        app.waitFor(app.shows("已签到"));
        // For a time "yyyy-MM-dd HH:mm:ss", substring(10, 16) keeps the space at index 10 plus
        // "HH:mm", which matches the leading space the view shows.
        assertEquals(sign.get("signInTime").getAsString().substring(10, 16), text(R.id.tv_checkin_time));
        // The seeded leave of this afternoon.
        assertEquals(day(0) + " 14:00:00~" + day(0) + " 18:00:00", text(R.id.more_content));
        // The check-out form opens from today's view and is submitted with no input.
        app.click(R.id.btn_check_out);
        app.next();
        app.click(R.id.fragci_btn_submit);
        app.waitForClose();
        assertEquals("签退成功", ShadowToast.getTextOfLatestToast());

        // Finishing today's view makes the next click open it afresh, with the signed-out state.
        today.finish();
        app.returnTo(main);
        app.click(R.id.iv_today_attendance);
        app.next();
        app.waitFor(app.shows("已签退"));
        String signOut = todaysSign("U001").get("signOutTime").getAsString();
        assertEquals(signOut.substring(10, 16), text(R.id.tv_checkout_time));
        // Once signed out, the check-out button is hidden.
        assertEquals(View.GONE, app.screen().findViewById(R.id.btn_check_out).getVisibility());

        app.screen().finish();
        app.returnTo(main);
        app.click(R.id.btn_attendance_my);
        app.next();
        // Waits until listed reports 4 rows on my-records: the new sign and the records already on
        // the server.
        app.waitFor(app.listed(R.id.list_my_attendance, 4));
        String newest = app.rows(R.id.list_my_attendance).get(0);
        // The newest row must hold both stored times and the fixed address; the row text is passed
        // as the failure message.
        assertTrue(newest, newest.contains(signOut) && newest.contains(sign.get("signInTime").getAsString()) && newest.contains(OFFICE));
        // The fourth row is an older record at a different address.
        assertTrue(app.rows(R.id.list_my_attendance).get(3).contains("北京市海淀区星河小区3号楼"));
    }

    @Test
    public void withoutAFixThePlaceIsTypedTheSignIsAnExceptionAndItsScenePhotoIsAsked() throws Exception {
        // No fixAt here, so the geocoder answers null and the app has no address.
        Activity main = attendance(logIn("13800000001", "123456"));
        app.click(R.id.tv_attendance_checkin);
        Activity checkIn = app.next();
        EditText place = (EditText) checkIn.findViewById(R.id.fragvi_et_address);
        // Without a fix the place is editable, and the scene-photo block (ll_d) is shown.
        assertTrue(place.isEnabled());
        assertEquals(View.VISIBLE, checkIn.findViewById(R.id.ll_d).getVisibility());
        app.type(R.id.fragvi_et_address, "北京市海淀区星河小区物业中心");
        app.type(R.id.fragci_ed_description, "在客户处维修");
        app.click(R.id.fragci_btn_submit);
        // The check runs before any request, so the toast is asserted immediately.
        assertEquals("请录入现场照片", ShadowToast.getTextOfLatestToast());
        app.click(R.id.add_scene_pic);
        takePicture(checkIn);
        // The captured photo is the grid's only item.
        assertEquals(1, ((GridView) checkIn.findViewById(R.id.fragci_gv_scenephoto)).getAdapter().getCount());
        app.click(R.id.fragci_btn_submit);
        app.waitForClose();
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        JsonObject sign = todaysSign("U001");
        // Typed place and no fix make the sign an exception (isExcepSignIn 1).
        assertEquals(1, sign.get("isExcepSignIn").getAsInt());
        JsonObject packet = new JsonObject();
        // The sign's signInPhotoId is the packet id for listFile; an amount of 1 shows the scene
        // photo was uploaded.
        packet.add("attPacketId", sign.get("signInPhotoId"));
        assertEquals(1, app.ask("/mobileAttMgmt/listFile.do", "U001", packet).getAsJsonObject("data").get("amount").getAsInt());

        app.returnTo(main);
        app.click(R.id.btn_attendance_exception);
        app.next();
        assertEquals("异常考勤", text(R.id.toolbar_title));
        app.waitFor(app.listed(R.id.list_my_attendance, 4));
        List<String> places = new ArrayList<>();
        for (String row : app.rows(R.id.list_my_attendance)) {
            // Keeps the text after the last " | " separator; +3 skips the separator's three
            // characters, so "a | b | X" gives "X".
            places.add(row.substring(row.lastIndexOf(" | ") + 3));
        }
        // The exception list shows the new sign first, then the exceptional signs and sign-outs
        // already on record, each labelled by kind before its address.
        assertEquals(Arrays.asList("异常签到地址北京市海淀区星河小区物业中心", "异常签到地址" + OFFICE,
                "异常签退地址" + OFFICE, "异常签到地址北京市海淀区星河小区3号楼"), places);
        // The first row also carries the typed description.
        assertTrue(app.rows(R.id.list_my_attendance).get(0).contains("在客户处维修"));
    }

    @Test
    public void withoutAFixAnEmptyPlaceIsAskedForAndNoSignIsMade() throws Exception {
        attendance(logIn("13800000001", "123456"));
        app.click(R.id.tv_attendance_checkin);
        Activity checkIn = app.next();
        // A photo is taken but no place is typed.
        app.click(R.id.add_scene_pic);
        takePicture(checkIn);
        app.click(R.id.fragci_btn_submit);
        // settle lets pending work finish, so the null check below cannot pass only because an
        // upload is still running.
        app.settle();
        assertEquals("请输入签到地址", ShadowToast.getTextOfLatestToast());
        assertEquals(null, todaysSign("U001"));
    }

    @Test
    public void leaveIsListedWithItsPhotoAndAskedForThroughTheForm() throws Exception {
        Activity main = attendance(logIn("13800000001", "123456"));
        app.click(R.id.btn_attendance_leave);
        Activity leave = app.next();
        // Waits for the two leave records already on the server, then opens the second (position
        // 1).
        app.waitFor(app.listed(R.id.list_my_attendance, 2));
        app.list(R.id.list_my_attendance).performItemClick(null, 1, 0);
        Activity detail = app.next();
        // The full screen text is passed as the failure message.
        assertTrue(AppRunner.describe(detail), AppRunner.describe(detail).contains("感冒发烧"));
        assertEquals("病假", text(R.id.absenceType));
        assertEquals("赵磊", text(R.id.sp_handler));
        // The photo adapter is filled asynchronously, so this waits for it to exist and to hold
        // one photo.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView photos = (GridView) app.screen().findViewById(R.id.fragci_gv_scenephoto);
                return photos.getAdapter() != null && photos.getAdapter().getCount() == 1;
            }
        });
        detail.finish();

        app.returnTo(leave);
        ((Toolbar) leave.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_attendance_leave, 0);
        Activity ask = app.next();
        // Both dates default to the same "yyyy年MM月dd日 HH:mm" value.
        assertTrue(text(R.id.edt_start_date), text(R.id.edt_start_date).matches("\\d{4}年\\d\\d月\\d\\d日 \\d\\d:\\d\\d"));
        assertEquals(text(R.id.edt_start_date), text(R.id.edt_end_date));
        app.click(R.id.txt_submit);
        // With no leave type picked, submitting is refused first.
        assertEquals("请选择请假类型", ShadowToast.getTextOfLatestToast());

        app.click(R.id.rel_spn);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 6, 0);
        assertEquals("事假", text(R.id.tv_value));
        app.click(R.id.edt_start_date);
        app.next();
        // Start is one day from now and end two days from now; the stored times are asserted as
        // 09:00:00 and 18:00:00.
        app.pickDayFromNow(1);
        app.click(R.id.btn_catv_sure);
        app.returnResult(ask);
        app.click(R.id.edt_end_date);
        app.next();
        app.pickDayFromNow(2);
        app.click(R.id.btn_catv_sure);
        app.returnResult(ask);
        assertEquals("请选择审批人", text(R.id.btn_harder));
        pickZhaoLeiToApprove(ask);
        assertEquals("赵磊", text(R.id.btn_harder));
        app.type(R.id.edt_ask_reason, "孩子开家长会");
        GridView photos = (GridView) ask.findViewById(R.id.fragci_gv_scenephoto);
        // Tapping grid item 0 opens the camera screen.
        photos.performItemClick(null, 0, 0);
        Activity camera = app.next();
        // The shutter is found by its 拍摄 label rather than by an id.
        for (Button button : AppRunner.all(camera.getWindow().getDecorView(), Button.class)) {
            if ("拍摄".equals(button.getText().toString())) {
                button.performClick();
            }
        }
        app.returnResult(ask);
        // The grid holds 2 items after one capture.
        assertEquals(2, photos.getAdapter().getCount());
        app.click(R.id.txt_submit);
        app.waitForClose();

        JsonObject mine = app.ask("/mobileAbsenceMgmt/findAllAbsenceById.do", "U001", new JsonObject())
                .getAsJsonArray("data").get(0).getAsJsonObject();
        // The server's first record for U001 is the one just submitted.
        assertEquals(day(1) + " 09:00:00", mine.get("startTime").getAsString());
        assertEquals(day(2) + " 18:00:00", mine.get("endTime").getAsString());
        assertEquals(7, mine.get("absenceType").getAsInt());
        // The record's photo packet id equals its own id.
        assertEquals(mine.get("id"), mine.get("photoId"));
        leave.finish();
        app.returnTo(main);
        app.click(R.id.btn_attendance_leave);
        app.next();
        app.waitFor(app.listed(R.id.list_my_attendance, 3));
        // The new request heads the leave list, waiting for approval.
        assertTrue(app.rows(R.id.list_my_attendance).get(0), app.rows(R.id.list_my_attendance).get(0)
                .startsWith("张伟 | 待审核 | " + day(1) + " 09:00:00~" + day(2) + " 18:00:00"));
    }

    /** The leave form's approver picker: 赵磊 of 调度中心. */
    private void pickZhaoLeiToApprove(Activity ask) throws Exception {
        // Opens the department row, ticks the person's checkbox (R.id.cbx in that row), confirms,
        // and hands the choice back to the form.
        app.click(R.id.btn_harder);
        app.next();
        app.clickRow("调度中心", 0);
        app.clickRow("赵磊", R.id.cbx);
        app.click(R.id.btn_ok);
        app.returnResult(ask);
    }

    @Test
    public void aLeaveEndingWhenItStartsIsRefusedAndTheProgressDialogCloses() throws Exception {
        attendance(logIn("13800000001", "123456"));
        app.click(R.id.btn_attendance_leave);
        Activity leave = app.next();
        ((Toolbar) leave.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_attendance_leave, 0);
        Activity ask = app.next();
        app.click(R.id.rel_spn);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 6, 0);
        pickZhaoLeiToApprove(ask);
        app.type(R.id.edt_ask_reason, "孩子开家长会");
        app.click(R.id.txt_submit);
        app.waitFor(toast("结束时间须晚于开始时间"));
        // Any dialog still showing the processing text after the refusal fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            String shown = AppRunner.texts(dialog.getWindow().getDecorView());
            assertFalse(shown, dialog.isShowing() && shown.contains("处理中"));
        }
        // The form stays open after the refusal.
        assertFalse(ask.isFinishing());
    }

    @Test
    public void theApproverApprovesAWaitingRequestWhichMovesToThePassedListAndTheApplicantSeesIt() throws Exception {
        // Logs in as the approver, who sees one waiting request.
        attendance(logIn("13800000004", "zl2026"));
        app.click(R.id.btn_attendance_approval);
        Activity approval = app.next();
        app.waitFor(app.listed(R.id.list_my_attendance, 1));
        // Row format: name | filing day followed by 申请 | time range | reason.
        assertEquals("李娜 | " + day(-1) + "申请 | " + day(3) + " 09:00:00~" + day(4) + " 18:00:00 | 回老家探亲",
                app.rows(R.id.list_my_attendance).get(0));
        app.list(R.id.list_my_attendance).performItemClick(null, 0, 0);
        app.next();
        assertEquals("年假", text(R.id.edt_ask_type));
        // Chooses approve and adds a comment before submitting.
        app.click(R.id.radio_approv);
        app.type(R.id.edt_ask_comment, "同意，注意安全");
        app.click(R.id.txt_submit);
        app.waitForClose();

        app.returnTo(approval);
        // The passed tab now has the approved request first; the waiting tab drops to 0 rows.
        app.click(R.id.txt_approval);
        app.waitFor(app.listed(R.id.list_my_attendance, 3));
        assertTrue(app.rows(R.id.list_my_attendance).get(0), app.rows(R.id.list_my_attendance).get(0).startsWith("李娜 | 通过"));
        app.click(R.id.txt_wait_appro);
        app.waitFor(app.listed(R.id.list_my_attendance, 0));
        JsonObject asked = app.ask("/mobileAbsenceMgmt/findAllAbsenceById.do", "U002", new JsonObject())
                .getAsJsonArray("data").get(0).getAsJsonObject();
        // The applicant's record on the server shows approverState 1 and the comment.
        assertEquals(1, asked.get("approverState").getAsInt());
        assertEquals("同意，注意安全", asked.get("approverComments").getAsString());
    }

    @Test
    public void aFaceIsEnrolledThenReplacedAndACheckInThatNeedsOnePassesOnlyAfterwards() throws Exception {
        Activity home = logIn("13800000004", "zl2026");
        fixAt(39.9832, 116.3161);
        Activity main = attendance(home);
        fixAt(39.9832, 116.3161);
        waitForTheMapsAddress();
        app.click(R.id.tv_attendance_checkin);
        Activity checkIn = app.next();
        // This user's plan asks for a face photo, so the ll_e block is shown.
        assertEquals(View.VISIBLE, checkIn.findViewById(R.id.ll_e).getVisibility());
        app.click(R.id.fragci_btn_submit);
        // Submitting with no face photo, while the detector finds 0 faces, is refused immediately.
        assertEquals("无法识别出照片中的人脸，请重新录入。。。", ShadowToast.getTextOfLatestToast());
        // From here the detector reports one face, so captured photos pass detection.
        HostFaceDetector.finds(1);
        app.click(R.id.add_face_photo);
        takePicture(checkIn);
        app.click(R.id.fragci_btn_submit);
        // A detected face is still refused while none is enrolled, and no sign is made.
        app.waitFor(toast("尚未录入人脸，请先录入"));
        assertEquals(null, todaysSign("U004"));
        checkIn.finish();

        // Opens enrolment directly; the first submission enrols the face.
        app.show(new Intent(main, TypeFaceActivity.class));
        takePicture(app.screen());
        app.click(R.id.btn_typeface_submit);
        app.waitForClose();
        assertEquals("人脸录入成功", ShadowToast.getTextOfLatestToast());
        app.show(new Intent(main, TypeFaceActivity.class));
        takePicture(app.screen());
        app.click(R.id.btn_typeface_submit);
        // A second enrolment shows a dialog saying a face is already enrolled; its negative button
        // leads to the update toast.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您已经录入过人脸");
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.waitForClose();
        assertEquals("人脸更新成功", ShadowToast.getTextOfLatestToast());

        app.returnTo(main);
        app.click(R.id.tv_attendance_checkin);
        checkIn = app.next();
        app.click(R.id.add_face_photo);
        takePicture(checkIn);
        app.click(R.id.fragci_btn_submit);
        app.waitForClose();
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // After the update, the check-in that needs a face passes, and the sign stores the face id
        // FACE-U004-2.
        assertEquals("FACE-U004-2", todaysSign("U004").get("signInFaceId").getAsString());
    }
}
