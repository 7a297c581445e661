/*
 * An abstract base activity that hosts a bottom tab bar above one container holding all tab
 * fragments. onCreate runs initPermission, initView, initListener and initData in that order.
 * Subclasses supply the tab items, an optional center view and the fragment list. Each fragment is
 * added once and is later only shown or hidden, and tab position i maps to fragment index i.
 */
package cn.mr.venus.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.dto.MobilePermissionDto;
import cn.mr.venus.widget.BaseFragment;
import cn.mr.venus.widget.BottomTabView;

import java.util.List;

/**
 * BottomTab类型界面基类
 */

public abstract class BottomTabBaseActivity extends BaseVenusActivity {

    protected BottomTabView bottomTabView;

    private FragmentManager fragmentManager;
    private List<BaseFragment> fragments;
    /**
     * These protected permission lists are for subclasses to fill, presumably in initPermission.
     */
    protected List<MobilePermissionDto> frameBottomPermissions;
    protected List<MobilePermissionDto> supenderPermissions;
    /**
     * 初始化 底部权限
     */
    protected abstract void initPermission();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bottom_tab_base);
        // initPermission runs before initView, so whatever it prepares is in place when
        // getTabViews, getCenterView and getFragments are called.
        initPermission();
        initView();
        initListener();
        initData();
    }

    private void initView() {

        bottomTabView = (BottomTabView) findViewById(R.id.bottomTabView);
        // A null center view selects the plain tab layout. getCenterView is called again for the
        // other branch, so it should return the same view each time.
        if(getCenterView() == null) {
            bottomTabView.setTabItemViews(getTabViews());
        } else {
            bottomTabView.setTabItemViews(getTabViews(),getCenterView());
        }
        fragments = getFragments();

        // fragmentManager is assigned only inside this branch. switchFragment therefore needs at
        // least one fragment, or it would have no manager to use.
        if(fragments.size() > 0) {
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // All fragments go into the same container in one transaction and stay attached.
            // Switching tabs then only toggles their visibility, without recreating them.
            for (int i = 0; i < fragments.size(); i++) {
                transaction.add(R.id.fl_container,fragments.get(i));
            }
            transaction.commit();

            switchFragment(0);
        }
    }

    protected void initData(){};

    protected void initListener() {

        bottomTabView.setOnTabItemSelectListener(new BottomTabView.OnTabItemSelectListener() {
            @Override
            public void onTabItemSelect(int position) {
                switchFragment(position);
            }
        });
    }

    protected abstract List<BottomTabView.TabItemView> getTabViews();
    protected abstract List<BaseFragment> getFragments();
    protected abstract View getCenterView();


    /**
     * Shows the fragment at selectedPosition and hides every other one. With three fragments and
     * position 1, fragments 0 and 2 are hidden and 1 is shown. A position outside the list hides
     * them all. The bottom bar is also made visible on every switch.
     */
    protected void switchFragment(int selectedPosition) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        bottomTabView.setVisibility(View.VISIBLE);
        for (int i = 0; i < fragments.size(); i++) {
            if(selectedPosition == i) {
                transaction.show(fragments.get(selectedPosition));
            } else {
                transaction.hide(fragments.get(i));
            }
        }
        transaction.commit();
    }
}
