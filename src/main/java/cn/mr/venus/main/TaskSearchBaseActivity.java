/*
 * Shared task search screen with a search box, a cancel button and a pull-to-refresh result list.
 * onCreate inflates the layout, then calls initView, initData and initListener in that order.
 * initData and initListener are empty here and, being protected, can be overridden. The protected
 * fields hold the views, the adapter, the filter values, the accumulated results and the paging
 * state.
 */
package cn.mr.venus.main;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.task.LaunchTaskListAdapter;
import cn.mr.venus.taskdetails.dto.MobileTaskListDto;
import cn.mr.venus.widget.pullrefreshview.PullPushListView;

import java.util.ArrayList;

public class TaskSearchBaseActivity extends BaseVenusActivity {
	/**
	 * Key names for the four search filters; they match the taskStatus, taskType, startTime and
	 * endTime fields below.
	 */
	public static final String TASK_STATUS_SEARCH = "task_status_search";//搜索任务列表带的状态参数
	public static final String TASKTYPE_SEARCH = "tasktype_search";//搜索任务列表带的类型参数
	public static final String TASK_START_TIME_SEARCH = "task_start_time_search";//搜索任务列表带的开始时间参数
	public static final String TASK_END_TIME_SEARCH = "task_end_time_search";//搜索任务列表带的结束时间参数
	protected LinearLayout mLlSearchLayout;//搜索整体布局
	protected PullPushListView mPlvSearchResult;//装载查询结果的自定义容器
	protected ListView mLvSearchResult;//查询结果列表
	protected EditText mEtSearchContent;//查询框
	protected TextView mTvCancleSrarch;//取消按钮
	protected LaunchTaskListAdapter homeSearchAdapter;//查询适配器
	protected String taskStatus, taskType,startTime,endTime;//任务过滤条件
	protected ArrayList<MobileTaskListDto> searchResultList = new ArrayList<MobileTaskListDto>();//查询结果集合
	/**
	 * Paging starts at position 1 with 10 items per request; this class never changes either
	 * value.
	 */
	protected int startPos = 1;//请求数据的开始位置
	protected int pageSize = 10;//请求数据的页大小
	protected boolean isNextPage = true;//是否有下一页
	protected int TITLE_MAX_NUM = 20;  //最多只接受20个字符的搜索

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_search_base);
		// initView must follow setContentView, because findViewById only finds views once the
		// layout is inflated, and the later hooks rely on the views being set.
		initView();
		initData();
		initListener();
	}

	protected void initView() {
		mLlSearchLayout = (LinearLayout) findViewById(R.id.ll_atsb_searchlayout);
		mPlvSearchResult = (PullPushListView) findViewById(R.id.plv_atsb_searchresult);
		// The ListView is taken from inside the pull-to-refresh wrapper, so list operations go to
		// this inner view, not the wrapper.
		mLvSearchResult = mPlvSearchResult.getRefreshableView();
		mEtSearchContent = (EditText) findViewById(R.id.et_atsb_searchcontent);
		mTvCancleSrarch = (TextView) findViewById(R.id.tv_atsb_canclesearch);
	}

	protected void initData() {
		
	}

	protected void initListener() {
		
	}
}
