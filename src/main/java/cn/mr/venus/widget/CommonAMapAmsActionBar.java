/*
 * Action bar view that inflates its layout into itself and routes the clicks of both its buttons
 * through one OnClickListener, which passes the clicked view's id on to an optional listener. The
 * listener tells the buttons apart by comparing that id with R.id.btn_title_left and
 * R.id.btn_title_right. The setters change the title text and size, the bar background and the
 * right button's visibility.
 */
package cn.mr.venus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;

/**
 * Title bar of the map screens: a back button (btn_title_left), the title and a right menu
 * button (btn_title_right). A click on either button reports the button's id.
 */
public class CommonAMapAmsActionBar extends LinearLayout implements View.OnClickListener {

    private View mHeader;
    private TextView mTvTitle;
    private View mBtnRight;
    private OnActionMenuClickedListener mListener;

    public CommonAMapAmsActionBar(Context context) {
        this(context, null);
    }

    public CommonAMapAmsActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, inflate returns the root, which is this bar itself, so mHeader
        // is the whole bar whose background setHeaderBackground changes.
        mHeader = LayoutInflater.from(context).inflate(R.layout.layout_common_amap_action_bar, this, true);
        mTvTitle = (TextView) findViewById(R.id.tv_amap_action_bar_title);
        mBtnRight = findViewById(R.id.btn_title_right);
        findViewById(R.id.btn_title_left).setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * The size is in pixels, as Resources.getDimension gives it.
     */
    public void setTitleSize(float size) {
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setHeaderBackground(int colorRes) {
        // Takes the resource id of a drawable or colour, not a colour value.
        mHeader.setBackgroundResource(colorRes);
    }

    public void setRightMenuVisible(int visibility) {
        // Expects View.VISIBLE, INVISIBLE or GONE.
        mBtnRight.setVisibility(visibility);
    }

    public void setOnActionMenuClickedListener(OnActionMenuClickedListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks made before a listener is set are ignored.
        if (mListener != null) {
            mListener.eventOccured(v.getId());
        }
    }

    public interface OnActionMenuClickedListener {
        void eventOccured(int viewId);
    }
}
