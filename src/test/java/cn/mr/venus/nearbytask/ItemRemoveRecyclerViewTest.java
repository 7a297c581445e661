/*
 * Builds an ItemRemoveRecyclerView by hand with three fixed-size rows, lays it out at 480×800 and
 * sends it raw touch events. Each listener callback is recorded into events. A still tap should
 * report the row under the finger. A drag to the left should scroll row 0 by exactly the width of
 * its delete view, and a tap on that view should report a delete and close the row again.
 */
package cn.mr.venus.nearbytask;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Nearby tasks: a tap opens the row's task; a row slid left offers its delete button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItemRemoveRecyclerViewTest {

    /**
     * Callbacks in arrival order; the whole list is compared once at the end.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void tapOpensTheRowAndSlidingLeftShowsItsDeleteButton() {
        final Application context = RuntimeEnvironment.getApplication();
        ItemRemoveRecyclerView list = new ItemRemoveRecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LinearLayout row = new LinearLayout(context);
                // Each row is a 480-wide text followed by a 120-wide view with id tv_intl_delete,
                // so the row is 600 wide in a 480 list and the delete view starts off screen.
                row.addView(new TextView(context), new LinearLayout.LayoutParams(480, 100));
                TextView delete = new TextView(context);
                delete.setId(R.id.tv_intl_delete);
                row.addView(delete, new LinearLayout.LayoutParams(120, 100));
                row.setLayoutParams(new RecyclerView.LayoutParams(480, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Three rows, each 100 px high, stacked from the top: y 0–99 is row 0 and y
                // 100–199 is row 1.
                return 3;
            }
        });
        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                events.add("open " + position);
            }

            @Override
            public void onDeleteClick(int position) {
                events.add("delete " + position);
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // A down and an up at y 150 with no movement is a tap on row 1, giving "open 1".
        touch(list, MotionEvent.ACTION_DOWN, 200, 150);
        touch(list, MotionEvent.ACTION_UP, 200, 150);

        // Starting at x 400 on row 0, the finger moves 150 px left; the row's scroll ends at 120,
        // the full delete width, not at 150.
        touch(list, MotionEvent.ACTION_DOWN, 400, 50);
        touch(list, MotionEvent.ACTION_MOVE, 350, 50);
        touch(list, MotionEvent.ACTION_MOVE, 250, 50);
        touch(list, MotionEvent.ACTION_UP, 250, 50);
        assertEquals(120, list.getChildAt(0).getScrollX());
        // With the row scrolled by 120, the delete view is on screen from x 360 to 480, so x 420
        // falls on it.
        touch(list, MotionEvent.ACTION_DOWN, 420, 50);
        touch(list, MotionEvent.ACTION_UP, 420, 50);

        assertEquals("[open 1, delete 0]", events.toString());
        // Once the delete has been reported, row 0 is scrolled back to 0.
        assertEquals(0, list.getChildAt(0).getScrollX());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each call obtains a fresh event with meta state 0, whose down time and event time are
        // both now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
