/*
 * Shows one patrol task on a line as tabs over a pager, starting from the JSON text passed in the
 * "context_value" intent extra. That text goes to both fragments. It is also parsed into a
 * PatrolTaskDto to decide whether a second "处理信息" page is added next to the always-present info
 * page. Pages change only through tab selection, which moves the pager. When the handle tab is
 * chosen after the main fragment has started its operation, the main fragment's data is pushed
 * into the handle fragment's web content and reloaded. backEvent hands result code 200 back to the
 * caller and closes the screen.
 */
package cn.mr.venus.patrol;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.SystemConstant;
import cn.mr.venus.patrol.dto.PatrolFragmentData;
import cn.mr.venus.patrol.dto.PatrolTaskDto;
import cn.mr.venus.patrol.fragment.FragmentInteractionListener;
import cn.mr.venus.patrol.fragment.PatrolHandleFragment;
import cn.mr.venus.patrol.fragment.PatrolMainFragment;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.widget.VenusViewPager;

import java.util.LinkedList;

/**
 * 线路专用
 */

public class PatrolLineActivity extends BaseVenusActivity implements FragmentInteractionListener,
        TabLayout.OnTabSelectedListener{


    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private TabLayout mTabLayout;
    private VenusViewPager viewPager;
    private PatrolFragmentAdapter mPatrolAdapter;

    /**
     * FragmentManager
     */
    private FragmentManager mFragmentManager;

    /**
     * Holds the pages in tab order: index 0 is always the main info page, and index 1 is the
     * handle page only when it was added. onTabSelected looks pages up by tab position, so this
     * order must match the adapter's.
     */
    private LinkedList<PatrolFragmentData> listFragment;

    /**
     * Raw JSON text of the task as received from the intent. It may be null when the extra is
     * absent, which makes the parse in getPatrolFragmentDatas yield no task.
     */
    private String interactData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_main);
        setDefaultView();

    }

    /**
     * Order matters here: interactData must be read before the fragments are built, and mTabLayout
     * must be looked up before getPatrolFragmentDatas, because that method may hide the tab strip.
     */
    private void setDefaultView() {
        initTitleBar("线路" + SystemConstant.TERM_PATROL,true);

        interactData = getIntent().getStringExtra("context_value");

        // 获取FragmentManager实例
        mFragmentManager = getSupportFragmentManager();

        mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        viewPager = (VenusViewPager) findViewById(R.id.viewpager);
        mPatrolAdapter = new PatrolFragmentAdapter(mFragmentManager,this,getPatrolFragmentDatas());
        viewPager.setAdapter(mPatrolAdapter);
        // With paging turned off on the pager, switching pages is left to the tab listener below,
        // which calls setCurrentItem itself.
        viewPager.setPagingEnabled(false);
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setOnTabSelectedListener(this);
    }

    private PatrolMainFragment mainFragment;
    private PatrolHandleFragment handleFragment;
    @NonNull
    private LinkedList<PatrolFragmentData> getPatrolFragmentDatas() {
        listFragment = new LinkedList<>();
        mainFragment = PatrolMainFragment.newInstance(interactData);

        // The handle fragment is created and given the data even when its tab is not added, so
        // preLoadWeb always has a non-null fragment to call.
        handleFragment = (PatrolHandleFragment) PatrolHandleFragment.instantiate(this,PatrolHandleFragment.class.getName());

        handleFragment.setInteractData(interactData);
        PatrolFragmentData data1 = new PatrolFragmentData(mainFragment, SystemConstant.TERM_PATROL+"单信息");
        listFragment.add(data1);
        try{
            // Gson returns null for null input, so a missing extra makes getTemplateId throw; the
            // catch below treats that like a malformed payload and shows only the info page.
            PatrolTaskDto patrolTaskDto = GsonUtils.getGson().fromJson(interactData, PatrolTaskDto.class);
            // A null template id is not equal to "none", so it still adds the handle tab; only the
            // exact string "none" leaves the list with a single page.
            if(!"none".equals(patrolTaskDto.getTemplateId())){
                PatrolFragmentData data2 = new PatrolFragmentData(handleFragment, "处理信息");
                listFragment.add(data2);
            }else{
                // With a single page there is nothing to switch to, so the tab strip is hidden.
                mTabLayout.setVisibility(View.GONE);
            }
        }catch(Exception e){
            e.printStackTrace();
            mTabLayout.setVisibility(View.GONE);
        }
        return listFragment;
    }

    @Override
    public void onFragmentInteraction(String eventData) {
        Toast.makeText(this, "patrol main activity result "+eventData, Toast.LENGTH_SHORT).show();
    }


    /**
     * Interface for listener to be called when a tab is selected.
     */

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tab.select();
        viewPager.setCurrentItem(tab.getPosition());

        if(listFragment != null){
            // The handle page is picked by its fragment type rather than by position, so this
            // holds however many pages are in the list.
            if(listFragment.get(tab.getPosition()).getFragment() instanceof PatrolHandleFragment){
                // Fresh data is pushed only once the main fragment reports that an operation has
                // started; otherwise the handle page keeps what it already shows.
                if(mainFragment.isStartOpt){
                    preLoadWeb(mainFragment.interactData);
                }
            }
        }
    }

    /**
     * Interface for listener to be called when a tab is unselected.
     */

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Interface for listener to be called when a tab is reselected.
     */

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
    /**
     * Loads the given data into the handle fragment's web content and then reloads it. loadWeb
     * runs first so the reload shows the new data.
     */
    public void preLoadWeb(String data){

        if(handleFragment != null){
            handleFragment.loadWeb(data);
            handleFragment.reloadWeb();
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Returns result code 200 with "context_result" set to "goUndoRouteDetailMessageSuccess"
     * before finishing, so the calling screen receives the result once this one closes.
     */
    public void backEvent(){


        Intent intent = new Intent();
        intent.putExtra("context_result","goUndoRouteDetailMessageSuccess");
        setResult(200,intent);

        PatrolLineActivity.this.finish();
    }
}
