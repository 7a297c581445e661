/*
 * Checks how SideBar handles touch on a bar 300 px high that carries three index letters. The
 * touch helper sends events at chosen heights. The listener records each letter reported, and the
 * hint TextView is checked while the finger is down and again after it lifts.
 */
package cn.mr.venus.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The contacts' letter bar: the touched height picks the letter the list jumps to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SideBarTest {

    @Test
    public void reportsEachLetterOnceAndShowsItWhileTouched() {
        Application context = RuntimeEnvironment.getApplication();
        SideBar sideBar = new SideBar(context);
        TextView hint = new TextView(context);
        sideBar.setTextView(hint);
        sideBar.setIndexText(new ArrayList<>(Arrays.asList("#", "A", "C")));
        // A height of 300 px with three letters gives the bar its scale: the heights used below
        // fall on #, then on A, and then past the bottom edge.
        sideBar.layout(0, 0, 30, 300);
        final List<String> letters = new ArrayList<>();
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                letters.add(s);
            }
        });

        // DOWN at 10 and MOVE at 90 both fall on #, which is reported once; 150 and 180 both give
        // A, again reported once.
        touch(sideBar, MotionEvent.ACTION_DOWN, 10);
        touch(sideBar, MotionEvent.ACTION_MOVE, 90);
        touch(sideBar, MotionEvent.ACTION_MOVE, 150);
        touch(sideBar, MotionEvent.ACTION_MOVE, 180);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("A", hint.getText().toString());
        // A move below the bar's bottom edge still reports C, the last letter, and lifting the
        // finger hides the hint.
        touch(sideBar, MotionEvent.ACTION_MOVE, 420);
        touch(sideBar, MotionEvent.ACTION_UP, 420);

        assertEquals(Arrays.asList("#", "A", "C"), letters);
        assertEquals(View.INVISIBLE, hint.getVisibility());
    }

    /**
     * Builds an event at x 10 and the given y and dispatches it straight to the view.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }
}
