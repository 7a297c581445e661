/*
 * Turns a ListView into a list that asks for more data when the user stops scrolling at the last
 * row. The view installs its own scroll listener, which first forwards every event to any listener
 * the caller set and then records whether the last row is visible. When scrolling goes idle at the
 * bottom, it adds a footer view and fires the load-more callback. mIsLoading blocks repeat
 * requests until onFinishLoading clears it, and mIsPageFinished stops further requests for good.
 */
package cn.mr.venus.widget.loadmoreview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.mr.venus.R;
import cn.mr.venus.adapter.PulmBaseAdapter;

import java.util.List;

public class PulmListView extends ListView {

    private View mLoadMoreView;
    private OnPullUpLoadMoreListener mOnPullUpLoadMoreListener;
    /**
     * Set when a load-more request fires and cleared in onFinishLoading, so at most one request is
     * in flight.
     */
    private boolean mIsLoading;
    private boolean mIsPageFinished;
    private AbsListView.OnScrollListener mUserOnScrollListener;
    /**
     * Updated on every onScroll; read when scrolling becomes idle.
     */
    private boolean isBottom;

    public PulmListView(Context context) {
        this(context, null);
    }

    public PulmListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PulmListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mIsLoading = false;
        mIsPageFinished = false;
        isBottom = false;
        mLoadMoreView = new LoadMoreView(getContext());
        // Calls super directly because the overridden setOnScrollListener only stores the caller's
        // listener and would never install this one.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (mUserOnScrollListener != null) {
                    mUserOnScrollListener.onScrollStateChanged(absListView, scrollState);
                }
                // Triggers only when all of these hold: scrolling has stopped, no load is running,
                // more pages remain, and the last row was visible. Without a listener nothing
                // changes, so mIsLoading is not left stuck at true.
                if (scrollState == SCROLL_STATE_IDLE &&
                        !mIsLoading && !mIsPageFinished && isBottom) {
                    if (null != mOnPullUpLoadMoreListener) {
                        mIsLoading = true;
                        showLoadMoreView();
                        mOnPullUpLoadMoreListener.onPullUpLoadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mUserOnScrollListener != null) {
                    mUserOnScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // The last row is visible when the rows on screen reach the end, e.g. first 10
                // plus 5 visible equals a total of 15. An empty list (0 + 0 == 0) also counts as
                // bottom.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isBottom = true;

                } else {
                    isBottom = false;
                }

            }
        });
    }

    private void showLoadMoreView() {
        // Adds the footer only if a view with the load-more layout id is not already in the
        // hierarchy, so repeated loads do not stack footers.
        if (null == findViewById(R.id.id_load_more_layout)) {
            addFooterView(mLoadMoreView);
        }
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.mUserOnScrollListener = onScrollListener;
    }

    /**
     * Callers must invoke this after each load-more request, even when it returned nothing, or no
     * further request can fire. Empty or null data skips the adapter, but the loading flag and
     * page state are still updated.
     */
    public void onFinishLoading(boolean isPageFinished, List<?> data, boolean isSameValue, PulmBaseAdapter _adapter) {
        this.mIsLoading = false;
        setIsPageFinished(isPageFinished);
        if (null != data && data.size() > 0) {
            _adapter.addMoreItems(data, isSameValue);
        }
    }

    public void setIsPageFinished(boolean isPageFinished) {
        this.mIsPageFinished = isPageFinished;
        // Removes the footer whether or not paging has ended; showLoadMoreView adds it back on the
        // next request.
        removeFooterView(mLoadMoreView);

    }

    public void setLoadMoreView(View loadMoreView) {
        // Detaches the current footer first, because once the field is replaced the old view could
        // no longer be removed.
        removeFooterView(mLoadMoreView);
        this.mLoadMoreView = loadMoreView;
    }

    public void setOnPullUpLoadMoreListener(OnPullUpLoadMoreListener listener) {
        this.mOnPullUpLoadMoreListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with an effectively unbounded AT_MOST height so the list reports the full
        // height of its rows. Shifting by 2 keeps the size inside the bits MeasureSpec reserves
        // for it.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
    public interface OnPullUpLoadMoreListener {
        void onPullUpLoadMore();
    }

}
