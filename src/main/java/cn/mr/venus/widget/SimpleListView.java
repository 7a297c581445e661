/*
 * Adapter-backed vertical list that creates one child per adapter item while measuring, stacks
 * them top to bottom in layout, and paints a divider in each gap before the children draw.
 * setAdapter clears the children and requests layout, so the next onMeasure rebuilds them from the
 * adapter. onLayout places each existing child by its measured size plus dividerHeight, and
 * dispatchDraw walks the same heights to place the dividers. The divider setters only request a
 * new layout pass.
 */
package cn.mr.venus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class SimpleListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private Drawable divider;
    private int dividerHeight;
    private boolean clipDivider;

    public SimpleListView(Context context) {
        this(context, null);
    }

    public SimpleListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SimpleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Drawable getDivider() {
        return divider;
    }

    /**
     * A non-null drawable resets dividerHeight to its intrinsic height, overwriting any earlier
     * setDividerHeight value, so call setDividerHeight afterwards to override it; null zeroes the
     * height and turns clipping off.
     */
    public void setDivider(Drawable divider) {
        if (divider != null) {
            dividerHeight = divider.getIntrinsicHeight();
        } else {
            dividerHeight = 0;
            clipDivider = false;
        }
        this.divider = divider;
        requestLayout();
    }

    public int getDividerHeight() {
        return dividerHeight;
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;

        // Dropping the old children lets onMeasure rebuild them, since it attaches a view only at
        // positions where getChildAt returns null.
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // No selection is tracked; the list itself is reported as the selected view.
        return this;
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException("SimpleListView.setSelection(int) is not supported");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        int count = adapter == null ? 0 : adapter.getCount();
        // Items are created and measured only when at least one dimension is not EXACTLY; with
        // both exact, the spec sizes are used directly.
        if (count > 0 && (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY)) {
            int itemWidth = 0;
            int itemHeight = 0;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                // The existing child at this index is offered for reuse; only when there is none
                // yet is the returned view attached, at the same index.
                View item = adapter.getView(i, child, this);
                if (child == null) {
                    ViewGroup.LayoutParams params = item.getLayoutParams();
                    if (params == null) {
                        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        item.setLayoutParams(params);
                    }

                    addViewInLayout(item, i, params);
                }

                if (item.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    measureChildWithMargins(item, widthMeasureSpec, 0, heightMeasureSpec, 0);
                } else { 
                    measureChild(item, widthMeasureSpec, heightMeasureSpec);
                }

                itemWidth = Math.max(itemWidth, item.getMeasuredWidth());
                itemHeight += item.getMeasuredHeight();
            }

            width = itemWidth;
            // Example: item heights 40, 50 and 30 with dividerHeight 2 give 120 + 2 * 2 = 124
            // before padding; the width is that of the widest item.
            height = itemHeight + (count - 1) * dividerHeight;
        }

        if (widthMode != MeasureSpec.EXACTLY) {
            width += getPaddingLeft() + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                // AT_MOST caps the padded content size, while UNSPECIFIED keeps it as computed.
                width = Math.min(widthSize, width);
            }
        } else {
            width = widthSize;
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            height += getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(heightSize, height);
            }
        } else {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }

        positionItems();
        invalidate();
    }

    private void positionItems() {
        int top = getPaddingTop();
        int left = getPaddingLeft();

        // Children go from the top padding down, each followed by a dividerHeight gap, matching
        // the space onMeasure reserved.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            child.layout(left, top, left + width, top + height);
            top += height + dividerHeight;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Dividers are painted before super.dispatchDraw, so the children draw over them.
        boolean drawDividers = dividerHeight > 0 && divider != null;
        if (drawDividers) {
            int top = 0;
            int left = getPaddingLeft();
            int right = getWidth() - getPaddingRight();

            Rect bounds = new Rect(left, top, right, top);
            int count = getChildCount();
            // One divider per gap, count - 1 in total; bounds.bottom carries the previous
            // divider's end. With heights 40 and 50 and dividerHeight 2, the first divider spans
            // 40 to 42 and the second 92 to 94.
            for (int i = 0; i < count - 1; i++) {
                View child = getChildAt(i);

                bounds.top = bounds.bottom + child.getMeasuredHeight();
                bounds.bottom = bounds.top + dividerHeight;

                drawDivider(canvas, bounds);
            }
        }

        super.dispatchDraw(canvas);
    }

    private void drawDivider(Canvas canvas, Rect bounds) {
        // Without clipping the drawable is stretched to the gap; with clipping it keeps its own
        // bounds and only the part inside the gap is painted, between save and restore.
        if (!clipDivider) {
            divider.setBounds(bounds);
        } else {
            canvas.save();
            canvas.clipRect(bounds);
        }
        divider.draw(canvas);
        if (clipDivider) {
            canvas.restore();
        }
    }
}
