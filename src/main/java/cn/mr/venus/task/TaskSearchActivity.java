/*
 * Runs a task search screen. It reads the filter criteria from the launching intent, sends a
 * server query each time the search box changes, and shows the results in a list backed by the
 * inherited searchResultList. The task type picks one of three list endpoints, and each request
 * sends the current startPos and pageSize. Each successful response appends rows and moves
 * startPos forward. Pull-to-refresh reloads from the first page or fetches the next page. A tapped
 * row opens the task detail screen, and a task-status broadcast reruns the current query from the
 * first page.
 */
package cn.mr.venus.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import cn.mr.venus.http.MobilePaginationDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.main.TaskSearchBaseActivity;
import cn.mr.venus.taskdetails.TaskDetailActivity;
import cn.mr.venus.taskdetails.dto.MobileTaskListDto;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.widget.pullrefreshview.PullPushRefreshBase;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class TaskSearchActivity extends TaskSearchBaseActivity {

    /**
     * Set false whenever a search restarts and true once a response has been handled. The "last
     * page" toast therefore appears only on later loads, not when the first page is already short.
     */
    private boolean isShowFinalPage = false;
    /**
     * The trimmed text of the current query. Pull refresh and the broadcast receiver reuse it, and
     * each response compares its own query with it before changing the list.
     */
    String taskName;
    /**
     * Kept in a field so that onDestroy unregisters the same instance that initData registered.
     */
    private MyReceiver receiver;
    /**
     * Passed to the adapter through setSearchFlag, which only listGatherTasks calls.
     */
    private String flag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        // The type value must be "launch_task", "undo_task" or "completed_task". Every dispatch in
        // this class checks only these three strings, so any other value, or a missing extra,
        // sends no request at all.
        taskType = intent.getStringExtra("tasktype_search");
        startTime = intent.getStringExtra("task_start_time_search");
        endTime = intent.getStringExtra("task_end_time_search");
        taskStatus = intent.getStringExtra("task_status_search");

        // getStringExtra returns null when the extra is absent, so this can replace the
        // empty-string default with null.
        flag = getIntent().getStringExtra("SEARCH_LAUNCH");

        //注册广播接收器
        receiver = new MyReceiver();
        // Only the task-status-change action is delivered to MyReceiver. It is registered here and
        // released in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_task_status_change");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void initView() {
        super.initView();
        // 搜索适配器
        homeSearchAdapter = new LaunchTaskListAdapter(TaskSearchActivity.this, searchResultList);
        homeSearchAdapter.setFlag("home_search");
        mLvSearchResult.setAdapter(homeSearchAdapter);
    }

    //注销广播接收器
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initData.
        unregisterReceiver(receiver);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mLvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TaskSearchActivity.this, TaskDetailActivity.class);
                // The position indexes straight into searchResultList, the same list the adapter
                // draws. The id, gather date and status of the row are passed to the detail
                // screen.
                MobileTaskListDto dto = searchResultList.get(position);
                intent.putExtra("task_id", dto.getDataId());
                intent.putExtra("gatherDate", dto.getGatherDate());
                intent.putExtra("taskStatus", dto.getTaskStatus());
                startActivity(intent);
            }
        });

        mPlvSearchResult.setOnRefreshListener(new PullPushRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull down or pull up both go through refreshByPull, which reads the list's
                // current mode to choose between a reload and a next page.
                refreshByPull();
            }
        });

        mTvCancleSrarch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the screen without clearing anything.
                finish();
            }
        });

        mEtSearchContent.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the latest text so afterTextChanged can check its length against the
                // limit.
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied box clears the results at once and sends no request.
                if (s.toString().length() == 0) {
                    searchResultList.clear();
                    homeSearchAdapter.notifyDataSetChanged();
                    return;
                }

                selectionStart = mEtSearchContent.getSelectionStart();
                selectionEnd = mEtSearchContent.getSelectionEnd();

                // Over the limit, the character just before the cursor is deleted. For example,
                // with a limit of 5 and the cursor at 6 after typing a sixth character, delete(5,
                // 6) removes it. Calling setText fires this watcher again, and it is on that pass
                // that the shortened text is searched.
                if (temp.length() > TITLE_MAX_NUM) {
                    // 超出长度时删除刚输入的字符
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    mEtSearchContent.setText(s);
                    mEtSearchContent.setSelection(tempSelection);
                } else {
                    // Clearing the list before the request means the new results replace the old
                    // ones rather than being appended to them.
                    taskName = mEtSearchContent.getText().toString().trim();
                    searchResultList.clear();
                    if (!StringUtils.isEmpty(taskName)) {
                        // A new query always starts again from page one and lets the first
                        // response pass without the last-page toast.
                        startPos = 1;
                        isShowFinalPage = false;
                        // 我领用的任务
                        if ("launch_task".equals(taskType)) {
                            listGatherTasks(taskName, startTime, endTime, taskStatus);
                        }
                        // 待完成的任务
                        else if ("undo_task".equals(taskType)) {
                            listUnFinishedTasks(taskName, startTime, endTime, taskStatus);
                        }
                        // 已完成的任务
                        else if ("completed_task".equals(taskType)) {
                            listFinishedTasks(taskName, startTime, endTime);
                        }
                    } else {
                        searchResultList.clear();
                        homeSearchAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * 我领用的任务
     */
    private void listGatherTasks(String taskName, String startTime, String endTime, String taskStatus) {
        // startPos and pageSize come from the base class and are sent as strings. The results are
        // sorted by gather_date, newest first.
        MobilePaginationDto paginationDto = new MobilePaginationDto();
        paginationDto.setStartPos(StringUtils.toString(startPos));
        paginationDto.setPageSize(StringUtils.toString(pageSize));
        paginationDto.setSortProperty("gather_date");
        paginationDto.setAsc("false");
        HashMap<String, Object> map = HttpUtil.initBaseRequest();
        map.put("gatherDateStart", startTime);
        map.put("gatherDateEnd", endTime);
        map.put("taskStatus", taskStatus);
        map.put("name", taskName);
        map.put("pagination", paginationDto);
        // Only the list of tasks the user gathered uses this endpoint. It filters by gather date
        // range, task status and name.
        String url = "https://tasks.example/task/mobile/core/taskQuery/listGatherTasks.do";
        // These are captured now so the callback can tell whether the query or the page has
        // changed while the request was in flight.
        final String reqName = taskName;
        final int reqStartPos = startPos;
        // The search flag is set on the adapter here only, not in the other two list methods.
        homeSearchAdapter.setSearchFlag(flag);
        SendRequeUtil.getInstance().sendPostRequest(url, map, new ReqSuccess() {
            @Override
            public void success(Object o) {
                Type type = new TypeToken<ResponseData<ArrayList<MobileTaskListDto>>>() {
                }.getType();
                // The response body is taken as a JSON string holding a ResponseData whose data is
                // a list of tasks. If that data is null, the list is left unchanged but the
                // refresh spinner is still stopped.
                ResponseData<ArrayList<MobileTaskListDto>> rd = GsonUtils.getGson().fromJson((String) o, type);
                ArrayList<MobileTaskListDto> list = rd.getData();
                try {
                    if (null != list) {

                        // If the box was emptied while the request was pending, the response is
                        // dropped and the list stays empty.
                        if (mEtSearchContent.getText().toString().trim().length() == 0) {
                            searchResultList.clear();
                            homeSearchAdapter.notifyDataSetChanged();
                            if (mPlvSearchResult != null) {
                                mPlvSearchResult.onRefreshComplete();
                            }
                            return;
                        }
                        // A late response is dropped. For example, if "ab" was sent and the user
                        // then typed "abc", taskName is now "abc", so the "ab" result never
                        // reaches the list. A reply whose page has already been consumed is
                        // dropped the same way.
                        if (!reqName.equals(TaskSearchActivity.this.taskName) || reqStartPos != startPos) {
                            return;
                        }

                        // This advances to the next page. With a pageSize of 10, the first request
                        // sends 1 and the next load-more sends 11.
                        startPos = startPos + pageSize;
                        // A page shorter than pageSize means there is no more data. Its rows are
                        // still added, and the toast shows only if an earlier response was already
                        // handled.
                        if (list.size() >= 0 && list.size() < pageSize) {
                            searchResultList.addAll(list);
                            homeSearchAdapter.notifyDataSetChanged();
                            if (isShowFinalPage) {
                                ToastUtils.showStr("已经是最后一页了");
                            }
                        } else if (list.size() == pageSize) {
                            searchResultList.addAll(list);
                            homeSearchAdapter.notifyDataSetChanged();
                        }
                    }
                    // Reached after any response that is not stale, including one with a null
                    // list, so later loads can show the last-page toast.
                    isShowFinalPage = true;
                    if (mPlvSearchResult != null) {
                        mPlvSearchResult.onRefreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, true);
    }

    /**
     * 待完成的任务
     */
    private void listUnFinishedTasks(String taskName, String startTime, String endTime, String taskStatus) {
        MobilePaginationDto paginationDto = new MobilePaginationDto();
        paginationDto.setStartPos(StringUtils.toString(startPos));
        paginationDto.setPageSize(StringUtils.toString(pageSize));
        paginationDto.setSortProperty("gather_date");
        paginationDto.setAsc("false");
        HashMap<String, Object> map = HttpUtil.initBaseRequest();
        map.put("gatherDateStart", startTime);
        map.put("gatherDateEnd", endTime);
        // Unlike the gathered list, this endpoint takes the status under personalTaskStatus. The
        // response handling that follows is the same.
        map.put("personalTaskStatus", taskStatus);
        map.put("name", taskName);
        map.put("pagination", paginationDto);
        String url = "https://tasks.example/task/mobile/core/taskQuery/listUnFinishedTasks.do";
        final String reqName = taskName;
        final int reqStartPos = startPos;
        SendRequeUtil.getInstance().sendPostRequest(url, map, new ReqSuccess() {
            @Override
            public void success(Object o) {
                Type type = new TypeToken<ResponseData<ArrayList<MobileTaskListDto>>>() {
                }.getType();
                ResponseData<ArrayList<MobileTaskListDto>> rd = GsonUtils.getGson().fromJson((String) o, type);

                ArrayList<MobileTaskListDto> list = rd.getData();
                try {
                    if (null != list) {

                        if (mEtSearchContent.getText().toString().trim().length() == 0) {
                            searchResultList.clear();
                            homeSearchAdapter.notifyDataSetChanged();
                            if (mPlvSearchResult != null) {
                                mPlvSearchResult.onRefreshComplete();
                            }
                            return;
                        }
                        if (!reqName.equals(TaskSearchActivity.this.taskName) || reqStartPos != startPos) {
                            return;
                        }

                        startPos = startPos + pageSize;
                        if (list.size() >= 0 && list.size() < pageSize) {
                            searchResultList.addAll(list);
                            homeSearchAdapter.notifyDataSetChanged();
                            if (isShowFinalPage) {
                                ToastUtils.showStr("已经是最后一页了");
                            }
                        } else if (list.size() == pageSize) {
                            searchResultList.addAll(list);
                            homeSearchAdapter.notifyDataSetChanged();
                        }
                    }
                    isShowFinalPage = true;
                    if (mPlvSearchResult != null) {
                        mPlvSearchResult.onRefreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, true);
    }


    /**
     * 已完成的任务
     */
    private void listFinishedTasks(String taskName, String startTime, String endTime) {
        MobilePaginationDto paginationDto = new MobilePaginationDto();
        paginationDto.setStartPos(StringUtils.toString(startPos));
        paginationDto.setPageSize(StringUtils.toString(pageSize));
        // Completed tasks are sorted by finish_time, and the start and end times are sent as a
        // finish-date range. No status filter is sent.
        paginationDto.setSortProperty("finish_time");
        paginationDto.setAsc("false");
        HashMap<String, Object> map = HttpUtil.initBaseRequest();
        map.put("finishDateStart", startTime);
        map.put("finishDateEnd", endTime);
        map.put("name", taskName);
        map.put("pagination", paginationDto);
        String url = "https://tasks.example/task/mobile/core/taskQuery/listFinishedTasks.do";
        final String reqName = taskName;
        final int reqStartPos = startPos;
        SendRequeUtil.getInstance().sendPostRequest(url, map, new ReqSuccess() {
            @Override
            public void success(Object o) {
                Type type = new TypeToken<ResponseData<ArrayList<MobileTaskListDto>>>() {
                }.getType();
                ResponseData<ArrayList<MobileTaskListDto>> rd = GsonUtils.getGson().fromJson((String) o, type);
                ArrayList<MobileTaskListDto> list = rd.getData();
                try {
                    if (null != list) {

                        if (mEtSearchContent.getText().toString().trim().length() == 0) {
                            searchResultList.clear();
                            homeSearchAdapter.notifyDataSetChanged();
                            if (mPlvSearchResult != null) {
                                mPlvSearchResult.onRefreshComplete();
                            }
                            return;
                        }
                        if (!reqName.equals(TaskSearchActivity.this.taskName) || reqStartPos != startPos) {
                            return;
                        }

                        // This advances startPos in the same way as the other list methods, so
                        // load-more requests keep moving forward one page at a time.
                        startPos = startPos + pageSize;
                        if (list.size() >= 0 && list.size() < pageSize) {
                            searchResultList.addAll(list);
                            homeSearchAdapter.notifyDataSetChanged();
                            if (isShowFinalPage) {
                                ToastUtils.showStr("已经是最后一页了");
                            }
                        } else if (list.size() == pageSize) {
                            searchResultList.addAll(list);
                            homeSearchAdapter.notifyDataSetChanged();
                        }
                    }
                    isShowFinalPage = true;
                    if (mPlvSearchResult != null) {
                        mPlvSearchResult.onRefreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, true);
    }

    @Override
    public void onBackPressed() {
        // The screen is closed first, then the default back handling runs.
        finish();
        super.onBackPressed();
    }

    private void refreshByPull() {
        // With no query yet, a pull does nothing, and the spinner is not stopped here.
        if (StringUtils.isEmpty(taskName)) {
            return;
        }
        // 1：下拉刷新，2：上拉加载更多
        if (mPlvSearchResult.getCurrentMode() == 1) {
            // Pull-down resets to page one and clears the visible rows before requesting, so the
            // reload replaces the list.
            startPos = 1;
            isShowFinalPage = false;
            searchResultList.clear();
            homeSearchAdapter.notifyDataSetChanged();
            // 我领用的任务
            if ("launch_task".equals(taskType)) {
                listGatherTasks(taskName, startTime, endTime, taskStatus);
            }
            // 待完成的任务
            else if ("undo_task".equals(taskType)) {
                listUnFinishedTasks(taskName, startTime, endTime, taskStatus);
            }
            // 已完成的任务
            else if ("completed_task".equals(taskType)) {
                listFinishedTasks(taskName, startTime, endTime);
            }

        } else if (mPlvSearchResult.getCurrentMode() == 2) {

            // 我领用的任务
            if ("launch_task".equals(taskType)) {
                // Load-more leaves startPos as the last response set it, so this requests the next
                // page and appends its rows.
                listGatherTasks(taskName, startTime, endTime, taskStatus);
            }
            // 待完成的任务
            else if ("undo_task".equals(taskType)) {
                listUnFinishedTasks(taskName, startTime, endTime, taskStatus);
            }
            // 已完成的任务
            else if ("completed_task".equals(taskType)) {
                listFinishedTasks(taskName, startTime, endTime);
            }
        }
    }

    // 自定义接收器，任务状态变化时重新查询
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is ignored. Without a current query there is nothing to rerun.
            if ("action_task_status_change".equals(intent.getAction())) {
                if (StringUtils.isEmpty(taskName)) {
                    return;
                }
                // This resets paging and empties the list before rerunning the query, so the
                // refreshed results replace the old rows instead of being appended to them.
                startPos = 1;
                isShowFinalPage = false;
                searchResultList.clear();

                // 我领用的任务
                if ("launch_task".equals(taskType)) {
                    listGatherTasks(taskName, startTime, endTime, taskStatus);
                }
                // 待完成的任务
                else if ("undo_task".equals(taskType)) {
                    listUnFinishedTasks(taskName, startTime, endTime, taskStatus);
                }
                // 已完成的任务
                else if ("completed_task".equals(taskType)) {
                    listFinishedTasks(taskName, startTime, endTime);
                }
            }
        }

    }
}
