/*
 * Vertical wheel that rebuilds its child views around currentItem from the adapter whenever the
 * adapter, the visible count or the current item is set, padding past either end with empty items.
 * Drags become whole-item steps through setCurrentItem, which clamps, notifies listeners and
 * rebuilds. dispatchDraw then frames the middle row with two lines.
 */
package cn.mr.venus.widget.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮. Shows the visible items around the current one, the current item in the middle between
 * two lines. Dragging by one item's height moves the current item by one; every change of the
 * current item is told to the changing listeners.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    /**
     * Rows run from currentItem - count/2 to currentItem + count/2, so an odd count is centred; an
     * even 4 still builds 5 rows.
     */
    private int visibleItems = 5;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint linePaint = new Paint();
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        rebuildItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Indexes outside the adapter's items are moved to the nearest end.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Clamped to the valid range: with 24 items, 30 becomes 23 and -3 becomes 0.
        index = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        // Runs even when the index did not change, so repeating the same value still refreshes the
        // rows.
        rebuildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void rebuildItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int half = visibleItems / 2;
        // With 5 visible and currentItem 0, i runs from -2 to 2; the two negative slots become
        // empty items, keeping item 0 in the middle row.
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View item = i >= 0 && i < viewAdapter.getItemsCount()
                    ? viewAdapter.getItem(i, null, this) : viewAdapter.getEmptyItem(null, this);
            if (i != currentItem) {
                item.setAlpha(0.5f);
            }
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    private float itemHeight() {
        // Height per row: 500 px over 5 rows is 100. It is never below 1, so the drag division
        // cannot divide by zero.
        return getChildCount() == 0 ? 1 : Math.max(1f, (float) getHeight() / getChildCount());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each full item height dragged moves one item; a drag downwards shows earlier items.
                int steps = (int) ((lastY - event.getY()) / itemHeight());
                if (steps != 0) {
                    // Only whole steps are consumed. With lastY 300, the finger at 80 and 100 px
                    // rows, steps is 2 and lastY becomes 100, leaving the remaining 20 px for
                    // later moves.
                    lastY -= steps * itemHeight();
                    setCurrentItem(currentItem + steps);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() > 0) {
            // The number of rows before the middle one times the row height; 5 rows of 100 px put
            // the lines at 200 and 300.
            float top = itemHeight() * (getChildCount() / 2);
            canvas.drawLine(0, top, getWidth(), top, linePaint);
            canvas.drawLine(0, top + itemHeight(), getWidth(), top + itemHeight(), linePaint);
        }
    }
}
