/*
 * Runs the map screens with HostMap and HostGeocoder, so the test decides where the camera goes
 * and which address line the geocoder gives. Each test logs in first; the helpers wait for markers
 * in view, pick a search kind and read the suggestion rows, tap a suggestion or a marker window's
 * button, and confirm to read the result. The tests cover the task form's address picker, the
 * people picker, the work-target picker, a user's position and the HTML address screen, in add and
 * view modes.
 */
package cn.mr.venus.amap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import cn.mr.venus.AppRunner;
import cn.mr.venus.HostGeocoder;
import cn.mr.venus.HostMap;
import cn.mr.venus.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The map screens that pick an address, people or work targets, and a user's position, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMap.class, HostGeocoder.class})
public class MapPickerJobsTest {

    private AppRunner app;
    private Activity home;

    @Before
    public void logIn() throws Exception {
        // The geocoder's answer is static and would carry over from an earlier test. With null,
        // every lookup returns no address until a test sets one.
        HostGeocoder.answer(null);
        app = new AppRunner();
        // home is the screen after login. It serves as the context for the intents below and holds
        // the ＋ menu.
        home = app.logInFromTheStart("13800000001", "123456");
    }

    @After
    public void stopApp() {
        app.stop();
    }

    // Every picker here uses map_target; the user position screen uses a different map view,
    // looked up in its own test.
    private static AMap map(Activity screen) {
        return ((MapView) screen.findViewById(R.id.map_target)).getMap();
    }

    /** The titles of the markers on the screen's map, once there are so many. */
    private List<String> markers(final Activity screen, final int count) throws Exception {
        // HostMap counts only markers that are not removed and lie between the screen corners
        // worked out from the camera. Markers load asynchronously, so the wait is for the exact
        // count.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map(screen).getMapScreenMarkers().size() == count;
            }
        });
        List<String> titles = new ArrayList<>();
        for (Marker marker : map(screen).getMapScreenMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    // Only markers in view are searched, so a marker off screen raises the AssertionError.
    private Marker marker(Activity screen, String title) {
        for (Marker marker : map(screen).getMapScreenMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** The user picks what to search for and types the text: the search bar's suggestions, once there are so many. */
    private List<String> suggest(Activity screen, int kind, String text, final int count) throws Exception {
        ((Spinner) screen.findViewById(R.id.spn_search_target_cond)).setSelection(kind);
        // Lets the new search kind take effect before the text is typed.
        app.settle();
        final SearchView search = (SearchView) screen.findViewById(R.id.search_target);
        // false only types the query; the suggestions come from the search bar's adapter.
        search.setQuery(text, false);
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the first suggestions arrive, hence the null check
                // before the count.
                return search.getSuggestionsAdapter() != null && search.getSuggestionsAdapter().getCount() == count;
            }
        });
        List<String> titles = new ArrayList<>();
        Cursor rows = search.getSuggestionsAdapter().getCursor();
        // Titles are read in cursor order, so the lists asserted below depend on the order the
        // backend gives.
        for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
            titles.add(rows.getString(rows.getColumnIndex("title")));
        }
        return titles;
    }

    /** The user taps that row of the search bar's suggestions. */
    private static void pickSuggestion(Activity screen, int row) {
        AutoCompleteTextView text = AppRunner.first(screen.findViewById(R.id.search_target), AutoCompleteTextView.class);
        // The click listener is called directly, with the row as both position and id and null for
        // the parent and view.
        text.getOnItemClickListener().onItemClick(null, null, row, row);
    }

    /** The user taps the marker: its window, as the screen draws it, with its button tapped. */
    private static void tapWindowButton(AMapFormCommonActivity screen, Marker marker, int button) {
        // The screen's own marker handler runs first. Then the window content that getInfoContents
        // builds for that marker has its button clicked, without any real info window being shown.
        screen.onMarkerClick(marker);
        screen.getInfoContents(marker).findViewById(button).performClick();
    }

    private String result(Activity screen) throws Exception {
        app.click(R.id.btn_aac_confirm);
        app.waitForClose();
        // The picker must close with result code 200, and its answer is read from context_result.
        assertEquals(200, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getStringExtra("context_result");
    }

    @Test
    public void theTaskFormsAddressPickerSearchesACustomersPlaceAndReturnsThePointPanned() throws Exception {
        // 发起任务 from the home ＋ menu, for a customer's place.
        ViewGroup menu = (ViewGroup) home.findViewById(R.id.suspended_add);
        // The menu's last child is clicked, then the child before it; the second click opens the
        // task form.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        menu.getChildAt(menu.getChildCount() - 2).performClick();
        Activity form = app.next();
        // The form is ready once 紧急程度 shows.
        app.waitFor(app.shows("紧急程度"));
        app.click(R.id.iv_arrow_down);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_customer)).performItemClick(null, 0, 0);
        app.click(R.id.tv_task_address);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 1, 0);

        app.click(R.id.iv_address);
        Activity picker = app.next();
        // Search kind 1 with "3号楼" must give exactly one suggestion.
        assertEquals(Arrays.asList("北京市海淀区星河小区3号楼"), suggest(picker, 1, "3号楼", 1));
        pickSuggestion(picker, 0);
        // The suggestion's camera move posts its settle to the main looper. Settling runs it now,
        // so it cannot arrive after the pan and overwrite it.
        app.settle();
        // Set before the pan, because pan calls the camera listener at once and the address lookup
        // follows from that.
        HostGeocoder.answer("北京市海淀区星河小区3号楼东侧");
        HostMap.pan(map(picker), 39.9902, 116.3205);
        app.waitFor(app.shows("北京市海淀区星河小区3号楼东侧"));
        app.click(R.id.btn_aac_confirm);
        // Hands the picker's result back to the form, which then shows the chosen address.
        app.returnResult(form);
        app.waitFor(app.shows("北京市海淀区星河小区3号楼东侧"));

        // Opened again, the picker marks the place chosen where it is.
        app.click(R.id.iv_address);
        picker = app.next();
        // The marker sits exactly where the pan left the camera.
        assertEquals(new LatLng(39.9902, 116.3205), marker(picker, "北京市海淀区星河小区3号楼东侧").getPosition());
    }

    @Test
    public void theCandidatePickerShowsTheUsersInViewFindsOneByNameAndReturnsThePickedOnes() throws Exception {
        // context_value lists the people already picked; U004 must stay first in the result.
        AMapFormCandidateActivity picker = (AMapFormCandidateActivity) app.show(new Intent(home, AMapFormCandidateActivity.class)
                .putExtra("context_value", "[{\"name\":\"赵磊\",\"data\":{\"dataId\":\"U004\"}}]"));
        // Panning here brings exactly one person into view, whose marker is titled U004.
        HostMap.pan(map(picker), 39.960, 116.350);
        assertEquals(Arrays.asList("U004"), markers(picker, 1));

        // Kind 1 looks people up by name.
        assertEquals(Arrays.asList("李娜"), suggest(picker, 1, "李", 1));
        pickSuggestion(picker, 0);
        // The map moves to her, and shows the people in view there.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Marker marker : map(picker).getMapScreenMarkers()) {
                    if ("U002".equals(marker.getSnippet())) {
                        return true;
                    }
                }
                return false;
            }
        });
        // The result keeps 赵磊 first, adds 李娜 after him, and gives both entries dataType "2".
        tapWindowButton(picker, marker(picker, "U002"), R.id.btn_lmpp_addperson);
        assertEquals("[{\"data\":{\"dataId\":\"U004\",\"dataType\":\"2\"},\"name\":\"赵磊\"},"
                + "{\"data\":{\"dataId\":\"U002\",\"dataType\":\"2\"},\"name\":\"李娜\"}]", result(picker));
    }

    @Test
    public void theTaskTargetPickerFindsTargetsByNameAndInViewAndReturnsThePickedOnes() throws Exception {
        AMapFormTaskTargetActivity picker = (AMapFormTaskTargetActivity) app.show(new Intent(home, AMapFormTaskTargetActivity.class)
                .putExtra("context_value", "[{\"targetId\":\"TT05\",\"targetName\":\"监控机房\"}]"));
        // Kind 2 looks work targets up by name; three targets match 配电.
        assertEquals(Arrays.asList("1号配电箱", "2号配电箱", "3号配电柜"), suggest(picker, 2, "配电", 3));
        ((SearchView) picker.findViewById(R.id.search_target)).setQuery("配电", true);
        app.settle();
        // After this pan only two of the three targets lie within the screen's bounds.
        HostMap.pan(map(picker), 39.9870, 116.3180);
        assertEquals(Arrays.asList("1号配电箱", "2号配电箱"), markers(picker, 2));
        // The result keeps the target passed in (TT05) first and appends TT02.
        tapWindowButton(picker, marker(picker, "2号配电箱"), R.id.btn_add_target);
        assertEquals("[{\"targetName\":\"监控机房\",\"targetId\":\"TT05\"},{\"targetName\":\"2号配电箱\",\"targetId\":\"TT02\"}]",
                result(picker));
    }

    @Test
    public void aUsersPositionIsOneMarkerWithItsTimeAndAddress() throws Exception {
        // context_value here is the user id whose position is shown.
        final Activity position = app.show(new Intent(home, AMapUserLocusActivity.class).putExtra("context_value", "U002"));
        final AMap map = ((MapView) position.findViewById(R.id.mv_base_common_mapView)).getMap();
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map.getMapScreenMarkers().size() == 1;
            }
        });
        Marker marker = map.getMapScreenMarkers().get(0);
        assertEquals("北京市海淀区星河小区物业中心", marker.getTitle());
        // The date part is today's date, formatted in the default time zone.
        assertEquals("定位时间: " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " 00:01:00",
                marker.getSnippet());
        assertEquals(new LatLng(39.9855, 116.3185), marker.getPosition());
    }

    private Intent htmlAddress(String pointInfo) {
        return new Intent(home, HtmLAddOrLookAddressActivity.class).putExtra("context_value", pointInfo);
    }

    @Test
    public void theHtmlAddressScreenShowsTheGivenPointAndAddsTheOneChosen() throws Exception {
        // Coordinates are given longitude first, so [116.320, 39.990] becomes LatLng(39.990,
        // 116.320). The hidden confirm button marks status 1 as view-only.
        Activity view = app.show(htmlAddress("{\"status\":1,\"type\":\"Point\",\"pointInfo\":[{\"address\":\"北京市海淀区星河小区3号楼\","
                + "\"baidu\":{\"type\":\"Point\",\"coordinates\":[116.320,39.990]}}]}"));
        assertEquals(new LatLng(39.990, 116.320), marker(view, "北京市海淀区星河小区3号楼").getPosition());
        assertEquals(View.GONE, view.findViewById(R.id.btn_aac_confirm).getVisibility());

        // Status 0 with a placeholder address opens the screen for adding an address.
        Activity add = app.show(htmlAddress("{\"status\":0,\"type\":\"Point\",\"pointInfo\":[{\"address\":\"请选择客户地址\"}]}"));
        // The screen's start-up camera moves run while the geocoder still returns nothing, so only
        // the pan below yields an address.
        app.settle();
        HostGeocoder.answer("北京市海淀区蓝天商场正门");
        HostMap.pan(map(add), 39.9755, 116.3005);
        app.waitFor(app.shows("北京市海淀区蓝天商场正门"));
        // The result repeats the panned point, longitude first.
        assertEquals("{\"address\":\"北京市海淀区蓝天商场正门\",\"baidu\":{\"type\":\"Point\",\"coordinates\":[116.3005,39.9755]}}",
                result(add));
    }

    @Test
    public void theHtmlAddressScreenWithoutAPointSaysSo() throws Exception {
        // An empty context_value is reported by a toast.
        app.show(htmlAddress(""));
        assertEquals("传过来的地址信息不能为空", ShadowToast.getTextOfLatestToast());
    }
}
