/*
 * Drives PullPushListView with complete drag gestures on a 480x800 layout and counts onRefresh
 * calls in refreshes. The sequence depends on state: a refresh leaves the view refreshing until
 * onRefreshComplete is called, and getCurrentMode reports which direction triggered the last one.
 */
package cn.mr.venus.widget.pullrefreshview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The task and attendance lists refresh on a pull down (mode 1) and load the next page on a
 * pull up (mode 2); a short pull does neither.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullPushListViewTest {

    /**
     * Raised by the listener; it is a field because an anonymous class cannot change a local
     * variable.
     */
    private int refreshes;

    @Test
    public void pullDownRefreshesAndPullUpLoadsMore() {
        PullPushListView listView = new PullPushListView(RuntimeEnvironment.getApplication());
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);
        listView.setOnRefreshListener(new PullPushRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }
        });

        // A 30 px pull down is too short to trigger anything.
        drag(listView, 100, 130);
        assertEquals(0, refreshes);

        // A 500 px pull down refreshes, in mode 1.
        drag(listView, 100, 600);
        assertEquals(1, refreshes);
        assertEquals(1, listView.getCurrentMode());

        // While refreshing no new pull starts; onRefreshComplete ends it.
        drag(listView, 100, 600);
        assertEquals(1, refreshes);
        listView.onRefreshComplete();

        // A 600 px pull up on the list, which has no items, loads more, in mode 2.
        drag(listView, 700, 100);
        assertEquals(2, refreshes);
        assertEquals(2, listView.getCurrentMode());
    }

    /**
     * Sends DOWN, then five MOVEs at even steps 10 ms apart, then UP at the end point. For
     * example, from 100 to 600 the moves fall at 200, 300, 400, 500 and 600.
     */
    private static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            float y = fromY + (toY - fromY) * i / 5;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
