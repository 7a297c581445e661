/*
 * Runs the task screens from a fresh login in each test. The home's count tiles open the undone,
 * completed and launched lists; the tests also cover the grab list with its sort toggle, the
 * my-task tab's three lists, both search screens and the new-task form. openTile clicks a tile of
 * the important-menu grid, newTask and finishInAWeek fill in the form's title, customer and finish
 * day, and openFirstDetails opens the first launched task on its second tab. Form fields are
 * reached by their child index in edit_form_template, so the tests follow the order of the form's
 * fields.
 */
package cn.mr.venus.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.GridView;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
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
import cn.mr.venus.taskdetails.TaskDetailActivity;
import cn.mr.venus.taskdetails.dto.MobileTaskListDto;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.widget.formwidget.coordinateWidget.AddOrLookAddressActivity;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.util.Arrays;
import java.util.List;

/** The task jobs of the home tab and the task lists, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    private AppRunner app;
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

    /**
     * Position 0 opens the undone list, 1 the completed list and 2 the launched list, as the first
     * test checks.
     */
    private Activity openTile(int position) throws Exception {
        ((GridView) home.findViewById(R.id.mgv_fh_importantmenu)).performItemClick(null, position, 0);
        return app.next();
    }

    @Test
    public void homeCountsOpenTheirListsAndARowOpensItsTask() throws Exception {
        // Each count on home comes just before its label.
        assertTrue(AppRunner.describe(home), AppRunner.describe(home).contains("6 | 待办任务 | 1 | 本周完成 | 1 | 我发起的"));

        assertEquals(UnDoTaskListActivity.class, openTile(0).getClass());
        assertEquals(Arrays.asList("办公室网络布线", "热水器安装", "空调不制冷维修", "打印机维修", "电梯年度检修", "水管漏水抢修"),
                app.titles(R.id.plv_abt_tasks, 6));
        // Every list is closed and home brought back before the next tile is clicked.
        app.screen().finish();
        app.returnTo(home);
        assertEquals(CompletedTaskListActivity.class, openTile(1).getClass());
        assertEquals(Arrays.asList("消防栓检查"), app.titles(R.id.plv_abt_tasks, 1));
        app.screen().finish();
        app.returnTo(home);
        assertEquals(LaunchTaskListActivity.class, openTile(2).getClass());
        assertEquals(Arrays.asList("监控摄像头安装", "门禁系统升级"), app.titles(R.id.plv_abt_tasks, 2));

        // Row 1 is 门禁系统升级, whose detail shows 东门门禁系统升级.
        app.list(R.id.plv_abt_tasks).performItemClick(null, 1, 0);
        assertEquals(TaskDetailActivity.class, app.next().getClass());
        app.waitFor(app.shows("东门门禁系统升级"));
    }

    @Test
    public void grabbingATaskTakesItOffTheGrabListAndMakesItTheUsers() throws Exception {
        assertEquals(Arrays.asList("热水器安装", "打印机维修"), app.titles(R.id.lv_grab_order, 2));
        ListView grabList = app.list(R.id.lv_grab_order);
        // The grab button is clicked on a new view that the adapter builds for position 0, 热水器安装.
        grabList.getAdapter().getView(0, null, grabList).findViewById(R.id.btn_grab_task).performClick();
        // Once grabbed, the task leaves the grab list.
        assertEquals(Arrays.asList("打印机维修"), app.titles(R.id.lv_grab_order, 1));

        openTile(0);
        app.waitFor(app.listed(R.id.plv_abt_tasks, 6));
        // It now sits second in the undone list with the status 待接收.
        assertTrue(app.rows(R.id.plv_abt_tasks).toString(), app.rows(R.id.plv_abt_tasks).get(1).startsWith("热水器安装 | 待接收"));
    }

    @Test
    public void theGrabListSortsByDistanceOnceThereIsAFixOrByTime() throws Exception {
        // No fix yet: the server's order, newest first, and no distance.
        assertEquals(Arrays.asList("热水器安装 | 10米", "打印机维修 | 10米"), grabRows());

        // After a fix, distances can be worked out.
        app.fix(39.983, 116.316);

        // The first click sorts by time and relabels the toggle 按距离排序, the next choice; the order
        // stays the same.
        app.click(R.id.cb_sort_time);
        assertEquals("按距离排序", ((TextView) home.findViewById(R.id.cb_sort_time)).getText().toString());
        assertEquals(Arrays.asList("热水器安装", "打印机维修"), app.titles(R.id.lv_grab_order, 2));
        app.click(R.id.cb_sort_time);
        // The second click sorts by distance: 100米 comes before 6.0千米.
        assertEquals(Arrays.asList("打印机维修 | 100米", "热水器安装 | 6.0千米"), grabRows());
    }

    /** Each grab row's title and distance. */
    private List<String> grabRows() throws Exception {
        app.waitFor(app.listed(R.id.lv_grab_order, 2));
        List<String> rows = app.rows(R.id.lv_grab_order);
        for (int i = 0; i < rows.size(); i++) {
            // Keeps only the first two texts, e.g. "打印机维修 | 100米 | …" becomes "打印机维修 | 100米".
            String[] texts = rows.get(i).split(" \\| ");
            rows.set(i, texts[0] + " | " + texts[1]);
        }
        return rows;
    }

    @Test
    public void myTasksShowTheTasksIAmAtOnTheUnscheduledAndTodays() throws Exception {
        // rb_task switches home to its my-task tab.
        app.click(R.id.rb_task);
        app.waitFor(app.listed(R.id.mlv_fh_dispatchtometasks, 2));
        // The row names the one who assigned the task, with "@我", before the task's name.
        assertTrue(app.rows(R.id.mlv_fh_mytask).toString(), app.rows(R.id.mlv_fh_mytask).get(0).contains("赵磊@我 | 水管漏水抢修"));
        assertEquals(Arrays.asList("水管漏水抢修", "办公室网络布线"), app.titles(R.id.mlv_fh_noappointmenttask, 2));
        // The second unscheduled task has no address and shows 无地址.
        assertTrue(app.rows(R.id.mlv_fh_noappointmenttask).get(1).contains("无地址"));
        List<String> today = app.rows(R.id.mlv_fh_dispatchtometasks);
        // Today's rows begin with their time, in time order: 10:00, then 14:00.
        assertTrue(today.toString(), today.get(0).startsWith("10:00 | 空调不制冷维修") && today.get(1).startsWith("14:00 | 电梯年度检修"));

        app.list(R.id.mlv_fh_mytask).performItemClick(null, 0, 0);
        Activity detail = app.next();
        assertEquals(TaskDetailActivity.class, detail.getClass());
        Object status = detail.getIntent().getExtras().get("taskStatus");
        // taskStatus in the extras may be absent or an Integer; any other type fails the test.
        assertTrue("taskStatus " + status, status == null || status instanceof Integer);
        app.waitFor(app.shows("物业中心卫生间水管漏水"));
    }

    @Test
    public void aDaysTaskWithoutTheUserAmongItsCandidatesStillShows() {
        // Task A has no candidates at all and task B only U002; both must still give a row.
        List<MobileTaskListDto> tasks = Arrays.asList(
                GsonUtils.getGson().fromJson("{name:'巡检A'}", MobileTaskListDto.class),
                GsonUtils.getGson().fromJson("{name:'巡检B',candidates:[{userId:'U002',personalTaskStatus:3}]}",
                        MobileTaskListDto.class));
        // The adapter is tried on a bare ListView over home, with no screen flow.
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
        // 维修 matches two undone tasks; 锅炉 later matches none.
        assertEquals(Arrays.asList("打印机维修", "空调不制冷维修"), searchTitles(2));
        app.type(R.id.et_atsb_searchcontent, "锅炉");
        // settle lets the search finish before the empty result is read.
        app.settle();
        assertEquals(0, app.rows(R.id.plv_atsb_searchresult).size());

        app.screen().finish();
        app.returnTo(home);
        app.click(R.id.btn_fh_searchundotask);
        // Home's search button opens a different screen, HomeTaskSearchActivity, with the same
        // field and list ids.
        assertEquals(HomeTaskSearchActivity.class, app.next().getClass());
        app.type(R.id.et_atsb_searchcontent, "检修");
        assertEquals(Arrays.asList("电梯年度检修"), searchTitles(1));
        app.type(R.id.et_atsb_searchcontent, "锅炉");
        app.settle();
        assertEquals(0, app.rows(R.id.plv_atsb_searchresult).size());
    }

    /** A search row shows the task's name, then its address. */
    private List<String> searchTitles(int rows) throws Exception {
        return app.titles(R.id.plv_atsb_searchresult, rows);
    }

    /** 新增 on 我发起的: the new task's form with the title typed and the customer of that row picked. */
    private Activity newTask(String title, int customer) throws Exception {
        // Opened from the launched list, which newTask expects to be on screen.
        app.click(R.id.btn_abt_newadd);
        Activity form = app.next();
        // The form is ready once both RW2 and 紧急程度 are shown.
        app.waitFor(app.shows("RW2"));
        app.waitFor(app.shows("紧急程度"));
        app.type(R.id.et_task_title, title);
        app.click(R.id.iv_arrow_down);
        // The customer list opens as the latest popup; customer is the row index picked in it.
        PopupWindow customers = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) customers.getContentView().findViewById(R.id.lv_customer)).performItemClick(null, customer, 0);
        return form;
    }

    private void finishInAWeek(Activity form) throws Exception {
        // Opens the picker screen, picks the day seven days ahead, confirms, and returnResult
        // hands the choice back to the form.
        app.click(R.id.iv_finish_time);
        app.next();
        app.pickDayFromNow(7);
        app.click(R.id.btn_catv_sure);
        app.returnResult(form);
    }

    /** Opens the 详情 of the task 我发起的 lists first. */
    private Activity openFirstDetails() throws Exception {
        // Row 0 is the launched task listed first, which is the newest one in these tests.
        app.list(R.id.plv_abt_tasks).performItemClick(null, 0, 0);
        Activity detail = app.next();
        ((RadioButton) ((RadioGroup) detail.findViewById(R.id.rg_tab)).getChildAt(1)).performClick();
        return detail;
    }

    @Test
    public void aLaunchedTaskShowsInMyLaunchedTasksAndItsDetailShowsTheFormAnswers() throws Exception {
        Activity launched = openTile(2);
        // The customer, then one of its two places; the place's staff are fetched for the dispatch.
        Activity form = newTask("热水器漏水维修", 0);
        // The address popup lists the customer's two places; index 1 is picked.
        app.click(R.id.tv_task_address);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 1, 0);
        // Contact, phone and address are filled in from the customer and place chosen.
        assertTrue(AppRunner.describe(form), AppRunner.describe(form).contains("陈经理 | 联系电话 | 13900001111 | 地址 | 北京市海淀区星河小区物业中心"));

        finishInAWeek(form);

        // Fields by index: 0 device name, 3 single choice, 4 multiple choice, 5 picture, 6 place,
        // 7 people to tell.
        ViewGroup fields = (ViewGroup) form.findViewById(R.id.edit_form_template);
        AppRunner.first(fields.getChildAt(0), EditText.class).setText("海尔热水器EC6002");
        fields.getChildAt(3).findViewById(R.id.ll_root).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 0);
        // Choice 2 of field 3 shows in the detail as 紧急程度 | 非常紧急.
        fields.getChildAt(4).findViewById(R.id.ll_root).performClick();
        AlertDialog items = (AlertDialog) ShadowDialog.getLatestDialog();
        // Items 1 and 2 are ticked and confirmed; the detail shows them as 维修 | 更换配件.
        items.getListView().performItemClick(null, 1, 0);
        items.getListView().performItemClick(null, 2, 0);
        items.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reopened and cancelled, the field keeps the ticks confirmed.
        app.settle();
        fields.getChildAt(4).findViewById(R.id.ll_root).performClick();
        // Cancelling must not undo the ticks confirmed before.
        ShadowDialog.getLatestDialog().cancel();

        // A picture from the album: the device's gallery holds one.
        app.galleryItem(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "heater.png", "image/png");
        // The picture field's dialog offers the album, which opens the picker screen.
        fields.getChildAt(5).findViewById(R.id.iv_pick_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        Activity album = app.next();
        ((GridView) album.findViewById(R.id.gv_image_pick)).performItemClick(null, 0, 0);
        // Done, then returnResult, delivers the picked image to the form.
        app.click(R.id.btn_image_pick_done);
        app.returnResult(form);

        // The fault's place: the user pans the map there and confirms.
        fields.getChildAt(6).findViewById(R.id.iv_marker).performClick();
        AddOrLookAddressActivity place = (AddOrLookAddressActivity) app.next();
        // The camera settling at 39.986, 116.319 with zoom 17 stands for the user's pan; confirm
        // returns that point.
        place.onCameraChangeFinish(new CameraPosition(new LatLng(39.986, 116.319), 17, 0, 0));
        app.click(R.id.btn_aac_confirm);
        app.returnResult(form);

        // Who to tell: 李娜, inside 维修部.
        fields.getChildAt(7).findViewById(R.id.iv_pick_org).performClick();
        app.next();
        // Clicking the 维修部 row itself opens the department; 李娜 is then ticked by her checkbox.
        app.clickRow("维修部", 0);
        app.clickRow("李娜", R.id.cbx);
        app.click(R.id.btn_ok);
        app.returnResult(form);

        app.click(R.id.btn_submit_task);
        // Submit leads back to the launched list, now 3 rows with the new task first.
        app.nextTo(launched);
        assertEquals(Arrays.asList("热水器漏水维修", "监控摄像头安装", "门禁系统升级"), app.titles(R.id.plv_abt_tasks, 3));
        Activity detail = openFirstDetails();
        app.waitFor(app.shows("通知人员"));
        app.waitFor(app.shows("现场照片"));
        String shown = AppRunner.describe(detail);
        // The handlers are 张伟 and 李娜, the staff of the place chosen.
        assertTrue(shown, shown.contains("处理人： | 张伟,李娜"));
        assertTrue(shown, shown.contains("设备名称 | 海尔热水器EC6002 | 紧急程度 | 非常紧急 | 服务项目 | 维修 | 更换配件 | 故障位置"));
        assertTrue(shown, shown.contains("通知人员 | 李娜"));
    }

    @Test
    public void aCustomersOnlyPlaceIsFilledInAndItsStaffGetTheTask() throws Exception {
        Activity launched = openTile(2);
        // Customer 1 has one place, so it is filled in with no choice needed.
        Activity form = newTask("扶梯异响检查", 1);
        assertTrue(AppRunner.describe(form), AppRunner.describe(form).contains("刘主管 | 联系电话 | 13900002222 | 地址 | 北京市海淀区蓝天商场B1层"));
        finishInAWeek(form);
        app.click(R.id.btn_submit_task);
        app.nextTo(launched);
        app.waitFor(app.shows("扶梯异响检查"));
        openFirstDetails();
        // That place's only staff member, 李娜, is the handler.
        app.waitFor(app.shows("处理人： | 李娜 | "));
    }

    @Test
    public void aTaskWithoutATitleIsRefused() throws Exception {
        // The home ＋ menu: its main button (the last one drawn) opens it, 发起任务 is the one above.
        ViewGroup menu = (ViewGroup) home.findViewById(R.id.suspended_add);
        // The last child is the main button that opens the menu; the child before it opens the
        // launch form.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        menu.getChildAt(menu.getChildCount() - 2).performClick();
        assertEquals(LaunchTaskActivity.class, app.next().getClass());
        app.waitFor(app.shows("紧急程度"));
        // With no title typed, submit is refused with 请输入标题 and the form stays open.
        app.click(R.id.btn_submit_task);
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertTrue(!app.screen().isFinishing());
    }
}
