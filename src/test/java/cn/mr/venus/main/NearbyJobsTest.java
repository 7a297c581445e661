/*
 * Checks the nearby tasks, both on the main activity's 附近 tab and on NearbyTaskListActivity, with
 * HostMap shadowing the map so that its markers can be listed and tapped. Each test logs in from
 * the start, waits for the home screen's 待办任务 text and sets a location fix with app.fix, then
 * waits for a distance to appear. Rows are read from the recycler view's laid-out children and
 * markers from HostMap. Tapping a marker or a row shows that task's panel, whose deal button
 * starts TaskDetailActivity.
 */
package cn.mr.venus.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import cn.mr.venus.AppRunner;
import cn.mr.venus.HostMap;
import cn.mr.venus.R;
import cn.mr.venus.nearbytask.NearbyTaskListActivity;
import cn.mr.venus.taskdetails.TaskDetailActivity;
import cn.mr.venus.widget.BottomTabView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The nearby tasks, on the 附近 tab and on the nearby list screen, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMap.class)
public class NearbyJobsTest {

    private AppRunner app;
    /**
     * The activity reached after login; the tabs and the task panel are read from it.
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

    private AMap map() {
        // Reads the map view from whichever screen is current, so it serves both the tab and the
        // list screen.
        return ((MapView) app.screen().findViewById(R.id.mv_antl_nearbytaskmap)).getMap();
    }

    /** The titles of the map's markers: the tasks', and none for the user's own position. */
    private List<String> markers() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : HostMap.markers(map())) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /** The rows the list shows, each as its texts. */
    private List<String> rows() {
        RecyclerView list = (RecyclerView) app.screen().findViewById(R.id.rv_antl_nearbytaskcontent);
        List<String> rows = new ArrayList<>();
        // Only children the recycler view has laid out are counted, so rows scrolled out of view
        // are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(AppRunner.texts(list.getChildAt(i)));
        }
        return rows;
    }

    /** Taps the list's row of that number. */
    private void tapRow(int row) {
        RecyclerView list = (RecyclerView) app.screen().findViewById(R.id.rv_antl_nearbytaskcontent);
        View child = list.getChildAt(row);
        // Touches the row's centre in the list's coordinates: a down, then an up 10 ms later, is
        // read as a tap.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theNearbyTabShowsMyOpenTasksNearbyAndAMarkerOpensItsTask() throws Exception {
        // The fix is set before the tab opens, so the distances are measured from it.
        app.fix(39.983, 116.316);
        // Clicks each tab item whose texts include 附近, searching the whole window from its decor
        // view.
        for (BottomTabView.TabItemView tab : AppRunner.all(home.getWindow().getDecorView(), BottomTabView.TabItemView.class)) {
            if (AppRunner.texts(tab).contains("附近")) {
                tab.performClick();
            }
        }
        // 140m is the nearest task's distance, so once it shows, the list has been filled.
        app.waitFor(app.shows("140m"));
        // Rows come nearest first; only the first three are compared.
        assertEquals(Arrays.asList("打印机维修 | 地址：北京市海淀区华联写字楼南座 | 140m | 处理",
                "水管漏水抢修 | 地址：北京市海淀区星河小区物业中心 | 280m | 处理",
                "空调不制冷维修 | 地址：北京市海淀区星河小区3号楼 | 850m | 处理"), rows().subList(0, 3));
        // Each task nearby has one marker (the farthest too, below the rows shown), and the user's position one.
        assertEquals(Arrays.asList(null, "T009", "T003", "T001", "T002"), markers());

        // Tapping T001's marker shows that task's panel, with a visit time of today at 10:00, in
        // place of the list, so 140m is no longer shown.
        HostMap.tap(map(), "T001");
        String shown = AppRunner.describe(home);
        assertTrue(shown, shown.contains("返回列表 | 空调不制冷维修 | 上门时间： | " + today() + " 10:00:00 | 要求完成时间： | "));
        assertTrue(shown, shown.contains("地址： | 北京市海淀区星河小区3号楼 | 联系人： | 陈经理 | 联系电话： | 13900001111 | 处理"));
        assertTrue(shown, !shown.contains("140m"));
        // The phone icon must start an ACTION_CALL intent to the panel's contact number.
        app.click(R.id.iv_antl_telephone);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900001111", call.getDataString());

        // The list button brings back the 附近任务 header and removes the panel's 返回列表.
        app.click(R.id.btn_antl_showlist);
        shown = AppRunner.describe(home);
        assertTrue(shown, shown.contains("附近任务 | 打印机维修") && !shown.contains("返回列表"));
        // Opening the panel again and tapping its deal button starts the task's detail screen,
        // which must show the task's description.
        HostMap.tap(map(), "T001");
        app.click(R.id.tv_antl_deal);
        assertEquals(TaskDetailActivity.class, app.next().getClass());
        app.waitFor(app.shows("3号楼1单元业主反映空调不制冷"));
    }

    @Test
    public void theNearbyListScreenStartedByItsIntentShowsThemAndARowOpensItsTask() throws Exception {
        // The list screen is started directly by its intent, and the fix is set after it opens.
        app.show(new Intent(home, NearbyTaskListActivity.class));
        app.fix(39.983, 116.316);
        app.waitFor(app.shows("140m"));
        // Row 1 is the 280m task, which is the row tapped below.
        assertEquals("水管漏水抢修 | 地址：北京市海淀区星河小区物业中心 | 280m | 处理", rows().get(1));
        assertEquals(Arrays.asList(null, "T009", "T003", "T001", "T002"), markers());

        tapRow(1);
        app.waitFor(app.shows("返回列表 | 水管漏水抢修"));
        app.click(R.id.tv_antl_deal);
        assertEquals(TaskDetailActivity.class, app.next().getClass());
        app.waitFor(app.shows("物业中心卫生间水管漏水"));
    }

    /**
     * Formats the device's current date to match the visit date the panel shows.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
