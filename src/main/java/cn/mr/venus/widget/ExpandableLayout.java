package cn.mr.venus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;

/**
 * A vertical layout topped by an expand handle. Each tap on the handle switches between open
 * and closed and tells the listener, which shows or hides the content.
 */
public class ExpandableLayout extends LinearLayout {

    private TextView mTvHandle;
    private boolean isOpen = false;
    private OnExpandListener mOnExpandListener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTvHandle = new TextView(context);
        mTvHandle.setGravity(Gravity.CENTER);
        mTvHandle.setPadding(0, 16, 0, 16);
        mTvHandle.setText(R.string.widget_expand_open);
        mTvHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isOpen = !isOpen;
                mTvHandle.setText(isOpen ? R.string.widget_expand_close : R.string.widget_expand_open);
                if (mOnExpandListener != null) {
                    if (isOpen) {
                        mOnExpandListener.open();
                    } else {
                        mOnExpandListener.closed();
                    }
                }
            }
        });
        addView(mTvHandle, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows or hides the handle only; the content below it stays as it is.
     */
    public void setExpandVisible(int visibility) {
        mTvHandle.setVisibility(visibility);
    }

    public void setOnExpandListener(OnExpandListener onExpandListener) {
        this.mOnExpandListener = onExpandListener;
    }

    public interface OnExpandListener {
        void open();

        void closed();
    }
}
