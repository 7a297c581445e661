package cn.mr.venus.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.mr.venus.widget.pullrefreshview.PullPushRefreshBase;

/**
 * The pull gesture of PullPushRefreshBase with a Mode choosing the directions (pull from the
 * start only, unless set otherwise) and a listener that receives the view.
 */
public abstract class PullToRefreshBase<T extends View> extends PullPushRefreshBase<T> {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMode(Mode.PULL_FROM_START);
    }

    public void setMode(Mode mode) {
        setPullEnabled(mode == Mode.PULL_FROM_START || mode == Mode.BOTH,
                mode == Mode.PULL_FROM_END || mode == Mode.BOTH);
    }

    public void setOnRefreshListener(final OnRefreshListener<T> listener) {
        setOnRefreshListener(new PullPushRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(PullToRefreshBase.this);
            }
        });
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }
}
