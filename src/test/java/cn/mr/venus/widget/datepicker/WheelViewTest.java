/*
 * Checks how WheelView handles a drag, using a NumericWheelAdapter with values 0 to 5 and a wheel
 * laid out in a 100x500 box. A DOWN followed by MOVEs is sent through the touch helper. The test
 * then reads the current item, the text of one row and the changes the listener recorded.
 */
package cn.mr.venus.widget.datepicker;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The time picker's minute wheel: items count tens of minutes with the unit after them, and a
 * drag moves the chosen item, telling the listener, up to the last item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {

    @Test
    public void dragMovesTheCurrentItemWithinTheItems() {
        Application context = RuntimeEnvironment.getApplication();
        NumericWheelAdapter minutes = new NumericWheelAdapter(context, 0, 5);
        // With this text type, each row shows its value with the unit after it, as the 30分 row
        // checked below.
        minutes.setTextType("0分");
        WheelView wheel = new WheelView(context);
        // Gives the wheel a parent, as it has in a real layout.
        new FrameLayout(context).addView(wheel);
        wheel.setViewAdapter(minutes);
        final List<String> changes = new ArrayList<>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });
        // The exact 100x500 measure and layout fix the row height that the drag distances below
        // depend on.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 100, 500);

        // Five visible rows of 100 px: dragging up 250 px moves two items on.
        touch(wheel, MotionEvent.ACTION_DOWN, 400);
        // A move from 400 to 150 is a 250 px drag, two and a half rows of 100 px, which lands on
        // item 2.
        touch(wheel, MotionEvent.ACTION_MOVE, 150);
        assertEquals(2, wheel.getCurrentItem());
        assertEquals("30分", ((TextView) wheel.getChildAt(3)).getText().toString());

        // A drag far past the end stops at the last item, 5. The listener saw one change per move:
        // 0 to 2, then 2 to 5.
        touch(wheel, MotionEvent.ACTION_MOVE, -900);
        assertEquals(5, wheel.getCurrentItem());
        assertEquals("[0>2, 2>5]", changes.toString());
    }

    /**
     * Dispatches an event at x 50, the middle of the 100 px-wide wheel.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
    }
}
