package cn.mr.venus.widget.loadmoreview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mr.venus.R;

/**
 * Footer that PulmListView shows while the next page loads: a small spinner and "加载中...".
 * Its id, id_load_more_layout, lets the list see that the footer is already there.
 */
public class LoadMoreView extends LinearLayout {

    public LoadMoreView(Context context) {
        super(context);
        setId(R.id.id_load_more_layout);
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
        addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView tvLoading = new TextView(context);
        tvLoading.setText("加载中...");
        tvLoading.setPadding(16, 0, 0, 0);
        addView(tvLoading);
    }
}
