/*
 * Wraps a ScrollView, which receives the content declared inside this view. It counts as ready to
 * pull down when scrolled to the very top. It counts as ready to pull up when its bottom edge has
 * reached the content's end, or when there is no content.
 */
package cn.mr.venus.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView, holding the content declared inside this view, that can be pulled to refresh.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        ScrollView scrollView = getRefreshableView();
        View content = scrollView.getChildAt(0);
        // For example, scrollY 400 plus a height of 600 reaches content 1000 high, so a pull up
        // may start.
        return content == null || scrollView.getScrollY() + scrollView.getHeight() >= content.getHeight();
    }
}
