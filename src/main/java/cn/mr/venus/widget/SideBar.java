/*
 * Vertical letter index drawn straight onto the canvas: onDraw splits the height into one equal
 * slot per letter and paints the chosen letter blue and the rest grey. dispatchTouchEvent maps the
 * touch's y position to a slot; on each change of slot it notifies the listener and updates the
 * optional hint TextView. Lifting or cancelling the touch clears the choice and hides the hint.
 * choose holds the current slot (-1 for none) and is shared by both paths.
 */
package cn.mr.venus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 右侧字母索引栏. The letters share the height evenly; touching or sliding over one reports it
 * once and shows it in the hint TextView until the finger is lifted.
 */
public class SideBar extends View {

    private List<String> letters = new ArrayList<>(Arrays.asList("A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
            "X", "Y", "Z", "#"));
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textDialog) {
        this.mTextDialog = textDialog;
    }

    /**
     * Shows only the given letters, e.g. those that some contact starts with.
     */
    public void setIndexText(ArrayList<String> indexText) {
        // The list is used as given; an empty list makes the bar draw nothing and consume touches
        // without reporting.
        this.letters = indexText;
        // Reset so that an index from the old list cannot point at a different letter or past the
        // new list's end.
        choose = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        float singleHeight = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
            // The baseline sits a quarter slot above the slot's bottom. With height 540 and 27
            // letters, for example, each slot is 20 px, so the first letter is drawn at y 15.
            canvas.drawText(letters.get(i), getWidth() / 2f, singleHeight * (i + 1) - singleHeight / 4, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With no letters or no height there is no slot to map to; the event is still consumed.
        if (letters.isEmpty() || getHeight() == 0) {
            return true;
        }
        // y 250 on a 540 px bar with 27 letters gives 250 / 540 * 27 = 12.5, so index 12 (M). A
        // finger dragged above or below the bar is clamped to the first or last letter.
        int index = (int) (event.getY() / getHeight() * letters.size());
        index = Math.max(0, Math.min(letters.size() - 1, index));
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else if (index != choose) {
            // Only a new slot is reported, so sliding within one letter calls the listener once.
            choose = index;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(letters.get(index));
            }
            if (mTextDialog != null) {
                mTextDialog.setText(letters.get(index));
                mTextDialog.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
