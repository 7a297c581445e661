/*
 * Fragment base class that keeps the host activity from onAttach and the inflated root view from
 * onCreateView, so subclasses and initTitleBar can reach both. Subclasses supply the layout id and
 * their data loading. initTitleBar looks up its views in the stored root view, so it only works
 * once onCreateView has run.
 */
package cn.mr.venus.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mr.venus.R;

/**
 * Base of the app's fragments: inflates bindLayout(), then runs initView, initData and
 * initListener in that order on the new view.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;
    private View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the attaching context to be an Activity; mActivity is what the back
        // arrow in initTitleBar calls onBackPressed on.
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing the container still lets the layout's root layout params be
        // resolved.
        mRootView = inflater.inflate(bindLayout(), container, false);
        initView(mRootView, savedInstanceState);
        initData();
        initListener();
        return mRootView;
    }

    public abstract int bindLayout();

    public void initView(View view, Bundle savedInstanceState) {
    }

    public abstract void initData();

    protected void initListener() {
    }

    /**
     * Puts the title into the layout's toolbar; with showBack its navigation icon goes back.
     */
    protected void initTitleBar(String title, boolean showBack) {
        Toolbar toolbar = mRootView.findViewById(R.id.toolbar);
        TextView titleView = mRootView.findViewById(R.id.toolbar_title);
        // A layout may lack either view; each one is used only if it is found, so layouts without
        // a toolbar are skipped silently.
        if (titleView != null) {
            titleView.setText(title);
        }
        if (toolbar != null && showBack) {
            toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onBackPressed();
                }
            });
        }
    }
}
