/*
 * Robolectric tests that drive the app through an AppRunner from a fresh login to a task's detail
 * screen, then act on it by clicks and check screen text, dialogs, toasts, the next activity
 * started and what the server returns to app.ask queries. Each test gets its own AppRunner and
 * home activity in logIn, which stopApp stops afterwards. The open helper picks a task row on the
 * home screen, and buttons, waitForButtons and records read the detail's state back as plain
 * strings. Every wait polls a Callable through app.waitFor, so assertions run only once the
 * asynchronous screen has caught up.
 */
package cn.mr.venus.taskdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.mr.venus.AppRunner;
import cn.mr.venus.HostGeocoder;
import cn.mr.venus.HostMicrophone;
import cn.mr.venus.R;
import cn.mr.venus.amap.AMapLocusActivity;
import cn.mr.venus.ordertaskpay.OrderConfigActivity;
import cn.mr.venus.ordertaskpay.dto.MobileToPayInfo;
import cn.mr.venus.service.TimerExecuteService;
import cn.mr.venus.task.OrderConnectTaskActivity;
import cn.mr.venus.utils.AudioPlayUtils;
import cn.mr.venus.utils.FileUtil;
import cn.mr.venus.widget.formwidget.orgUser.OrgUserWidget;


import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** A task's detail and what is done on it, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostGeocoder.class, HostMicrophone.class})
public class TaskDetailJobsTest {

    // Built anew in logIn for every test, and used by every helper and test to click, wait and
    // read the screen.
    private AppRunner app;
    // The home activity reached by logging in; tests hand it to returnTo and use it as the context
    // for intents they start themselves.
    private Activity home;

    @Before
    public void logIn() throws Exception {
        // HostGeocoder.answer is static, so this reset keeps an address set by one test from
        // reaching the next; tests that need a sign-in to work set an address themselves before
        // their fix.
        HostGeocoder.answer(null);
        app = new AppRunner();
        home = app.logInFromTheStart("13800000001", "123456");
        // Tests may click only once the home screen has drawn its to-do label; clicking earlier
        // would find empty lists.
        app.waitFor(app.shows("待办任务"));
    }

    @After
    public void stopApp() {
        app.stop();
    }

    /** Opens the row of the home list (of that id) that shows the title, on the 我的任务 tab for those lists. */
    private Activity open(int listId, String title) throws Exception {
        // The grab-order list is on the home screen as it opens, while every other list is reached
        // by first selecting the rb_task tab.
        if (listId != R.id.lv_grab_order) {
            app.click(R.id.rb_task);
        }
        app.waitFor(app.shows(title));
        List<String> rows = app.rows(listId);
        // The first row whose text contains the title is clicked, so a title that is also part of
        // an earlier row's text would open that row instead.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(title)) {
                app.list(listId).performItemClick(null, i, 0);
                // The click starts the detail activity, and app.next hands it back so tests can
                // read its views or return results to it.
                return app.next();
            }
        }
        // The message lists the rows that were there, which shows at once whether the list was
        // empty or the title was spelled differently.
        throw new AssertionError(title + " is not in " + rows);
    }

    /** The action buttons the detail shows. */
    private List<String> buttons() {
        List<String> shown = new ArrayList<>();
        // Buttons are read in this fixed order, so the list is always ordered accept, start, sign
        // in, complete, and it is empty when none is visible.
        for (int id : new int[]{R.id.btn_atd_accept, R.id.btn_atd_start, R.id.btn_atd_sign_in, R.id.btn_atd_complete}) {
            Button button = (Button) app.screen().findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                shown.add(button.getText().toString());
            }
        }
        return shown;
    }

    /** Waits until the detail shows just these action buttons. */
    private void waitForButtons(final String... expected) throws Exception {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // List equality checks both the set and the order of buttons, so an extra visible
                // button keeps the wait going until it times out.
                return buttons().equals(Arrays.asList(expected));
            }
        });
    }

    // Index 1 of the rg_tab group is the second tab, the one that holds the handler, state and
    // record fields the tests read after calling this.
    private void showDetailsTab() {
        ((RadioButton) ((RadioGroup) app.screen().findViewById(R.id.rg_tab)).getChildAt(1)).performClick();
    }

    /** The operation records the 详情 tab lists (once 操作记录 is opened), each as its name and type, when there are so many. */
    private List<String> records(final int count) throws Exception {
        // The record list fills in after its data arrives, so this waits for an adapter and for
        // exactly count rows before reading anything.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView records = (ListView) app.screen().findViewById(R.id.mlv_ftd_operationrecord);
                return records.getAdapter() != null && AppRunner.rows(records).size() == count;
            }
        });
        List<String> records = new ArrayList<>();
        for (String row : AppRunner.rows((ListView) app.screen().findViewById(R.id.mlv_ftd_operationrecord))) {
            // Rows come back with their texts joined by " | ", the same separator the describe
            // output shows; a row with fewer than two texts would throw here.
            String[] texts = row.split(" \\| ");
            records.add(texts[0] + " " + texts[1]);
        }
        return records;
    }

    @Test
    public void aTaskShowsItsOutlineMessagesDetailsAndRecordsAndTheButtonsItsStateAllows() throws Exception {
        open(R.id.mlv_fh_dispatchtometasks, "电梯年度检修");
        // The last message's text is waited for because the outline fills in only after the task's
        // messages load.
        app.waitFor(app.shows("电梯机房钥匙在物业前台"));
        String shown = AppRunner.describe(app.screen());
        assertTrue(shown, shown.contains("任务标题： | 电梯年度检修 | 任务描述： | 2号电梯年度检修 | 客户： | 蓝天商场"));
        // The expected times are built from today() followed by the hour, so this assertion holds
        // on any day the test runs.
        assertTrue(shown, shown.contains("服务时间： | 张伟 | " + today() + " 14 | 李娜 | " + today() + " 15"));
        List<String> messages = app.rows(R.id.lv_task_message);
        assertEquals(3, messages.size());
        // The newest message is listed first, which is why the oldest of the three, from the
        // dispatcher, is at index 2.
        assertTrue(messages.toString(), messages.get(0).startsWith("李娜") && messages.get(1).startsWith("李娜")
                && messages.get(2).startsWith("赵磊") && messages.get(2).endsWith("电梯机房钥匙在物业前台"));

        showDetailsTab();
        app.waitFor(app.shows("RW202600002"));
        shown = AppRunner.describe(app.screen());
        assertTrue(shown, shown.contains("发起人： | 赵磊"));
        assertTrue(shown, shown.contains("处理人： | 张伟,李娜 | 任务状态 | 进行中"));
        // An in-progress task whose handler took and started it in one step shows two records and
        // offers only the sign-in button.
        assertEquals(Arrays.asList("赵磊 派发", "张伟 接单并开始处理"), records(2));
        assertEquals(Arrays.asList("签到"), buttons());
    }

    @Test
    public void aGrabTaskIsTakenStartedSignedInAndFinishedAndItsPayOpens() throws Exception {
        Activity detail = open(R.id.lv_grab_order, "打印机维修");
        app.waitFor(app.shows("南座前台打印机卡纸"));
        assertEquals(Arrays.asList("接单"), buttons());
        // The address and the fix are set before any click, so the sign-in three steps later has a
        // location and an address ready.
        HostGeocoder.answer("北京市海淀区华联写字楼南座前台");
        app.fix(39.9841, 116.3171);

        app.click(R.id.btn_atd_accept);
        waitForButtons("开始处理");
        app.click(R.id.btn_atd_start);
        waitForButtons("签到");
        app.click(R.id.btn_atd_sign_in);
        waitForButtons("完成");
        showDetailsTab();
        // Each of the three clicks adds its own record after the dispatch record, giving four in
        // all.
        assertEquals(Arrays.asList("赵磊 派发", "张伟 接单", "张伟 开始处理", "张伟 签到"), records(4));

        app.click(R.id.btn_atd_complete);
        // Completing opens a dialog; its targetfinish button leads on to the pay screen rather
        // than back to the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dtfs_targetfinish).performClick();
        Activity pay = app.next();
        assertEquals(OrderConfigActivity.class, pay.getClass());
        // The pay screen gets a MobileToPayInfo as the payInfo extra; a delta of 0 means the
        // budget must be exactly 120.0.
        assertEquals(120.0, ((MobileToPayInfo) pay.getIntent().getSerializableExtra("payInfo")).getTotalBudgetPrice(), 0);
        // The detail closes itself once it hands off to the pay screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aParallelTaskSignsInOnlyWithAFixAndFinishingOutOfRangeAsksFirst() throws Exception {
        Activity detail = open(R.id.mlv_fh_dispatchtometasks, "空调不制冷维修");
        waitForButtons("开始处理");
        app.click(R.id.btn_atd_start);
        waitForButtons("签到");

        LocationManager locations = (LocationManager) detail.getSystemService(Context.LOCATION_SERVICE);
        // GPS is on but there is no fix and no geocoder answer yet, so the first sign-in can only
        // end in the address error toast.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.click(R.id.btn_atd_sign_in);
        assertEquals("地址获取异常......", ShadowToast.getTextOfLatestToast());
        HostGeocoder.answer("北京市海淀区中关村大街1号");
        app.fix(39.983, 116.316);
        app.click(R.id.btn_atd_sign_in);
        waitForButtons("完成");

        app.click(R.id.btn_atd_complete);
        // The targetunfinish choice leads to a second, AlertDialog-typed dialog that appears
        // later, hence the wait before casting.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dtfs_targetunfinish).performClick();
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reading the texts of the whole decor view covers the message whichever view the dialog
        // puts it in.
        assertTrue(AppRunner.texts(ask.getWindow().getDecorView()), AppRunner.texts(ask.getWindow().getDecorView()).contains("不在任务范围内"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming that dialog finishes the task and closes the detail, which waitForClose waits
        // for.
        app.waitForClose();

        app.returnTo(home);
        app.waitFor(app.shows("完成"));
        // The finished task is now the first row of its list, ending in its address and the
        // finished state.
        assertTrue(app.rows(R.id.mlv_fh_dispatchtometasks).toString(), app.rows(R.id.mlv_fh_dispatchtometasks).get(0).endsWith("空调不制冷维修 | 北京市海淀区星河小区3号楼 | 完成"));
    }

    @Test
    public void aTransferredTaskLeavesMyListAndIsTheOtherUsers() throws Exception {
        Activity detail = open(R.id.mlv_fh_noappointmenttask, "水管漏水抢修");
        app.waitFor(app.shows("物业中心卫生间水管漏水"));
        // The transfer entry is inside the panel that the expand icon opens, so the panel must be
        // shown first.
        app.click(R.id.iv_lsd_expand);
        app.click(R.id.ll_lsd_dispatch);
        AlertDialog transfer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the handler field starts the org-user picker, which the next three steps drive
        // before its result is returned to the detail.
        transfer.findViewById(R.id.et_dd_handlerperson).performClick();
        app.next();
        app.clickRow("维修部", 0);
        app.clickRow("李娜", R.id.cbx);
        app.click(R.id.btn_ok);
        // returnResult hands the picker's result back to the detail, which fills in the handler
        // field of the dialog still shown over it.
        app.returnResult(detail);
        ((EditText) transfer.findViewById(R.id.et_dd_dispathinstruction)).setText("我在外地，请李娜处理");
        transfer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitForClose();

        app.returnTo(home);
        // Of the two tasks on this list before, only the one not transferred is left.
        assertEquals(Arrays.asList("办公室网络布线"), app.titles(R.id.mlv_fh_noappointmenttask, 1));
        open(R.id.mlv_fh_mytask, "水管漏水抢修");
        showDetailsTab();
        app.waitFor(app.shows("处理人： | 李娜"));
        assertEquals(Arrays.asList("赵磊 派发", "张伟 转派"), records(2));
        // The user no longer handles the task, so no action button is visible and the list is
        // empty.
        assertEquals(Arrays.asList(), buttons());
        JsonObject undone = new JsonObject();
        undone.addProperty("personalTaskStatus", "1,2,3");
        // Querying as U002 for unfinished tasks in statuses 1, 2 and 3 shows the task now belongs
        // to that user.
        assertTrue(app.ask("/task/mobile/core/taskQuery/listUnFinishedTasks.do", "U002", undone).toString().contains("水管漏水抢修"));
    }

    @Test
    public void aTextMessageWithAnAtShowsAndTheUserAtIsTold() throws Exception {
        Activity detail = open(R.id.mlv_fh_dispatchtometasks, "电梯年度检修");
        app.waitFor(app.listed(R.id.lv_task_message, 3));
        // Typing the @ sign starts the org-user picker, which app.next takes before its rows are
        // clicked.
        app.type(R.id.et_lsd_content, "请@");
        app.next();
        app.clickRow("维修部", 0);
        app.clickRow("李娜", R.id.cbx);
        app.click(R.id.btn_ok);
        app.returnResult(detail);
        EditText text = (EditText) detail.findViewById(R.id.et_lsd_content);
        // The chosen name is put right after the @ and followed by a space, so text appended next
        // stays apart from it.
        assertEquals("请@李娜 ", text.getText().toString());
        text.append("看一下电梯异响");
        app.click(R.id.tv_lsd_send);
        app.waitFor(app.listed(R.id.lv_task_message, 4));
        // The new message is row 0 because the list shows newest first; with the three old ones it
        // makes four rows.
        assertTrue(app.rows(R.id.lv_task_message).get(0).endsWith("请@李娜 看一下电梯异响"));
        assertEquals("已@李娜", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAtConfirmedWithNobodyPickedLeavesTheTextAsTyped() throws Exception {
        Activity detail = open(R.id.mlv_fh_dispatchtometasks, "电梯年度检修");
        app.waitFor(app.listed(R.id.lv_task_message, 3));
        app.type(R.id.et_lsd_content, "请@");
        app.next();
        // mSelectedMap is static, so checking it is empty shows no pick from an earlier test
        // carries into this one.
        assertTrue(OrgUserWidget.mSelectedMap.isEmpty());
        app.click(R.id.btn_ok);
        app.returnResult(detail);
        // Confirming with nobody picked returns nothing to add, so the text stays exactly as
        // typed.
        assertEquals("请@", ((EditText) detail.findViewById(R.id.et_lsd_content)).getText().toString());
    }

    /** Opens the album from the detail's ＋ and sends the item the album shows with that view. */
    private void sendFromAlbum(Activity detail, int itemView) throws Exception {
        // The expand icon toggles the send panel, so clicking it while the panel is already open
        // would hide the album entry.
        if (detail.findViewById(R.id.ll_lsd_sendlayout).getVisibility() != View.VISIBLE) {
            app.click(R.id.iv_lsd_expand);
        }
        app.click(R.id.ll_lsd_album);
        app.next().findViewById(itemView).performClick();
        app.click(R.id.btn_apava_finish);
        app.returnResult(detail);
    }

    @Test
    public void photoVideoAndVoiceMessagesReachTheServerAndAnotherUsersVoiceAndVideoPlay() throws Exception {
        // The photo is registered before the detail opens, so the album lists it when
        // sendFromAlbum opens it.
        Uri photo = app.galleryItem(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "meter.png", "image/png");
        Activity detail = open(R.id.mlv_fh_dispatchtometasks, "电梯年度检修");
        app.waitFor(app.listed(R.id.lv_task_message, 3));
        sendFromAlbum(detail, R.id.rl_ip_photolayout);
        // Two of the three existing messages carry files, so the photo brings the server's count
        // of file lists to 3; the video makes 4 and the voice 5.
        app.waitFor(filesOnServer(3));
        // The app has the upload's reply too before the user goes on: sending the next file while
        // it is on its way crashes the outline (its queue of files is cleared under the new one).
        app.settle();
        // Deleting the photo leaves the video as the album's item, so the click in sendFromAlbum
        // picks the video.
        detail.getContentResolver().delete(photo, null, null);
        app.galleryItem(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "noise.mp4", "video/mp4");
        sendFromAlbum(detail, R.id.rl_iv_vediolayout);
        app.waitFor(filesOnServer(4));
        app.settle();
        app.click(R.id.iv_lsd_record);
        View speak = detail.findViewById(R.id.arbtn_lsd_touchspeak);
        // The press is held for just over a second before release; the sent voice message shows up
        // as the fifth file on the server.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(1100);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        app.waitFor(filesOnServer(5));
        // The three old messages and the photo, video and voice make six rows.
        assertEquals(6, app.rows(R.id.lv_task_message).size());

        JsonArray messages = messages();
        // Newest first, the first three entries are the ones just sent, so entry 0 is the voice
        // and entry 1 the video, as read below.
        assertEquals("[4, 3, 2, 4, 3, 1]", contentTypes(messages));
        JsonObject voice = messages.get(0).getAsJsonObject().getAsJsonObject("attPackageInfo").getAsJsonArray("attDtos").get(0).getAsJsonObject();
        JsonObject video = messages.get(1).getAsJsonObject().getAsJsonObject("attPackageInfo").getAsJsonArray("attDtos").get(0).getAsJsonObject();
        // Both values are joined into one string so a single assertion checks the two files
        // together.
        assertEquals("1 0", voice.get("isTake") + " " + video.get("isTake"));
        // Another device is told where the sender keeps each file: on this device, where it was recorded.
        assertTrue(new File(voice.get("mobileStorePath").getAsString()).isFile());

        // 李娜's voice message and video, kept on her phone and not on this device, come down and play.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final File voiceDownload = new File(FileUtil.DIR_DOWNLOAD_AUDIO, "elevator-report.aac");
        // The shadow media player can only prepare a data source it has info for; 3000 is the
        // duration in milliseconds and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(detail, Uri.fromFile(voiceDownload)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ListView list = app.list(R.id.lv_task_message);
        // getView builds a new row for position 3, an older message with audio, and its audio area
        // is clicked to fetch and play it.
        list.getAdapter().getView(3, null, list).findViewById(R.id.ll_audio_root).performClick();
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return voiceDownload.isFile() && AudioPlayUtils.getInstance().isPlaying();
            }
        });
        // Position 4 is the older message with a video; clicking its thumbnail starts the player
        // activity taken by app.next.
        list.getAdapter().getView(4, null, list).findViewById(R.id.iv_task_message_video).performClick();
        final Activity player = app.next();
        final File download = new File(FileUtil.DIR_DOWNLOAD_VIDEO, "elevator-noise.mp4");
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The player hides its progress bar once the file is ready, so both conditions
                // together mean the video downloaded and can play.
                return download.isFile() && player.findViewById(R.id.pb_progress).getVisibility() == View.GONE;
            }
        });
    }

    /** The task's messages as another device reads them from the server. */
    private JsonArray messages() throws Exception {
        JsonObject task = new JsonObject();
        task.addProperty("taskId", "T002");
        // The query is made as user U002, not as the logged-in user, so it shows what another
        // device would get.
        return app.ask("/task/mobile/taskdealinfo/taskDealInfoQuery/listByTaskId.do", "U002", task).getAsJsonArray("data");
    }

    /** Whether the server has the files of so many messages. */
    private Callable<Boolean> filesOnServer(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Splitting on the key gives one piece more than its occurrences: text holding it
                // twice splits into three pieces, so 3 − 1 = 2 file lists.
                return messages().toString().split("attDtos").length - 1 == count;
            }
        };
    }

    private static String contentTypes(JsonArray messages) {
        List<String> types = new ArrayList<>();
        for (JsonElement message : messages) {
            types.add(message.getAsJsonObject().get("contentType").getAsString());
        }
        // The list's toString gives the form "[4, 3, 2]" that the test compares against.
        return types.toString();
    }

    @Test
    public void theVisitTimeChangesAndTheSubmitterChangesTheHandlers() throws Exception {
        Activity detail = open(R.id.mlv_fh_dispatchtometasks, "空调不制冷维修");
        app.waitFor(app.shows("服务时间： | 张伟"));
        // Row 0 of the service-time list is the handler's own visit time, and clicking it starts
        // the time picker.
        app.list(R.id.list_server_time).performItemClick(null, 0, 0);
        app.next();
        app.pickDayFromNow(3);
        app.click(R.id.btn_catv_sure);
        app.returnResult(detail);
        // The new visit is shown on the day picked, three days on, at 09:00.
        app.waitFor(app.shows("服务时间： | 张伟 | " + day(3) + " 09:00"));
        JsonObject thatDay = new JsonObject();
        thatDay.addProperty("serviceDateStart", day(3) + " 00:00:00");
        thatDay.addProperty("serviceDateEnd", day(3) + " 23:59:59");
        // A dispatched-to-me query for the whole of that day, as U001, must now return the task.
        assertTrue(app.ask("/task/mobile/core/taskQuery/listDispatchToMeTasks.do", "U001", thatDay).toString().contains("空调不制冷维修"));

        // The detail is finished so returnTo can bring the home activity back to the front.
        detail.finish();
        app.returnTo(home);
        ((GridView) home.findViewById(R.id.mgv_fh_importantmenu)).performItemClick(null, 2, 0);
        app.next();
        app.waitFor(app.shows("门禁系统升级"));
        app.list(R.id.plv_abt_tasks).performItemClick(null, 1, 0);
        detail = app.next();
        showDetailsTab();
        app.waitFor(app.shows("处理人： | 李娜"));
        app.click(R.id.iv_ftd_edithandleperson);
        Activity handlers = app.next();
        app.clickRow("调度中心", 0);
        app.clickRow("赵磊", R.id.cbx);
        app.click(R.id.btn_ok);
        // After the handlers are picked a date screen opens too; results are then returned in
        // reverse, first to the handler picker, then to the detail.
        app.next();
        app.pickDayFromNow(2);
        app.click(R.id.btn_catv_sure);
        app.returnResult(handlers);
        app.returnResult(detail);
        // The added handler is appended after the existing one in the detail's handler field.
        app.waitFor(app.shows("处理人： | 李娜,赵磊"));
    }

    @Test
    public void theSignInTrackShowsEachHandler() throws Exception {
        open(R.id.mlv_fh_dispatchtometasks, "电梯年度检修");
        showDetailsTab();
        app.waitFor(app.shows("RW202600002"));
        app.click(R.id.btn_ftd_taskcontrail);
        final RecyclerView handlers = (RecyclerView) app.next().findViewById(R.id.rv_atc_candidate);
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two entries are expected because the task has two handlers, one per entry in the
                // track's list.
                return handlers.getAdapter() != null && handlers.getAdapter().getItemCount() == 2;
            }
        });
    }

    @Test
    public void todaysTrackShowsTheWayTheAppUploaded() throws Exception {
        app.fix(39.983, 116.316);
        app.fix(39.985, 116.318);
        app.fix(39.986, 116.320);
        // Starting the service with send_gps makes it send the fixes recorded above, which the
        // track screen then reads back.
        Robolectric.buildService(TimerExecuteService.class, new Intent("send_gps").putExtra("send_gps", true))
                .create().startCommand(0, 1);
        final Activity locus = app.show(new Intent(home, AMapLocusActivity.class));
        // The way's length and time, in the card that opens over the map.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) locus.findViewById(R.id.txt_distance)).getText().toString().startsWith("0.28");
            }
        });
        // The fixes come only moments apart, so the track's time rounds down to zero hours and
        // zero minutes.
        assertEquals("0小时0分", ((TextView) locus.findViewById(R.id.txt_time)).getText().toString());
        ((CompoundButton) locus.findViewById(R.id.cb_map_task)).setChecked(true);
        ((CompoundButton) locus.findViewById(R.id.cb_map_atten)).setChecked(true);
        // Checking the two boxes loads the task and sign-in layers asynchronously, and settle lets
        // that finish before the views are read.
        app.settle();
        assertEquals(View.VISIBLE, locus.findViewById(R.id.ll_map_task_todo).getVisibility());
        assertEquals(View.VISIBLE, locus.findViewById(R.id.ll_map_signin).getVisibility());
    }

    @Test
    public void anOrdersOnlyTaskOpensStraightAwayAndSeveralAreListed() throws Exception {
        Intent order = new Intent(home, OrderConnectTaskActivity.class).putExtra("context_value",
                "{orderId:'OR008',clientId:'C001',csrUserId:'U004',orderCreateDate:'" + today() + " 08:00',status:1}");
        Activity single = app.show(order);
        // An order with one task goes straight to its detail, and the connecting activity finishes
        // itself.
        assertEquals(TaskDetailActivity.class, app.next().getClass());
        app.waitFor(app.shows("北座茶水间安装热水器"));
        assertTrue(single.isFinishing());

        app.show(order.putExtra("context_value",
                "{orderId:'OR002',clientId:'C001',csrUserId:'U004',orderCreateDate:'" + today() + " 08:00',status:1}"));
        // The same intent with a second order id lists both of that order's tasks instead of
        // opening one.
        assertEquals(Arrays.asList("电梯年度检修", "监控摄像头安装"), app.titles(R.id.lv_order_task, 2));
    }

    @Test
    public void aStartedTaskSignsInByItselfOnceAFixNearItComes() throws Exception {
        open(R.id.mlv_fh_dispatchtometasks, "空调不制冷维修");
        waitForButtons("开始处理");
        app.click(R.id.btn_atd_start);
        waitForButtons("签到");
        HostGeocoder.answer("北京市海淀区星河小区3号楼1单元");
        // The fix is set after the address so the service below has both when it checks whether
        // the user is near the task.
        app.fix(39.9901, 116.3201);
        Robolectric.buildService(TimerExecuteService.class, new Intent("task_auto_sign_in")
                .putExtra("task_auto_sign_in", true)).create().startCommand(0, 1);
        // The sign-in happens with no click: the service started with task_auto_sign_in does it,
        // and the buttons move on to complete.
        waitForButtons("完成");
        showDetailsTab();
        assertEquals(Arrays.asList("赵磊 派发", "张伟 接单并开始处理", "张伟 签到"), records(3));
    }

    private static String day(int fromToday) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so adding 3 days to the 30th of January
        // gives the 2nd of February.
        day.add(java.util.Calendar.DATE, fromToday);
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    private static String today() {
        // Uses the default time zone and the same pattern as day, so today() always equals day(0).
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }
}
