/*
 * Shows a paged list of tasks the user launched, loaded from the server for a time window and a
 * set of status filters. Every change to the query (week button, picked day, status checkbox,
 * pull-down, a status-change broadcast or a new intent) runs the same steps in order: reset
 * startPos to 1, clear launchTaskList, clear isShowFinalPage, then call listGatherTasks with the
 * current startTime, endTime and status string. Pull-up skips the reset, so the next page is
 * appended to what is already shown. listGatherTasks moves startPos forward by pageSize on each
 * non-null response and appends rows to the list the adapter displays. The search menu and list
 * taps pass the current query or the tapped task to other screens as intent extras.
 */
package cn.mr.venus.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Toast;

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
 * The views, startPos, pageSize, launchTaskList, taskStatusMap, dateSelectedDialog and the adapter
 * field used here are not declared in this class; they come from BaseTaskActivity.
 */
public class LaunchTaskListActivity extends BaseTaskActivity {

    /**
     * Set false on every fresh query and true after each response, so a short first page shows no
     * last-page toast, while a short page reached later by pull-up does.
     */
    private boolean isShowFinalPage = false; //标识是否显示为最后一页

    /**
     * Created and registered in initData and unregistered in onDestroy; it reloads the list from
     * the first page when the status-change action arrives.
     */
    private BroadcastReceiver receiver; //广播接受者
    /**
     * Sent as gatherDateStart; set from the current week or from the picked day, and also handed
     * to the search screen.
     */
    private String startTime;  //开始时间
    /**
     * Sent as gatherDateEnd; always set together with startTime, so the two bound the same window.
     */
    private String endTime;    //结束时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search item opens TaskSearchActivity with the current time window and status string,
        // so a search starts from the filters already chosen here.
        setMenu(R.menu.menu_task_search, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_task_search) {
                    Intent intent = new Intent(LaunchTaskListActivity.this, TaskSearchActivity.class);
                    intent.putExtra("tasktype_search", "launch_task");
                    intent.putExtra("task_start_time_search",startTime);
                    intent.putExtra("task_end_time_search", endTime);
                    intent.putExtra("task_status_search",getTaskStatusStr());
                    intent.putExtra("SEARCH_LAUNCH", "SEARCH_LAUNCH");
                    startActivity(intent);

                }
                return false;
            }

        });
    }

    @Override
    protected void initData() {
        super.initData();

        // Seeds the selected-status map with these three keys before the first query. Each status
        // is stored as both key and value, and the checkbox listeners add or remove keys by the
        // dictionary value of their label.
        taskStatusMap.put("1", "1");
        taskStatusMap.put("2", "2");
        taskStatusMap.put("3", "3");

        try {
            // getCurrentMonSun supplies the week bounds, index 0 as start and index 1 as end; if
            // it throws ParseException the request is skipped and the list stays empty.
            startTime = CommonUtil.getCurrentMonSun()[0];
            endTime = CommonUtil.getCurrentMonSun()[1];
            startPos = 1;
            launchTaskList.clear();
            isShowFinalPage = false;
            listGatherTasks("", startTime, endTime, getTaskStatusStr());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //接受广播
        receiver = new MyReceiver();
        // Only the status-change action is filtered, matching the check in MyReceiver.onReceive.
        IntentFilter filter=new IntentFilter();
        filter.addAction("action_task_status_change");
        registerReceiver(receiver,filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initData; the receiver must not outlive the
        // activity, because its handler touches the list and adapter.
        unregisterReceiver(receiver);
    }

    @Override
    protected void initView() {
        super.initView();
        // The title word comes from the terminology table: the self-defined name when it is
        // non-empty, else the default name, and the literal word when no term row exists.
        MobileTerminologyDto term = new TermTableDao().queryTerm("任务");
        String taskTitle = "任务";
        if(term!=null){
            taskTitle=StringUtils.isEmpty(term.getSelfDefineName())?term.getDefaultName():term.getSelfDefineName();
        }

        initTitleBar("发起" + taskTitle, true);

        //过滤设置
        mCbTaskUnDo.setChecked(true);
        mCbTaskUnDo.setTextColor(ContextCompat.getColor(this, R.color.white));
        mCbTaskUnDo.setBackgroundResource(R.drawable.filter_selected);
        mCbTaskAccept.setChecked(true);
        mCbTaskAccept.setTextColor(ContextCompat.getColor(this, R.color.white));
        mCbTaskAccept.setBackgroundResource(R.drawable.filter_selected);
        mCbTaskDoing.setChecked(true);
        mCbTaskDoing.setTextColor(ContextCompat.getColor(this, R.color.white));
        mCbTaskDoing.setBackgroundResource(R.drawable.filter_selected);

        // The adapter shares launchTaskList, so clearing or appending to that list and then
        // calling notifyDataSetChanged is how the view is updated.
        launchTaskListAdapter = new LaunchTaskListAdapter(this, launchTaskList);
        launchTaskListAdapter.setFlag("launch_task");
        mLvLaunchTask.setAdapter(launchTaskListAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();

        mLvLaunchTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LaunchTaskListActivity.this, TaskDetailActivity.class);
                // position is used directly as an index into launchTaskList; the id, gather date
                // and status of that row go to the detail screen.
                MobileTaskListDto taskListDto = launchTaskList.get(position);

                intent.putExtra("task_id", taskListDto.getDataId());
                intent.putExtra("gatherDate",taskListDto.getGatherDate());
                intent.putExtra("taskStatus",taskListDto.getTaskStatus());
                startActivity(intent);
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
            public void onClick(View v) {
                // The highlighted button marks which kind of window is active; the week button
                // then reloads the current week from the first page.
                mBtnWeekTask.setTextColor(ContextCompat.getColor(LaunchTaskListActivity.this, R.color.person_track_normal));
                mBtnDayTask.setTextColor(ContextCompat.getColor(LaunchTaskListActivity.this, R.color.black));
                mBtnTaskStatus.setTextColor(ContextCompat.getColor(LaunchTaskListActivity.this, R.color.black));

                try {
                    startTime = CommonUtil.getCurrentMonSun()[0];
                    endTime = CommonUtil.getCurrentMonSun()[1];
                    startPos = 1;
                    launchTaskList.clear();
                    isShowFinalPage = false;
                    listGatherTasks("", startTime, endTime, getTaskStatusStr());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });

        mBtnDayTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnWeekTask.setTextColor(ContextCompat.getColor(LaunchTaskListActivity.this, R.color.black));
                mBtnDayTask.setTextColor(ContextCompat.getColor(LaunchTaskListActivity.this, R.color.person_track_normal));
                mBtnTaskStatus.setTextColor(ContextCompat.getColor(LaunchTaskListActivity.this, R.color.black));

                // This button only opens the picker; the query runs in dateSelected once a day is
                // chosen.
                dateSelectedDialog.show();
            }
        });

        dateSelectedDialog.setDateSelectedListener(new DateSelectedDialog.DateSelectedListener() {
            @Override
            public void dateSelected(String dateStr) {
                // The picked day string gets a start and an end time of day, so a day D becomes
                // the window from D 00:00:00 to D 23:59:59.
                startTime = dateStr + " 00:00:00";
                endTime = dateStr + " 23:59:59";
                startPos = 1;
                launchTaskList.clear();
                isShowFinalPage = false;
                listGatherTasks("", startTime, endTime, getTaskStatusStr());
            }
        });

        mBtnTaskStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnWeekTask.setTextColor(ContextCompat.getColor(LaunchTaskListActivity.this, R.color.black));
                mBtnDayTask.setTextColor(ContextCompat.getColor(LaunchTaskListActivity.this, R.color.black));
                mBtnTaskStatus.setTextColor(ContextCompat.getColor(LaunchTaskListActivity.this, R.color.person_track_normal));

                //显示过滤区域
                if (mRlFilterArea.getVisibility() == View.GONE) {
                    mRlFilterArea.setVisibility(View.VISIBLE);
                    mRlFilterArea.bringToFront();
                } else if (mRlFilterArea.getVisibility() == View.VISIBLE) {
                    mRlFilterArea.setVisibility(View.GONE);
                }
            }
        });

        //未执行
        mCbTaskUnDo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box's label text is mapped through the dictionary records to the status
                // value used as the map key and sent to the server.
                String selectValue = StringUtils.toString(mCbTaskUnDo.getText());
                String status = StringUtils.toString(CommonUtil.valueDic(selectValue, mobileDictRecordDtos));

                if (isChecked) {
                    mCbTaskUnDo.setTextColor(ContextCompat.getColor(LaunchTaskListActivity.this, R.color.white));
                    mCbTaskUnDo.setBackgroundResource(R.drawable.filter_selected);
                    taskStatusMap.put(status, status);
                    startPos = 1;
                    launchTaskList.clear();
                    isShowFinalPage = false;
                    listGatherTasks("", startTime, endTime, getTaskStatusStr());
                } else {
                    taskStatusMap.remove(status);

                    //判断最少要选择一个状态
                    if (taskStatusMap.size() < 1) {
                        Toast.makeText(LaunchTaskListActivity.this, "至少保留一个过滤条件", Toast.LENGTH_SHORT).show();
                        // The map entry is restored and the box checked again.
                        taskStatusMap.put(status, status);
                        buttonView.setChecked(true);
                    } else {
                        mCbTaskUnDo.setTextColor(ContextCompat.getColor(LaunchTaskListActivity.this, R.color.person_track_normal));
                        mCbTaskUnDo.setBackgroundResource(R.drawable.filter_unselected);
                        startPos = 1;
                        launchTaskList.clear();
                        isShowFinalPage = false;
                        listGatherTasks("", startTime, endTime, getTaskStatusStr());
                    }
                }
            }
        });

        //待接收
        mCbTaskAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String selectValue = StringUtils.toString(mCbTaskAccept.getText());
                String status = StringUtils.toString(CommonUtil.valueDic(selectValue, mobileDictRecordDtos));

                if (isChecked) {
                    mCbTaskAccept.setTextColor(ContextCompat.getColor(LaunchTaskListActivity.this, R.color.white));
                    mCbTaskAccept.setBackgroundResource(R.drawable.filter_selected);
                    taskStatusMap.put(status, status);
                    startPos = 1;
                    launchTaskList.clear();
                    isShowFinalPage = false;
                    listGatherTasks("", startTime, endTime, getTaskStatusStr());
                } else {
                    taskStatusMap.remove(status);

                    //判断最少要选择一个类型
                    if (taskStatusMap.size() < 1) {
                        Toast.makeText(LaunchTaskListActivity.this, "至少保留一个过滤条件", Toast.LENGTH_SHORT).show();
                        taskStatusMap.put(status, status);
                        buttonView.setChecked(true);
                    } else {
                        mCbTaskAccept.setTextColor(ContextCompat.getColor(LaunchTaskListActivity.this, R.color.person_track_normal));
                        mCbTaskAccept.setBackgroundResource(R.drawable.filter_unselected);
                        startPos = 1;
                        launchTaskList.clear();
                        isShowFinalPage = false;
                        listGatherTasks("", startTime, endTime, getTaskStatusStr());
                    }

                }
            }
        });

        //进行中
        mCbTaskDoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String selectValue = StringUtils.toString(mCbTaskDoing.getText());
                String status = StringUtils.toString(CommonUtil.valueDic(selectValue, mobileDictRecordDtos));

                if (isChecked) {
                    mCbTaskDoing.setTextColor(ContextCompat.getColor(LaunchTaskListActivity.this, R.color.white));
                    mCbTaskDoing.setBackgroundResource(R.drawable.filter_selected);
                    taskStatusMap.put(status, status);
                    startPos = 1;
                    launchTaskList.clear();
                    isShowFinalPage = false;
                    listGatherTasks("", startTime, endTime, getTaskStatusStr());
                } else {
                    taskStatusMap.remove(status);

                    //判断最少要选择一个类型
                    if (taskStatusMap.size() < 1) {
                        Toast.makeText(LaunchTaskListActivity.this, "至少保留一个过滤条件", Toast.LENGTH_SHORT).show();
                        taskStatusMap.put(status, status);
                        buttonView.setChecked(true);
                    } else {
                        mCbTaskDoing.setTextColor(ContextCompat.getColor(LaunchTaskListActivity.this, R.color.person_track_normal));
                        mCbTaskDoing.setBackgroundResource(R.drawable.filter_unselected);
                        startPos = 1;
                        launchTaskList.clear();
                        isShowFinalPage = false;
                        listGatherTasks("", startTime, endTime, getTaskStatusStr());
                    }
                }
            }
        });

        //完成
        mCbTaskFinish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String selectValue = StringUtils.toString(mCbTaskFinish.getText());
                String status = StringUtils.toString(CommonUtil.valueDic(selectValue, mobileDictRecordDtos));

                if (isChecked) {
                    mCbTaskFinish.setTextColor(ContextCompat.getColor(LaunchTaskListActivity.this, R.color.white));
                    mCbTaskFinish.setBackgroundResource(R.drawable.filter_selected);
                    taskStatusMap.put(status, status);
                    startPos = 1;
                    launchTaskList.clear();
                    isShowFinalPage = false;
                    listGatherTasks("", startTime, endTime, getTaskStatusStr());
                } else {
                    taskStatusMap.remove(status);

                    //判断最少要选择一个类型
                    if (taskStatusMap.size() < 1) {
                        Toast.makeText(LaunchTaskListActivity.this, "至少保留一个过滤条件", Toast.LENGTH_SHORT).show();
                        taskStatusMap.put(status, status);
                        buttonView.setChecked(true);
                    } else {
                        mCbTaskFinish.setTextColor(ContextCompat.getColor(LaunchTaskListActivity.this, R.color.person_track_normal));
                        mCbTaskFinish.setBackgroundResource(R.drawable.filter_unselected);
                        startPos = 1;
                        launchTaskList.clear();
                        isShowFinalPage = false;
                        listGatherTasks("", startTime, endTime, getTaskStatusStr());
                    }
                }
            }
        });

        //逾期
        mCbTaskExpire.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String selectValue = StringUtils.toString(mCbTaskExpire.getText());
                String status = StringUtils.toString(CommonUtil.valueDic(selectValue, mobileDictRecordDtos));

                if (isChecked) {
                    mCbTaskExpire.setTextColor(ContextCompat.getColor(LaunchTaskListActivity.this, R.color.white));
                    mCbTaskExpire.setBackgroundResource(R.drawable.filter_selected);
                    taskStatusMap.put(status, status);
                    startPos = 1;
                    launchTaskList.clear();
                    isShowFinalPage = false;
                    listGatherTasks("", startTime, endTime, getTaskStatusStr());
                } else {
                    taskStatusMap.remove(status);

                    //判断最少要选择一个类型
                    if (taskStatusMap.size() < 1) {
                        Toast.makeText(LaunchTaskListActivity.this, "至少保留一个过滤条件", Toast.LENGTH_SHORT).show();
                        taskStatusMap.put(status, status);
                        buttonView.setChecked(true);
                    } else {
                        mCbTaskExpire.setTextColor(ContextCompat.getColor(LaunchTaskListActivity.this, R.color.person_track_normal));
                        mCbTaskExpire.setBackgroundResource(R.drawable.filter_unselected);
                        startPos = 1;
                        launchTaskList.clear();
                        isShowFinalPage = false;
                        listGatherTasks("", startTime, endTime, getTaskStatusStr());
                    }
                }
            }
        });

        mBtnNewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen for launching a new task; the list is refreshed later through
                // onNewIntent or the status-change broadcast, not here.
                Intent intent = new Intent(mContext, LaunchTaskActivity.class);
                startActivity(intent);
            }
        });

    }

    //根据名称、时间段和状态分页查询任务
    private void listGatherTasks(String taskName, String startTime, String endTime, String status) {
        // Requests one page starting at startPos with pageSize rows, sorted by gather_date with
        // asc set to "false", so the newest tasks come first.
        MobilePaginationDto page = new MobilePaginationDto();
        page.setStartPos(StringUtils.toString(startPos));
        page.setPageSize(StringUtils.toString(pageSize));
        page.setNeedsPaginate(true);
        page.setSortProperty("gather_date");
        page.setAsc("false");

        // The base request map from HttpUtil gets the window, the status string, the name and the
        // page; this class always passes an empty name.
        HashMap<String, Object> param = HttpUtil.initBaseRequest();
        param.put("gatherDateStart", startTime);
        param.put("gatherDateEnd", endTime);
        param.put("taskStatus", status);
        param.put("name", taskName);
        param.put("pagination", page);

        // The success callback runs after the response arrives, so any reset done before the call
        // has already emptied the list the rows are added to.
        SendRequeUtil.getInstance().sendPostRequest("http://service.example/task/mobile/core/taskQuery/listGatherTasks.do", param, new ReqSuccess() {
            @Override
            public void success(Object t) {
                // TypeToken keeps the nested generic type that erasure would drop, letting Gson
                // build a ResponseData holding an ArrayList of MobileTaskListDto.
                Type type = new TypeToken<ResponseData<ArrayList<MobileTaskListDto>>>() {
                }.getType();
                ResponseData<ArrayList<MobileTaskListDto>> data = GsonUtils.getGson().fromJson((String) t, type);
                // A null data field adds nothing and leaves startPos unchanged, but the pull view
                // is still told the refresh finished.
                ArrayList<MobileTaskListDto> list = data.getData();

                try {
                    if (list != null) {
                        //加载下一页
                        startPos = startPos + pageSize;

                        // A page with fewer rows than pageSize is the last one; its rows are
                        // added, and the toast appears only if an earlier response in this query
                        // already arrived.
                        if (list.size() >= 0 && list.size() < pageSize) {
                            //最后一页了
                            launchTaskList.addAll(list);
                            launchTaskListAdapter.notifyDataSetChanged();
                            if (isShowFinalPage) {
                                ToastUtils.showStr("已经是最后一页了");
                            }
                        } else if (list.size() == pageSize) {
                            //不是最后一页
                            launchTaskList.addAll(list);
                            launchTaskListAdapter.notifyDataSetChanged();
                        }
                    }
                    // Set after any response, so only later short pages in the same query trigger
                    // the last-page toast.
                    isShowFinalPage = true;  //之后再到末页时提示最后一页
                    // Ends the pull view's refreshing state for both pull-down and pull-up.
                    if (mPlvLaunchTask != null) {
                        mPlvLaunchTask.onRefreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, this, true);
    }

    @Override
    public void onBackPressed() {
        // finish is called before the default back handling, so the activity closes whatever the
        // base class does on back.
        finish();
        super.onBackPressed();
    }

    private void refreshByPull() {
        // Mode 1 is treated as pull-down: a full reset, with notifyDataSetChanged so the cleared
        // list shows at once before the reply arrives.
        if (mPlvLaunchTask.getCurrentMode() == 1) {  //下拉刷新

            startPos = 1;
            launchTaskList.clear();
            launchTaskListAdapter.notifyDataSetChanged();
            isShowFinalPage = false;
            listGatherTasks("", startTime, endTime, getTaskStatusStr());
        } else if (mPlvLaunchTask.getCurrentMode() == 2) {  //上拉刷新
            listGatherTasks("", startTime, endTime, getTaskStatusStr());

        }
    }

    //重新启动已存在的Activity时执行
    @Override
    protected void onNewIntent(Intent intent) {
        // When the running activity is brought back with a new intent, the list reloads from the
        // first page with the filters already chosen.
        super.onNewIntent(intent);
        //刷新列表
        startPos = 1;
        launchTaskList.clear();
        isShowFinalPage = false;
        listGatherTasks("", startTime, endTime, getTaskStatusStr());
    }

    /**
     * 广播接受者
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only this action triggers a reload; it reuses the current window and statuses,
            // starting again at the first page.
            if ("action_task_status_change".equals(intent.getAction())) {
                //刷新
                startPos = 1;
                launchTaskList.clear();
                isShowFinalPage = false;
                listGatherTasks("", startTime, endTime, getTaskStatusStr());

            }
        }
    }

}
