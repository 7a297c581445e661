/*
 * Draws three layers each frame: the solid circle, then the state drawable if it is shown, then
 * the superclass's text on top. Each setter stores its value and calls invalidate, so a change
 * appears on the next draw. The setters can be called in any order.
 */
package cn.mr.venus.widget.supertextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text on a round background of one solid colour (the name badges). With setShowState(true) its
 * state drawable is drawn too: mode 5 fills the whole view, any other mode centres it.
 */
public class SuperTextView extends AppCompatTextView {

    public static final int DRAWABLE_MODE_FILL = 5;

    private final Paint solidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The colour value 0 turns the circle off, since onDraw draws it only for a non-zero colour.
     */
    private int solid = 0;
    private Drawable drawable;
    /**
     * Every value other than DRAWABLE_MODE_FILL centres the drawable, so the default 4 centres it.
     */
    private int stateDrawableMode = 4;
    private boolean showState = false;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSolid(int color) {
        this.solid = color;
        invalidate();
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    public void setStateDrawableMode(int mode) {
        this.stateDrawableMode = mode;
        invalidate();
    }

    public void setShowState(boolean showState) {
        this.showState = showState;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (solid != 0) {
            solidPaint.setColor(solid);
            // The circle fits the shorter side: a 100 by 60 view gets radius 30, centred at 50,
            // 30.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, solidPaint);
        }
        if (showState && drawable != null) {
            if (stateDrawableMode == DRAWABLE_MODE_FILL) {
                drawable.setBounds(0, 0, getWidth(), getHeight());
            } else {
                // A shape without a size of its own (intrinsic -1) takes the whole view.
                int w = drawable.getIntrinsicWidth() > 0 ? Math.min(drawable.getIntrinsicWidth(), getWidth()) : getWidth();
                // Intrinsic sizes are clamped to the view. For example, a 200 by 48 drawable in a
                // 100 by 60 view gets 100 by 48 and is placed at left 0, top 6.
                int h = drawable.getIntrinsicHeight() > 0 ? Math.min(drawable.getIntrinsicHeight(), getHeight()) : getHeight();
                int left = (getWidth() - w) / 2;
                int top = (getHeight() - h) / 2;
                drawable.setBounds(left, top, left + w, top + h);
            }
            drawable.draw(canvas);
        }
        // Called last so the text lies over both the circle and the state drawable.
        super.onDraw(canvas);
    }
}
