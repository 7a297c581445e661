/*
 * Hosts a one-by-one patrol as two tabs, an info page and a handling page, both fed the string
 * passed in the intent's "context_value" extra. Swiping is disabled, so page changes come only
 * from tab selection. Selecting the handling tab reloads the handling page with the info page's
 * current interaction data once the info page reports the patrol as started.
 */
package cn.mr.venus.patrol;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.SystemConstant;
import cn.mr.venus.patrol.dto.PatrolFragmentData;
import cn.mr.venus.patrol.fragment.FragmentInteractionListener;
import cn.mr.venus.patrol.fragment.PatrolHandleFragment;
import cn.mr.venus.patrol.fragment.PatrolInfoFragment;
import cn.mr.venus.widget.VenusViewPager;

import java.util.LinkedList;

public class PatrolEachActivity extends BaseVenusActivity
        implements FragmentInteractionListener, TabLayout.OnTabSelectedListener {

    private FragmentManager mFragmentManager;
    private TabLayout mTabLayout;
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private VenusViewPager viewPager;
    private LinkedList<PatrolFragmentData> listFragment;
    private PatrolFragmentAdapter mPatrolAdapter;
    private String interactData;
    private PatrolHandleFragment handleFragment;
    private PatrolInfoFragment infoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_main);
        setDefaultView();
    }

    private void setDefaultView() {
        initTitleBar("逐个" + SystemConstant.TERM_PATROL, true);
        // Null when the extra is absent; the null is passed on to both fragments.
        interactData = getIntent().getStringExtra("context_value");
        mFragmentManager = getSupportFragmentManager();
        viewPager = (VenusViewPager) findViewById(R.id.viewpager);
        // getPatrolFragmentDatas also fills infoFragment and handleFragment, which onTabSelected
        // and preLoadWeb later read, so it must run before any tab event.
        mPatrolAdapter = new PatrolFragmentAdapter(mFragmentManager, this, getPatrolFragmentDatas());
        viewPager.setAdapter(mPatrolAdapter);
        viewPager.setPagingEnabled(false);
        mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        mTabLayout.setupWithViewPager(viewPager);
        // The listener is registered after setupWithViewPager; onTabSelected sets the pager item
        // itself so the page follows the tab.
        mTabLayout.setOnTabSelectedListener(this);
    }

    @NonNull
    private LinkedList<PatrolFragmentData> getPatrolFragmentDatas() {
        listFragment = new LinkedList<>();
        infoFragment = PatrolInfoFragment.newInstance(interactData);
        // Created through Fragment.instantiate with no arguments bundle, so the interaction data
        // is handed over by setter instead.
        handleFragment = (PatrolHandleFragment) PatrolHandleFragment.instantiate(this,
                PatrolHandleFragment.class.getName());
        handleFragment.setInteractData(interactData);
        // These titles, not the adapter's own array, are what the tabs show through getPageTitle.
        PatrolFragmentData fragmentData1 = new PatrolFragmentData(infoFragment,
                SystemConstant.TERM_PATROL + "单信息");
        PatrolFragmentData fragmentData2 = new PatrolFragmentData(handleFragment, "处理信息");
        listFragment.add(fragmentData1);
        listFragment.add(fragmentData2);
        return listFragment;
    }

    @Override
    public void onFragmentInteraction(String result) {
        Toast.makeText(PatrolEachActivity.this,
                "patrol main activity result " + result, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tab.select();
        // The tab position indexes both the pager and listFragment, which line up because the
        // adapter was built from this list; index 1 holds the handling fragment.
        viewPager.setCurrentItem(tab.getPosition());
        // 切到处理页且巡检已开始时，用信息页的交互数据加载处理页
        if (listFragment != null && listFragment.get(tab.getPosition()).getFragment() instanceof PatrolHandleFragment) {
            // Reads the info fragment's fields directly, so the handling page gets whatever data
            // the info page holds at the moment of the switch.
            if (infoFragment.isStartOpt) {
                preLoadWeb(infoFragment.interactData);
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * 用交互数据加载处理页并刷新
     *
     * @param interactDataTemp
     *            交互数据
     */
    public void preLoadWeb(String interactDataTemp) {

        // Null only before setDefaultView has run, in which case nothing is loaded.
        if (handleFragment != null) {
            handleFragment.loadWeb(interactDataTemp);
            handleFragment.reloadWeb();
        }

    }
}
