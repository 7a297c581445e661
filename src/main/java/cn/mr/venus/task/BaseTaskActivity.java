/*
 * Shared base screen for the task lists. It holds the list view, its backing list, paging
 * counters, filter buttons and check boxes, a date-picker dialog and a map of selected status
 * codes. onCreate fixes the order: layout, then initView, then initData, then initListener.
 * Subclasses override those three hooks and can rely on views and the dialog existing by the time
 * their listeners are attached. getTaskStatusStr turns the status map into the comma-separated
 * string that subclasses send as a status filter.
 */
package cn.mr.venus.task;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.dao.DicTableDao;
import cn.mr.venus.dto.MobileDictRecordDto;
import cn.mr.venus.main.DateSelectedDialog;
import cn.mr.venus.taskdetails.dto.MobileTaskListDto;
import cn.mr.venus.widget.pullrefreshview.PullPushListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseTaskActivity extends BaseVenusActivity{

    /**
     * Request code passed to startActivityForResult when a task detail screen is opened from a
     * list.
     */
    protected static final int REFRESH_TASK_LIST = 4745;
    protected PullPushListView mPlvLaunchTask;
    protected ListView mLvLaunchTask;

    protected LaunchTaskListAdapter launchTaskListAdapter;
    /**
     * Backing list that the adapter is built on; subclasses clear it and append pages to it, then
     * notify the adapter.
     */
    protected ArrayList<MobileTaskListDto> launchTaskList =new ArrayList<>();
    /**
     * 1-based record offset for the next page request; subclasses add pageSize after each
     * response, giving 1, 11, 21 with the default page size of 10.
     */
    protected int startPos = 1;
    protected int pageSize = 10;
    protected boolean isNextPage = true;

    protected Button mBtnWeekTask;
    protected Button mBtnDayTask;
    protected Button mBtnTaskStatus;
    protected RelativeLayout mRlFilterArea;
    protected CheckBox mCbTaskUnDo;
    protected CheckBox mCbTaskAccept;
    protected CheckBox mCbTaskDoing;
    protected CheckBox mCbTaskFinish;
    protected CheckBox mCbTaskExpire;
    protected View mViewAltl;
    protected Button mBtnNewAdd;

    protected LinearLayout mLlCalendar;
    protected ImageView mIvSelectDate;
    protected TextView mTvShowDate;
    protected ImageView mIvDeletedate;
    /**
     * Only the values are read, in getTaskStatusStr, and the keys merely deduplicate entries.
     */
    protected Map<String, String> taskStatusMap =new HashMap<>();
    protected DateSelectedDialog dateSelectedDialog;
    protected List<MobileDictRecordDto> mobileDictRecordDtos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView, because every findViewById there resolves
        // against it.
        setContentView(R.layout.activity_base_task);
        initView();
        // initData runs before initListener because listeners, such as the subclass's
        // date-selected callback, are attached to the dialog that initData creates.
        initData();
        initListener();
    }

    protected void initView() {
        mPlvLaunchTask = (PullPushListView) findViewById(R.id.plv_abt_tasks);
        mLvLaunchTask = mPlvLaunchTask.getRefreshableView();
        mBtnWeekTask = (Button) findViewById(R.id.btn_abt_weektask);
        mBtnDayTask = (Button) findViewById(R.id.btn_abt_daytask);
        mBtnTaskStatus = (Button) findViewById(R.id.btn_abt_taskstatus);
        mRlFilterArea = (RelativeLayout) findViewById(R.id.rl_abt_filterarea);
        mCbTaskUnDo = (CheckBox) findViewById(R.id.cb_abt_taskundo);
        mCbTaskAccept = (CheckBox) findViewById(R.id.cb_abt_taskaccept);
        mCbTaskDoing = (CheckBox) findViewById(R.id.cb_abt_taskdoing);
        mCbTaskFinish = (CheckBox) findViewById(R.id.cb_abt_taskfinish);
        mCbTaskExpire = (CheckBox) findViewById(R.id.cb_abt_taskexpire);
        mViewAltl =  findViewById(R.id.view_abt);
        // Dims this view to 30% opacity once, at setup.
        mViewAltl.setAlpha(0.3f);
        mBtnNewAdd = (Button) findViewById(R.id.btn_abt_newadd);
        mLlCalendar = (LinearLayout) findViewById(R.id.ll_calendar);
        mIvSelectDate = (ImageView) findViewById(R.id.iv_abt_selectdate);
        mTvShowDate = (TextView) findViewById(R.id.tv_abt_showdate);
        mIvDeletedate = (ImageView) findViewById(R.id.iv_abt_deletedate);
    }

    protected void initListener() {

    }

    protected void initData(){
        // Loads the dictionary records for the task-status category from the local dictionary
        // table.
        mobileDictRecordDtos = new DicTableDao().queryDic("任务_状态");
        dateSelectedDialog = new DateSelectedDialog(this);
    }


    /**
     * Builds the status filter by prepending each map value followed by a comma, then cutting the
     * trailing comma. For values visited in the order 1, 2 and 3, it builds "3,2,1," and returns
     * "3,2,1". HashMap iteration order decides the final order. At least one entry is needed,
     * because an empty map reaches substring(0, -1), which throws StringIndexOutOfBoundsException.
     */
    protected String getTaskStatusStr() {
        String taskStatusStr = "";
        for (Map.Entry<String, String> entry : taskStatusMap.entrySet()) {
            taskStatusStr = entry.getValue() + "," + taskStatusStr;
        }
        taskStatusStr = taskStatusStr.substring(0, taskStatusStr.length() - 1);
        return taskStatusStr;
    }

}
