/*
 * Exercises the patrol screens with HostMap shadowing the map, so the lines and markers drawn can
 * be read back. task() posts to a patrol query endpoint as U001 and picks one task by id; the
 * JSON, or a DTO made from it, goes into the intent that opens PatrolLineActivity,
 * PatrolTargetActivity or PatrolTrackActivity. Fixes come from app.fix and reach the server when
 * upload() runs the timer service's send_gps command; statistics and drawn tracks are then checked
 * on a reopened screen. The finishing tests answer the confirmation dialogs in turn and check the
 * result intent and the task's status in the history list.
 */
package cn.mr.venus.patrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.mr.venus.AppRunner;
import cn.mr.venus.HostMap;
import cn.mr.venus.R;
import cn.mr.venus.patrol.dto.PatrolTaskDto;
import cn.mr.venus.service.TimerExecuteService;
import cn.mr.venus.utils.GsonUtils;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Line patrols and patrols one by one, their targets and tracks, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMap.class)
public class PatrolJobsTest {

    /**
     * Base path shared by every patrol list and statistics request; the endpoint name is appended
     * to it.
     */
    private static final String QUERY = "/patrol/task/mobilePatrolTaskQueryMgmt/";

    private AppRunner app;
    private Activity home;

    @Before
    public void logIn() throws Exception {
        app = new AppRunner();
        home = app.logInFromTheStart("13800000001", "123456");
    }

    @After
    public void stopApp() {
        app.stop();
    }

    /** The patrol task as the server lists it to the user, in the form the patrol screens take it. */
    private JsonObject task(String id, int patrolType, String query, int status) throws Exception {
        // patrolType and status filter the list: openLine asks the active endpoint for type 2 with
        // status 0, and the ended patrols are read from the history endpoint with status 3.
        JsonObject data = new JsonObject();
        data.addProperty("patrolType", patrolType);
        data.addProperty("status", status);
        for (JsonElement task : app.ask(QUERY + query, "U001", data).getAsJsonArray("data")) {
            if (id.equals(task.getAsJsonObject().get("id").getAsString())) {
                return task.getAsJsonObject();
            }
        }
        // A missing id fails the test at once and names the task.
        throw new AssertionError("no task " + id);
    }

    private JsonObject activeTask(String id, int patrolType) throws Exception {
        return task(id, patrolType, "queryActivePatrolTasks.do", 0);
    }

    private Activity openLine(String id) throws Exception {
        // The line screen takes the task as a JSON string under context_value.
        return app.show(new Intent(home, PatrolLineActivity.class).putExtra("context_value", activeTask(id, 2).toString()));
    }

    private Callable<Boolean> text(final Activity screen, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The whole text must match, so "3个" is compared exactly.
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        };
    }

    /** The app uploads the fixes it took. */
    private void upload() {
        // Runs send_gps once as the alarm would; each call builds and creates a new service.
        Robolectric.buildService(TimerExecuteService.class, new Intent("send_gps").putExtra("send_gps", true))
                .create().startCommand(0, 1);
    }

    private static List<LatLng> points(Activity screen, int mapId) {
        List<LatLng> points = new ArrayList<>();
        // Points of every polyline on that map are gathered into one list, line by line.
        for (Polyline line : HostMap.lines(((MapView) screen.findViewById(mapId)).getMap())) {
            points.addAll(line.getPoints());
        }
        return points;
    }

    @Test
    public void aLinePatrolStartsAndTheFixesTakenForItAreRecordedAndDrawnOnItsMap() throws Exception {
        Activity line = openLine("PT01");
        // A patrol that has not started: 3 targets unfinished and a 0% rate.
        app.waitFor(text(line, R.id.tv_patrol_target_unfinished, "3个"));
        assertEquals("0%", ((TextView) line.findViewById(R.id.tv_patrol_target_finishrate)).getText().toString());
        ((ViewGroup) line.findViewById(R.id.expand_layout)).getChildAt(0).performClick();
        // Tapping the expand layout's first child reveals the plan details, such as the planner
        // and the description.
        app.waitFor(app.shows("制定人 | 赵磊"));
        assertTrue(AppRunner.describe(line), AppRunner.describe(line).contains("计划描述 | 星河小区配电线路巡检"));

        final View footer = line.findViewById(R.id.ll_patrol_footer);
        // Starting swaps the footer's start button for finish; finish turning visible confirms
        // that the start went through.
        footer.findViewById(R.id.btn_start).performClick();
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return footer.findViewById(R.id.btn_finish).getVisibility() == View.VISIBLE;
            }
        });
        // These two fixes are the ones later drawn; they are taken only after the start has been
        // confirmed.
        app.fix(39.9894, 116.3194);
        app.fix(39.9851, 116.3181);
        // Each tick of the timer keeps the fix the device had, then asks for a new one.
        app.fix(39.9830, 116.3150);
        // The third fix serves only to make the second one kept; it is not among the points drawn
        // afterwards.
        upload();
        // The server's finishedAmount reaching 2 shows that the two uploaded fixes passed two of
        // the targets.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JsonObject task = new JsonObject();
                task.addProperty("patrolTaskId", "PT01");
                return app.ask(QUERY + "queryPatrolTaskStatistics.do", "U001", task)
                        .getAsJsonObject("data").get("finishedAmount").getAsInt() == 2;
            }
        });

        // Opened again: two of its three targets passed, and the way there drawn.
        line = openLine("PT01");
        app.waitFor(text(line, R.id.tv_patrol_target_finished, "2个"));
        // 2 of 3 targets: 2 / 3 ≈ 66.7%, shown as 67%.
        assertEquals("67%", ((TextView) line.findViewById(R.id.tv_patrol_target_finishrate)).getText().toString());
        // The map shows exactly the two uploaded fixes, in the order they were taken.
        assertEquals(Arrays.asList(new LatLng(39.9894, 116.3194), new LatLng(39.9851, 116.3181)), points(line, R.id.mv_patrol_amap));
    }

    /** The dialog the screen shows with that message; it waits for it. */
    private AlertDialog dialog(final String message) throws Exception {
        // Matches the latest dialog on type, showing state and exact message, so an earlier dialog
        // that is still recorded is not mistaken for this one.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog shown = ShadowDialog.getLatestDialog();
                return shown instanceof AlertDialog && shown.isShowing()
                        && message.equals(((TextView) shown.findViewById(android.R.id.message)).getText().toString());
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void finish(Activity line) {
        // The finish button is looked up inside the footer, where the start test also found it.
        line.findViewById(R.id.ll_patrol_footer).findViewById(R.id.btn_finish).performClick();
    }

    @Test
    public void finishingALinePatrolChecksThePlaceAndReturnsItsResult() throws Exception {
        Activity line = openLine("PT02");
        // A fix inside the patrol's area, so only the unfinished-targets question follows.
        app.fix(39.9851, 116.3181);
        finish(line);
        // Two targets are still unpatrolled, so finishing asks for confirmation first.
        dialog("您还有2个工作目标未巡检, 是否提交?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitForClose();
        // Result code 200 together with the context_result string is what the caller receives.
        assertEquals(200, shadowOf(line).getResultCode());
        assertEquals("goUndoRouteDetailMessageSuccess", shadowOf(line).getResultIntent().getStringExtra("context_result"));
        // Status 3 in the history list shows that the server recorded the patrol as finished.
        assertEquals("3", task("PT02", 2, "queryHistoryPatrolTasks.do", 3).get("status").getAsString());
    }

    @Test
    public void aLinePatrolFinishedOutsideItsAreaIsFinishedOnlyOnceTheUserConfirms() throws Exception {
        Activity line = openLine("PT02");
        // This fix is outside the patrol's area, so a second question about the place follows the
        // first.
        app.fix(39.9600, 116.3500);
        finish(line);
        dialog("您还有2个工作目标未巡检, 是否提交?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only once both questions are answered yes does the screen close and the task end.
        dialog("您不在巡检地理范围内，是否继续处理该巡检？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitForClose();
        assertEquals("3", task("PT02", 2, "queryHistoryPatrolTasks.do", 3).get("status").getAsString());
    }

    @Test
    public void aLinePatrolWithAHandlingFormHasItsTab() throws Exception {
        Activity line = openLine("PT03");
        // PT03 has a handling form, so its tabs are visible and the second tab reads 处理信息.
        TabLayout tabs = (TabLayout) line.findViewById(R.id.sliding_tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("处理信息", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        app.settle();
        // PT01 has no form, and its tabs are hidden.
        assertEquals(View.GONE, openLine("PT01").findViewById(R.id.sliding_tabs).getVisibility());
    }

    @Test
    public void aFixWithoutALatitudeIsNotRecordedForThePatrol() throws Exception {
        openLine("PT02");
        app.fix(39.9851, 116.3181);
        app.fix(0, 116.3181);
        app.fix(39.9852, 116.3182);
        app.settle();
        // Of the three fixes, only the first is drawn; the one with latitude 0 is not recorded.
        assertEquals(Arrays.asList(new LatLng(39.9851, 116.3181)), points(openLine("PT02"), R.id.mv_patrol_amap));
    }

    @Test
    public void oneByOneTheTargetsScreenListsAndSearchesTheTasksAndATargetStartsItsPatrol() throws Exception {
        // With no task in the intent, the screen lists the one-by-one targets.
        Activity targets = app.show(new Intent(home, PatrolTargetActivity.class));
        assertEquals(Arrays.asList("1号配电箱", "2号配电箱"), app.titles(R.id.lv_target_list, 2));
        ((SearchView) targets.findViewById(R.id.search_target)).setQuery("2号", true);
        // Submitting 2号 narrows the two targets to the one that matches.
        assertEquals(Arrays.asList("2号配电箱"), app.titles(R.id.lv_target_list, 1));

        // Its row shows it on the map; a tap on its window opens it.
        app.list(R.id.lv_target_list).performItemClick(null, 0, 0);
        // Clicking the row puts its marker on the map; the first marker on screen is taken as that
        // marker.
        Marker marker = ((MapView) targets.findViewById(R.id.map_target)).getMap().getMapScreenMarkers().get(0);
        ((PatrolTargetActivity) targets).onInfoWindowClick(marker);
        // The info-window click opens PatrolEachActivity for the target's task.
        Activity each = app.next();
        assertEquals(PatrolEachActivity.class, each.getClass());
        app.waitFor(app.shows("计划描述 | 设备逐个巡检"));
        app.click(R.id.btn_start);
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The start button hides once the start has gone through, and only then is the
                // server asked.
                return each.findViewById(R.id.btn_start).getVisibility() == View.GONE;
            }
        });
        // The server's active list then reports PT12 with status 2.
        assertEquals("2", activeTask("PT12", 1).get("status").getAsString());
    }

    @Test
    public void anEndedPatrolShowsItsTargetAndTheCyclesFinishRate() throws Exception {
        // The ended task is read as JSON and turned into a PatrolTaskDto with the app's Gson,
        // because this screen takes the DTO under patrol_task.
        PatrolTaskDto ended = GsonUtils.getGson().fromJson(task("PT13", 1, "queryHistoryPatrolTasks.do", 3), PatrolTaskDto.class);
        Activity targets = app.show(new Intent(home, PatrolTargetActivity.class).putExtra("patrol_task", ended));
        assertEquals(Arrays.asList("消防水泵房"), app.titles(R.id.lv_target_list, 1));
        // The finish rate of the current cycle is shown for PT13's single target.
        assertEquals("当前周期完成率：25%", ((TextView) targets.findViewById(R.id.tv_patrol_finish_rate)).getText().toString());
    }

    @Test
    public void aPatrolsTrackShowsTheWayOfItsDayAndItsTargets() throws Exception {
        Intent intent = new Intent(home, PatrolTrackActivity.class)
                .putExtra("context_value", task("PT04", 2, "queryHistoryPatrolTasks.do", 3).toString());
        // The track screen takes the ended task as a JSON string under context_value.
        final Activity track = app.show(intent);
        assertEquals(Arrays.asList("3号配电柜", "消防水泵房", "监控机房"), app.titles(R.id.lv_target_list, 3));
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check passes once the map's lines hold 5 points in total.
                return points(track, R.id.map_line).size() == 5;
            }
        });
        // Only those not patrolled yet.
        ((CompoundButton) track.findViewById(R.id.cb_patrol_target_completed)).setChecked(false);
        // Unticking the completed box leaves only the target that has not been patrolled yet.
        assertEquals(Arrays.asList("监控机房"), app.titles(R.id.lv_target_list, 1));
    }
}
