/*
 * Shows the user's finished tasks page by page, fetched from the server and filtered by a
 * finish-time window. The window starts as the current week. The week button resets it to that
 * week, and a date picked in the dialog narrows it to one whole day. Every fresh query follows the
 * same steps: reset startPos to 1, clear launchTaskList, clear isShowFinalPage, then call
 * listFinishedTasks. A pull-up only calls listFinishedTasks again, so the next page is appended. A
 * status-change broadcast re-runs the current window. The response callback advances the paging
 * offset, appends rows and notifies the shared adapter.
 */
package cn.mr.venus.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import cn.mr.venus.R;
import cn.mr.venus.dao.TermTableDao;
import cn.mr.venus.dto.MobileTerminologyDto;
import cn.mr.venus.http.MobilePaginationDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.main.DateSelectedDialog;
import cn.mr.venus.taskdetails.TaskDetailActivity;
import cn.mr.venus.taskdetails.dto.MobileTaskListDto;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.widget.pullrefreshview.PullPushRefreshBase;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 已完成任务列表
 */
public class CompletedTaskListActivity extends BaseTaskActivity {
    /**
     * Registered in initData and unregistered in onDestroy, so it stays active for the whole life
     * of the screen.
     */
    private BroadcastReceiver receiver;
    /**
     * Start and end of the finish-time window, sent as finishDateStart and finishDateEnd; they are
     * kept so that paging, refresh and broadcasts re-query the same range.
     */
    private String startTime;
    private String endTime;
    /**
     * Stays false for the first response of a fresh query, so a short first page shows no toast.
     * After any response it becomes true, so only a later short page shows the last-page toast.
     */
    private boolean isShowFinalPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenu(R.menu.menu_task_search, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_task_search) {
                    Intent intent = new Intent(CompletedTaskListActivity.this, TaskSearchActivity.class);
                    intent.putExtra("tasktype_search", "completed_task");
                    intent.putExtra("task_start_time_search", startTime);
                    intent.putExtra("task_end_time_search", endTime);
                    // The search screen receives the current window and the joined status codes
                    // built from the three entries added in initData.
                    intent.putExtra("task_status_search", getTaskStatusStr());
                    startActivity(intent);
                }
                // Returning false reports the menu click as not consumed.
                return false;
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();

        // Completed-list status filter: codes 1, 2 and 3. The string sent to search joins them in
        // HashMap iteration order.
        taskStatusMap.put("1", "1");
        taskStatusMap.put("2", "2");
        taskStatusMap.put("3", "3");

        try {

            // Index 0 of the returned pair is used as the window start and index 1 as the end. If
            // the date parse fails, the stack trace is printed and no initial request is sent.
            startTime = CommonUtil.getCurrentMonSun()[0];
            endTime = CommonUtil.getCurrentMonSun()[1];
            startPos = 1;
            launchTaskList.clear();
            isShowFinalPage = false;
            listFinishedTasks("", startTime, endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //广播接收更新任务详情界面的任务列表
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_task_status_change");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void initView() {
        super.initView();
        // The title term prefers a non-empty self-defined name, then the default name, and falls
        // back to 任务 when no term record exists.
        MobileTerminologyDto task= new TermTableDao().queryTerm("任务");
        String taskText="任务";
        if(task!=null){
            if(!StringUtils.isEmpty(task.getSelfDefineName())){
                taskText=task.getSelfDefineName();
            }else {
                taskText=task.getDefaultName();
            }
        }
        initTitleBar("已完成"+taskText, true);
        // This list is read-only, so the add button is removed from layout and the status button
        // is hidden while keeping its space.
        mBtnNewAdd.setVisibility(View.GONE);
        mBtnTaskStatus.setVisibility(View.INVISIBLE);
        // The adapter is built over launchTaskList itself, so rows added in the response callback
        // appear after notifyDataSetChanged without rebuilding the adapter.
        launchTaskListAdapter = new LaunchTaskListAdapter(mContext, launchTaskList);
        launchTaskListAdapter.setFlag("completed_task");
        mLvLaunchTask.setAdapter(launchTaskListAdapter);

    }

    @Override
    protected void initListener() {
        super.initListener();
        mLvLaunchTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(CompletedTaskListActivity.this, TaskDetailActivity.class);
                // The clicked position indexes launchTaskList directly.
                MobileTaskListDto mobileTask = launchTaskList.get(position);
                intent.putExtra("task_id", mobileTask.getDataId());
                intent.putExtra("gatherDate", mobileTask.getGatherDate());
                intent.putExtra("taskStatus", mobileTask.getTaskStatus());
                Log.d("taskGatherDate--->0", mobileTask.getGatherDate() + "状态：" + StringUtils.toString(Integer.valueOf(mobileTask.getTaskStatus())));
                startActivityForResult(intent, REFRESH_TASK_LIST);
            }
        });
        mPlvLaunchTask.setOnRefreshListener(new PullPushRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshByPull();
            }
        });

        mBtnWeekTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBtnWeekTask.setTextColor(ContextCompat.getColor(CompletedTaskListActivity.this,R.color.person_track_normal));
                mBtnDayTask.setTextColor(ContextCompat.getColor(CompletedTaskListActivity.this,R.color.black));
                try {
                    // Same reset-and-reload steps as initData, restoring the current-week window
                    // and starting again from the first page.
                    startTime = CommonUtil.getCurrentMonSun()[0];
                    endTime = CommonUtil.getCurrentMonSun()[1];
                    startPos = 1;
                    launchTaskList.clear();
                    isShowFinalPage = false;
                    listFinishedTasks("", startTime, endTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        mBtnDayTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBtnWeekTask.setTextColor(ContextCompat.getColor(CompletedTaskListActivity.this,R.color.black));
                mBtnDayTask.setTextColor(ContextCompat.getColor(CompletedTaskListActivity.this,R.color.person_track_normal));
                // Only opens the picker; the reload happens in dateSelected once a date is chosen.
                dateSelectedDialog.show();
            }
        });

        dateSelectedDialog.setDateSelectedListener(new DateSelectedDialog.DateSelectedListener() {
            @Override
            public void dateSelected(String date) {
                // A picked day d becomes the window from d 00:00:00 through d 23:59:59, covering
                // the full day.
                startTime = date + " 00:00:00";
                endTime = date + " 23:59:59";
                startPos = 1;
                launchTaskList.clear();
                isShowFinalPage = false;
                listFinishedTasks("", startTime, endTime);
            }
        });

    }

    /**
     * Requests one page at offset startPos, sized pageSize, sorted by finish_time descending since
     * asc is "false", within the given window and name. The callback parses the body as
     * ResponseData holding a list of MobileTaskListDto, then pages it into launchTaskList.
     */
    private void listFinishedTasks(String name, String finishStart, String finishEnd) {
        MobilePaginationDto page = new MobilePaginationDto();
        // Offset and page size are sent as strings.
        page.setStartPos(StringUtils.toString(Integer.valueOf(startPos)));
        page.setPageSize(StringUtils.toString(Integer.valueOf(pageSize)));

        page.setNeedsPaginate(true);

        page.setSortProperty("finish_time");
        page.setAsc("false");

        HashMap<String, Object> map = HttpUtil.initBaseRequest();
        map.put("finishDateStart", finishStart);
        map.put("finishDateEnd", finishEnd);
        map.put("name", name);
        map.put("pagination", page);
        SendRequeUtil.getInstance().sendPostRequest("http://app.example/task/mobile/core/taskQuery/listFinishedTasks.do",map, new ReqSuccess() {
            @Override
            public void success(Object json) {
                Type responseType = new TypeToken<ResponseData<ArrayList<MobileTaskListDto>>>() {
                }.getType();
                ResponseData<ArrayList<MobileTaskListDto>> response = GsonUtils.getGson().fromJson(
                        (String) json, responseType);
                ArrayList<MobileTaskListDto> taskList = response.getData();
                try {
                    // When data is null, nothing is appended and startPos is not advanced, but
                    // isShowFinalPage is still set and the refresh indicator is still stopped.
                    if (taskList != null) {
                        // The offset advances before the size check, so even a short page moves
                        // it: 1 becomes 11 after the first response.
                        startPos += pageSize;
                        // A page smaller than pageSize, including an empty one, is taken as the
                        // last page. For example, a first load of 4 rows is appended silently, and
                        // a later pull-up returning 0 shows the toast.
                        if ((taskList.size() >= 0) && (taskList.size() < pageSize)) {
                            launchTaskList.addAll(taskList);
                            launchTaskListAdapter.notifyDataSetChanged();
                            if (isShowFinalPage)
                                ToastUtils.showStr("已经是最后一页了");
                        } else if (taskList.size() == pageSize) {
                            // A full page of exactly pageSize rows is appended without a toast,
                            // leaving more pages possibly available.
                            launchTaskList.addAll(taskList);
                            launchTaskListAdapter.notifyDataSetChanged();
                        }
                    }
                    isShowFinalPage = true;
                    // 更新完成
                    if (mPlvLaunchTask != null) {
                        // Ends the pull indicator for either direction once the response has been
                        // handled.
                        mPlvLaunchTask.onRefreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },CompletedTaskListActivity.this,true);
    }

    @Override
    public void onBackPressed() {
        // finish is called before the default back handling.
        finish();
        super.onBackPressed();
    }

    private void refreshByPull() {
        // 1: 下拉刷新, 2: 上拉加载更多
        if (mPlvLaunchTask.getCurrentMode() == 1) {
            startPos = 1;
            isShowFinalPage = false;
            launchTaskList.clear();
            launchTaskListAdapter.notifyDataSetChanged();
            listFinishedTasks("", startTime, endTime);
        } else if (mPlvLaunchTask.getCurrentMode() == 2) {
            listFinishedTasks("", startTime, endTime);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(receiver);
    }

    /**
     * Reloads from the first page when a task status changes, keeping the current time window.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_task_status_change".equals(action)) {//更新任务列表
                startPos = 1;
                launchTaskList.clear();
                isShowFinalPage = false;
                listFinishedTasks("", startTime, endTime);
            }
        }

    }
}
