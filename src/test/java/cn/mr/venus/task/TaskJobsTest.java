package cn.mr.venus.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.mr.venus.AppRunner;
import cn.mr.venus.R;
import cn.mr.venus.main.HomeTaskSearchActivity;
import cn.mr.venus.main.HomeTimeLineAdapter;
import cn.mr.venus.service.TimerExecuteService;
import cn.mr.venus.taskdetails.TaskDetailActivity;
import cn.mr.venus.taskdetails.dto.MobileTaskListDto;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.calendarcard.CalendarCard;
import cn.mr.venus.widget.calendarcard.CheckableLayout;
import cn.mr.venus.widget.formwidget.coordinateWidget.AddOrLookAddressActivity;
import cn.mr.venus.widget.pullrefreshview.PullPushListView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** The task jobs of the home tab and the task lists, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    private AppRunner app;
    private Activity home;

    @Before
    public void logIn() throws Exception {
        app = new AppRunner();
        app.launch();
        app.logIn("13800000001", "123456");
        home = app.next();
        app.waitFor(shows("待办任务"));
    }

    @After
    public void stopApp() {
        app.stop();
    }

    private Callable<Boolean> shows(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRunner.describe(app.screen()).contains(text);
            }
        };
    }

    /** The list of that id on the screen shown, inside its pull-to-refresh frame if it has one. */
    private ListView list(int id) {
        View view = app.screen().findViewById(id);
        return view instanceof PullPushListView ? ((PullPushListView) view).getRefreshableView() : (ListView) view;
    }

    private Callable<Boolean> listed(final int listId, final int rows) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(listId).getAdapter() != null && AppRunner.rows(list(listId)).size() == rows;
            }
        };
    }

    private List<String> rows(int listId) {
        return AppRunner.rows(list(listId));
    }

    /** The first words of each row: its title, as the lists show it first. */
    private List<String> titles(int listId, int rows) throws Exception {
        app.waitFor(listed(listId, rows));
        List<String> titles = rows(listId);
        for (int i = 0; i < titles.size(); i++) {
            titles.set(i, titles.get(i).split(" \\| ")[0]);
        }
        return titles;
    }

    private Activity openTile(int position) throws Exception {
        ((GridView) home.findViewById(R.id.mgv_fh_importantmenu)).performItemClick(null, position, 0);
        return app.next();
    }

    @Test
    public void homeCountsOpenTheirListsAndARowOpensItsTask() throws Exception {
        assertTrue(AppRunner.describe(home), AppRunner.describe(home).contains("6 | 待办任务 | 1 | 本周完成 | 1 | 我发起的"));

        assertEquals(UnDoTaskListActivity.class, openTile(0).getClass());
        assertEquals(Arrays.asList("办公室网络布线", "热水器安装", "空调不制冷维修", "打印机维修", "电梯年度检修", "水管漏水抢修"),
                titles(R.id.plv_abt_tasks, 6));
        app.screen().finish();
        app.returnTo(home);
        assertEquals(CompletedTaskListActivity.class, openTile(1).getClass());
        assertEquals(Arrays.asList("消防栓检查"), titles(R.id.plv_abt_tasks, 1));
        app.screen().finish();
        app.returnTo(home);
        assertEquals(LaunchTaskListActivity.class, openTile(2).getClass());
        assertEquals(Arrays.asList("监控摄像头安装", "门禁系统升级"), titles(R.id.plv_abt_tasks, 2));

        list(R.id.plv_abt_tasks).performItemClick(null, 1, 0);
        assertEquals(TaskDetailActivity.class, app.next().getClass());
        app.waitFor(shows("东门门禁系统升级"));
    }

    /** Lets the app run a second, for a reply that changes nothing on the screen. */
    private void settle() throws Exception {
        final int[] steps = {0};
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ++steps[0] > 10;
            }
        });
    }

    @Test
    public void grabbingATaskTakesItOffTheGrabListAndMakesItTheUsers() throws Exception {
        assertEquals(Arrays.asList("热水器安装", "打印机维修"), titles(R.id.lv_grab_order, 2));
        ListView grabList = list(R.id.lv_grab_order);
        grabList.getAdapter().getView(0, null, grabList).findViewById(R.id.btn_grab_task).performClick();
        assertEquals(Arrays.asList("打印机维修"), titles(R.id.lv_grab_order, 1));

        openTile(0);
        app.waitFor(listed(R.id.plv_abt_tasks, 6));
        assertTrue(rows(R.id.plv_abt_tasks).toString(), rows(R.id.plv_abt_tasks).get(1).startsWith("热水器安装 | 待接收"));
    }

    @Test
    public void theGrabListSortsByDistanceOnceThereIsAFixOrByTime() throws Exception {
        // No fix yet: the server's order, newest first, and no distance.
        assertEquals(Arrays.asList("热水器安装 | 10米", "打印机维修 | 10米"), grabRows());

        LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(TimerExecuteService.class, new Intent("obtain_gps").putExtra("obtain_gps", true))
                .create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.983);
        fix.setLongitude(116.316);
        shadowOf(locations).simulateLocation(fix);
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UIUtils.getContext().getGeolocationCache() != null;
            }
        });

        app.click(R.id.cb_sort_time);
        assertEquals("按距离排序", ((TextView) home.findViewById(R.id.cb_sort_time)).getText().toString());
        assertEquals(Arrays.asList("热水器安装", "打印机维修"), titles(R.id.lv_grab_order, 2));
        app.click(R.id.cb_sort_time);
        assertEquals(Arrays.asList("打印机维修 | 100米", "热水器安装 | 6.0千米"), grabRows());
    }

    /** Each grab row's title and distance. */
    private List<String> grabRows() throws Exception {
        app.waitFor(listed(R.id.lv_grab_order, 2));
        List<String> rows = rows(R.id.lv_grab_order);
        for (int i = 0; i < rows.size(); i++) {
            String[] texts = rows.get(i).split(" \\| ");
            rows.set(i, texts[0] + " | " + texts[1]);
        }
        return rows;
    }

    @Test
    public void myTasksShowTheTasksIAmAtOnTheUnscheduledAndTodays() throws Exception {
        app.click(R.id.rb_task);
        app.waitFor(listed(R.id.mlv_fh_dispatchtometasks, 2));
        assertTrue(rows(R.id.mlv_fh_mytask).toString(), rows(R.id.mlv_fh_mytask).get(0).contains("赵磊@我 | 水管漏水抢修"));
        assertEquals(Arrays.asList("水管漏水抢修", "办公室网络布线"), titles(R.id.mlv_fh_noappointmenttask, 2));
        assertTrue(rows(R.id.mlv_fh_noappointmenttask).get(1).contains("无地址"));
        List<String> today = rows(R.id.mlv_fh_dispatchtometasks);
        assertTrue(today.toString(), today.get(0).startsWith("10:00 | 空调不制冷维修") && today.get(1).startsWith("14:00 | 电梯年度检修"));

        list(R.id.mlv_fh_mytask).performItemClick(null, 0, 0);
        Activity detail = app.next();
        assertEquals(TaskDetailActivity.class, detail.getClass());
        Object status = detail.getIntent().getExtras().get("taskStatus");
        assertTrue("taskStatus " + status, status == null || status instanceof Integer);
        app.waitFor(shows("物业中心卫生间水管漏水"));
    }

    @Test
    public void aDaysTaskWithoutTheUserAmongItsCandidatesStillShows() {
        List<MobileTaskListDto> tasks = Arrays.asList(
                GsonUtils.getGson().fromJson("{name:'巡检A'}", MobileTaskListDto.class),
                GsonUtils.getGson().fromJson("{name:'巡检B',candidates:[{userId:'U002',personalTaskStatus:3}]}",
                        MobileTaskListDto.class));
        ListView day = new ListView(home);
        day.setAdapter(new HomeTimeLineAdapter(home, tasks));
        assertEquals(Arrays.asList("巡检A | 无地址", "巡检B | 无地址"), AppRunner.rows(day));
    }

    @Test
    public void searchingFromAListOrFromHomeNarrowsTheRowsToTheTextTyped() throws Exception {
        openTile(0);
        ((Toolbar) app.screen().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_task_search, 0);
        assertEquals(TaskSearchActivity.class, app.next().getClass());
        app.type(R.id.et_atsb_searchcontent, "维修");
        assertEquals(Arrays.asList("打印机维修", "空调不制冷维修"), searchTitles(2));
        app.type(R.id.et_atsb_searchcontent, "锅炉");
        settle();
        assertEquals(0, rows(R.id.plv_atsb_searchresult).size());

        app.screen().finish();
        app.returnTo(home);
        app.click(R.id.btn_fh_searchundotask);
        assertEquals(HomeTaskSearchActivity.class, app.next().getClass());
        app.type(R.id.et_atsb_searchcontent, "检修");
        assertEquals(Arrays.asList("电梯年度检修"), searchTitles(1));
        app.type(R.id.et_atsb_searchcontent, "锅炉");
        settle();
        assertEquals(0, rows(R.id.plv_atsb_searchresult).size());
    }

    /** A search row shows the task's name, then its address. */
    private List<String> searchTitles(int rows) throws Exception {
        return titles(R.id.plv_atsb_searchresult, rows);
    }

    @Test
    public void aLaunchedTaskShowsInMyLaunchedTasksAndItsDetailShowsTheFormAnswers() throws Exception {
        Activity launched = openTile(2);
        app.click(R.id.btn_abt_newadd);
        Activity form = app.next();
        app.waitFor(shows("RW2"));
        app.waitFor(shows("紧急程度"));
        app.type(R.id.et_task_title, "热水器漏水维修");

        // The customer, then one of its two places; the place's staff are fetched for the dispatch.
        app.click(R.id.iv_arrow_down);
        PopupWindow customers = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) customers.getContentView().findViewById(R.id.lv_customer)).performItemClick(null, 0, 0);
        app.click(R.id.tv_task_address);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 1, 0);
        assertTrue(AppRunner.describe(form), AppRunner.describe(form).contains("陈经理 | 联系电话 | 13900001111 | 地址 | 北京市海淀区星河小区物业中心"));

        app.click(R.id.iv_finish_time);
        app.next();
        pickDayFromNow(7);
        app.click(R.id.btn_catv_sure);
        app.returnResult(form);

        ViewGroup fields = (ViewGroup) form.findViewById(R.id.edit_form_template);
        first(fields.getChildAt(0), EditText.class).setText("海尔热水器EC6002");
        fields.getChildAt(3).findViewById(R.id.ll_root).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 0);
        fields.getChildAt(4).findViewById(R.id.ll_root).performClick();
        AlertDialog items = (AlertDialog) ShadowDialog.getLatestDialog();
        items.getListView().performItemClick(null, 1, 0);
        items.getListView().performItemClick(null, 2, 0);
        items.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A picture from the album: the device's gallery holds one.
        galleryPicture(form);
        fields.getChildAt(5).findViewById(R.id.iv_pick_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        Activity album = app.next();
        ((GridView) album.findViewById(R.id.gv_image_pick)).performItemClick(null, 0, 0);
        app.click(R.id.btn_image_pick_done);
        app.returnResult(form);

        // The fault's place: the user pans the map there and confirms.
        fields.getChildAt(6).findViewById(R.id.iv_marker).performClick();
        AddOrLookAddressActivity place = (AddOrLookAddressActivity) app.next();
        place.onCameraChangeFinish(new CameraPosition(new LatLng(39.986, 116.319), 17, 0, 0));
        app.click(R.id.btn_aac_confirm);
        app.returnResult(form);

        // Who to tell: 李娜, inside 维修部.
        fields.getChildAt(7).findViewById(R.id.iv_pick_org).performClick();
        app.next();
        clickRow("维修部", 0);
        clickRow("李娜", R.id.cbx);
        app.click(R.id.btn_ok);
        app.returnResult(form);

        app.click(R.id.btn_submit_task);
        app.nextTo(launched);
        assertEquals(Arrays.asList("热水器漏水维修", "监控摄像头安装", "门禁系统升级"), titles(R.id.plv_abt_tasks, 3));

        list(R.id.plv_abt_tasks).performItemClick(null, 0, 0);
        Activity detail = app.next();
        ((RadioButton) ((RadioGroup) detail.findViewById(R.id.rg_tab)).getChildAt(1)).performClick();
        app.waitFor(shows("通知人员"));
        app.waitFor(shows("现场照片"));
        String shown = AppRunner.describe(detail);
        assertTrue(shown, shown.contains("处理人： | 张伟,李娜"));
        assertTrue(shown, shown.contains("设备名称 | 海尔热水器EC6002 | 紧急程度 | 非常紧急 | 服务项目 | 维修 | 更换配件 | 故障位置"));
        assertTrue(shown, shown.contains("通知人员 | 李娜"));
    }

    @Test
    public void aTaskWithoutATitleIsRefused() throws Exception {
        // The home ＋ menu: its main button (the last one drawn) opens it, 发起任务 is the one above.
        ViewGroup menu = (ViewGroup) home.findViewById(R.id.suspended_add);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        menu.getChildAt(menu.getChildCount() - 2).performClick();
        assertEquals(LaunchTaskActivity.class, app.next().getClass());
        app.waitFor(shows("紧急程度"));
        app.click(R.id.btn_submit_task);
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertTrue(!app.screen().isFinishing());
    }

    /** Taps the day so many days from today on the date picker's month card, at the time it offers. */
    private void pickDayFromNow(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        ViewGroup pages = (ViewGroup) app.screen().findViewById(R.id.vp_catv_calendar);
        for (int i = 0; i < pages.getChildCount(); i++) {
            CalendarCard card = (CalendarCard) pages.getChildAt(i);
            if (card.getDateDisplay().get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
                for (CheckableLayout cell : all(card, CheckableLayout.class)) {
                    if (cell.isEnabled() && String.valueOf(day.get(Calendar.DAY_OF_MONTH))
                            .equals(((TextView) cell.getChildAt(0)).getText().toString())) {
                        cell.performClick();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no card shows " + day.getTime());
    }

    /** Taps the row of a list on the screen that shows the text: the row itself, or its view of that id. */
    private void clickRow(final String text, final int id) throws Exception {
        final View[] row = new View[1];
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (RecyclerView list : all(app.screen().getWindow().getDecorView(), RecyclerView.class)) {
                    for (int i = 0; i < list.getChildCount(); i++) {
                        if (AppRunner.texts(list.getChildAt(i)).contains(text)) {
                            row[0] = list.getChildAt(i);
                        }
                    }
                }
                return row[0] != null;
            }
        });
        (id == 0 ? row[0] : row[0].findViewById(id)).performClick();
    }

    private static <T extends View> T first(View view, Class<T> type) {
        return all(view, type).get(0);
    }

    private static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** A picture taken earlier: the media store lists it and the file is where it says. */
    private static void galleryPicture(Context context) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "heater.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
