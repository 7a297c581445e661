/*
 * Image view that draws a state overlay on top of its image. onDraw lets the image draw first.
 * Unless the state is none, it then covers the whole view with a half-transparent black rectangle
 * and centres a status text, white while uploading and red on error. The three public calls only
 * set the state and request a redraw.
 */
package cn.mr.venus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image of an attachment being uploaded: while uploading it is dimmed with "上传中", after a
 * failed upload it is dimmed with "上传失败", and closeProgress shows it plain again.
 */
public class ProgressImageView extends AppCompatImageView {

    private static final int STATE_NONE = 0;
    private static final int STATE_UPLOADING = 1;
    private static final int STATE_ERROR = 2;

    private int state = STATE_NONE;
    private final Paint maskPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 128 of 255 gives roughly half-transparent black.
        maskPaint.setColor(Color.argb(128, 0, 0, 0));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 12sp in pixels, following the user's font scale, e.g. 36 px at scaledDensity 3.0.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void startProgress() {
        setState(STATE_UPLOADING);
    }

    public void uploadError() {
        setState(STATE_ERROR);
    }

    public void closeProgress() {
        setState(STATE_NONE);
    }

    private void setState(int state) {
        this.state = state;
        // postInvalidate works from any thread, so the state can be changed off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == STATE_NONE) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        textPaint.setColor(state == STATE_ERROR ? Color.RED : Color.WHITE);
        // The baseline is moved down by half the text size so the text sits roughly in the
        // vertical middle.
        canvas.drawText(state == STATE_ERROR ? "上传失败" : "上传中", getWidth() / 2f,
                getHeight() / 2f + textPaint.getTextSize() / 2, textPaint);
    }
}
