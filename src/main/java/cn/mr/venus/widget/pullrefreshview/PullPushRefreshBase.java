/*
 * Stacks three children vertically: a header label, the wrapped view with weight 1, and a footer
 * label. Both labels start at zero height. onInterceptTouchEvent records where a gesture starts
 * and, on each move, asks pullDirection whether a pull has begun. Once it has, it takes the
 * gesture, and onTouchEvent sizes the header or footer to half the drag distance. Letting go past
 * refreshHeight sets isRefreshing, stores currentMode and calls the listener. Every touch is then
 * passed through untouched until onRefreshComplete collapses the labels. Subclasses supply the
 * wrapped view and the two edge checks.
 */
package cn.mr.venus.widget.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrolling view (getRefreshableView) with a pull-down header and a pull-up footer.
 * Pulling the view past its top (mode 1, refresh) or past its end (mode 2, load more) far enough
 * and letting go calls the listener, which reads getCurrentMode and ends with onRefreshComplete.
 * Children declared inside it in a layout go into the refreshable view.
 */
public abstract class PullPushRefreshBase<T extends View> extends LinearLayout {

    /**
     * Value of pullMode and currentMode. 0 stands for no pull.
     */
    public static final int MODE_PULL_DOWN_TO_REFRESH = 1;
    public static final int MODE_PULL_UP_TO_REFRESH = 2;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int touchSlop;
    /**
     * 60 dp in pixels, e.g. 180 px at density 3. It is both the release threshold and the height a
     * label keeps while refreshing.
     */
    private final int refreshHeight;
    private boolean pullDownEnabled = true;
    private boolean pullUpEnabled = true;
    /**
     * False while the constructor adds its own three children, so they go into this LinearLayout.
     * After that, children such as those inflated from a layout are sent into the wrapped view.
     */
    private boolean isBuilt;
    private boolean isRefreshing;
    private int currentMode;
    /**
     * Direction of the gesture in progress, reset at each ACTION_DOWN. currentMode keeps the last
     * completed pull.
     */
    private int pullMode;
    private float startY;
    private OnRefreshListener mOnRefreshListener;

    public PullPushRefreshBase(Context context) {
        this(context, null);
    }

    public PullPushRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = createLabel(context);
        mFooter = createLabel(context);
        // Called from this constructor, so a subclass implementation runs before the subclass's
        // own fields are initialised and must not depend on them.
        mRefreshableView = createRefreshableView(context);
        // Zero height hides a label until a pull resizes it.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        isBuilt = true;
    }

    private TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // When forwarded, the requested index is dropped and the child is appended to the wrapped
        // view.
        if (isBuilt && mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * 1 after a pull down (refresh), 2 after a pull up (load more).
     */
    public int getCurrentMode() {
        return currentMode;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.mOnRefreshListener = onRefreshListener;
    }

    protected void setPullEnabled(boolean down, boolean up) {
        this.pullDownEnabled = down;
        this.pullUpEnabled = up;
    }

    /**
     * The listener must call this when its work ends. Until then isRefreshing stays true and every
     * pull gesture is ignored.
     */
    public void onRefreshComplete() {
        isRefreshing = false;
        setLabelHeight(mHeader, 0);
        setLabelHeight(mFooter, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, touches are never intercepted, so the wrapped view scrolls normally.
        if (isRefreshing) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            pullMode = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            pullMode = pullDirection(ev.getY() - startY);
        }
        // Once a direction is set, returning true takes the rest of the gesture from the wrapped
        // view, which then receives ACTION_CANCEL.
        return pullMode != 0;
    }

    /**
     * Which pull a drag of dy starts: 1 down from the top, 2 up from the end, 0 none.
     */
    private int pullDirection(float dy) {
        // A positive dy means the finger moved down. A drag has to pass the system touch slop
        // before it counts as a pull, and only in a direction that is enabled and whose edge is
        // reached.
        if (dy > touchSlop && pullDownEnabled && isReadyForPullDown()) {
            return MODE_PULL_DOWN_TO_REFRESH;
        }
        if (-dy > touchSlop && pullUpEnabled && isReadyForPullUp()) {
            return MODE_PULL_UP_TO_REFRESH;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isRefreshing) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Reached when the wrapped view does not take the touch, e.g. an empty list.
            startY = event.getY();
            pullMode = 0;
            // Returning true on DOWN keeps the following MOVE and UP events coming here.
            return true;
        }
        // When the gesture came through interception, the direction is already set. Otherwise it
        // is decided here from the first move past the slop.
        if (pullMode == 0) {
            pullMode = pullDirection(event.getY() - startY);
            if (pullMode == 0) {
                return true;
            }
        }
        boolean down = pullMode == MODE_PULL_DOWN_TO_REFRESH;
        TextView label = down ? mHeader : mFooter;
        // Half the drag distance, never below 0. For example, a pull down from y 100 to y 500
        // gives 200, and moving back above the start gives 0. At density 3 a release needs a drag
        // of at least 360 px.
        int pulled = (int) Math.max(0, (down ? event.getY() - startY : startY - event.getY()) / 2);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setLabelHeight(label, pulled);
                if (pulled >= refreshHeight) {
                    label.setText(down ? "松开刷新" : "松开加载");
                } else {
                    label.setText(down ? "下拉刷新" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pulled >= refreshHeight) {
                    // Set before the listener runs, so a listener that finishes at once by calling
                    // onRefreshComplete leaves the view idle. Without a listener the view stays
                    // refreshing.
                    isRefreshing = true;
                    currentMode = pullMode;
                    setLabelHeight(label, refreshHeight);
                    label.setText(down ? "正在刷新..." : "正在加载...");
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh();
                    }
                } else {
                    setLabelHeight(label, 0);
                }
                pullMode = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture collapses the label without refreshing.
                setLabelHeight(label, 0);
                pullMode = 0;
                return true;
            default:
                return true;
        }
    }

    /**
     * Edits the label's existing LayoutParams and reapplies them, which triggers a new layout.
     */
    private void setLabelHeight(TextView label, int height) {
        ViewGroup.LayoutParams params = label.getLayoutParams();
        params.height = height;
        label.setLayoutParams(params);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
