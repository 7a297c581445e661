/*
 * Searches the user's unfinished tasks by name as they type, shows the results in a
 * pull-to-refresh list, and opens a task's detail screen when a row is tapped. Each accepted text
 * change resets paging and calls listUnFinishedTasks, which posts a paged query and appends the
 * response to searchResultList. Pull-down restarts from the first page, while pull-up asks for the
 * next page using the startPos left by the previous response. A task-status broadcast re-runs the
 * current search. requestSeq is shared between sending and the callback, so only the newest
 * response changes the list.
 */
package cn.mr.venus.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import cn.mr.venus.R;
import cn.mr.venus.http.MobilePaginationDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.task.LaunchTaskListAdapter;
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

public class HomeTaskSearchActivity extends TaskSearchBaseActivity {
    /**
     * Registered in initData and unregistered in onDestroy; the two calls must stay paired.
     */
    private BroadcastReceiver receiver;
    /**
     * Reset to false by each new search and set to true after every response, so a short first
     * page stays silent and only a later short page shows the last-page toast.
     */
    private boolean isShowFinalPage = false;
    /**
     * Trimmed search text from the last accepted edit; pull refresh and the broadcast do nothing
     * while it is empty.
     */
    String taskName;
    /**
     * Counts requests sent. Only the response to the latest request is handled.
     */
    private int requestSeq = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        // Listens only for the task-status action, so the shown results follow status changes made
        // on other screens.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_task_status_change");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void initView() {
        super.initView();
        homeSearchAdapter = new LaunchTaskListAdapter(this, searchResultList);
        homeSearchAdapter.setFlag("home_search");
        mLvSearchResult.setAdapter(homeSearchAdapter);
        mLlSearchLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_contrail_m));
        mEtSearchContent.setBackgroundResource(R.drawable.bg_current_address_shape);
        mTvCancleSrarch.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_contrail_m));
        mTvCancleSrarch.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    @Override
    protected void initListener() {
        super.initListener();
        mLvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(HomeTaskSearchActivity.this, TaskDetailActivity.class);
                // position indexes searchResultList directly, so the adapter and this list must
                // always hold the same items in the same order.
                MobileTaskListDto mobileTaskListDto = searchResultList.get(position);
                intent.putExtra("task_id", mobileTaskListDto.getDataId());
                intent.putExtra("gatherDate", mobileTaskListDto.getGatherDate());
                intent.putExtra("taskStatus", mobileTaskListDto.getTaskStatus());
                startActivity(intent);
            }
        });
        mPlvSearchResult.setOnRefreshListener(new PullPushRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshByPull();
            }
        });
        mTvCancleSrarch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mEtSearchContent.addTextChangedListener(new TextWatcher() {
            // Latest text captured in onTextChanged; afterTextChanged reads it for the length
            // check.
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty box clears the results without sending a request.
                if (editable.toString().length() == 0) {
                    searchResultList.clear();
                    homeSearchAdapter.notifyDataSetChanged();
                } else {
                    selectionStart = mEtSearchContent.getSelectionStart();
                    selectionEnd = mEtSearchContent.getSelectionEnd();
                    // If the text is over TITLE_MAX_NUM, the character just before the cursor is
                    // removed. For example, with a limit of 20 and a 21st character typed at
                    // cursor 21, the range 20..21 is deleted. setText then re-enters this watcher
                    // with text inside the limit, and that pass runs the search.
                    if (temp.length() > TITLE_MAX_NUM) {
                        editable.delete(selectionStart - 1, selectionEnd);
                        // Copied to a local before setText, because setText re-enters this watcher
                        // and overwrites the selection fields.
                        int tempSelection = selectionEnd;
                        mEtSearchContent.setText(editable);
                        mEtSearchContent.setSelection(tempSelection);
                    } else {
                        // Stored in the field so that pull refresh and the broadcast can repeat
                        // this search.
                        taskName = mEtSearchContent.getText().toString().trim();
                        searchResultList.clear();
                        if (!StringUtils.isEmpty(taskName)) {
                            // A new search term always restarts at the first page.
                            startPos = 1;
                            isShowFinalPage = false;
                            listUnFinishedTasks(taskName);
                        } else {
                            searchResultList.clear();
                            homeSearchAdapter.notifyDataSetChanged();
                        }

                    }

                }

            }
        });
    }

    /**
     * Builds a pagination block from startPos and pageSize, sorted by gather_date descending, and
     * filters on statuses "1,2,3" plus the name. The callback appends the parsed page to
     * searchResultList and moves startPos on by one page.
     */
    private void listUnFinishedTasks(String taskName) {
        MobilePaginationDto pageDto = new MobilePaginationDto();
        pageDto.setStartPos(StringUtils.toString(startPos));
        pageDto.setPageSize(StringUtils.toString(pageSize));
        pageDto.setSortProperty("gather_date");
        pageDto.setAsc("false");
        HashMap<String, Object> params = HttpUtil.initBaseRequest();
        params.put("personalTaskStatus", "1,2,3");
        params.put("name", taskName);
        params.put("pagination", pageDto);
        // Incrementing before sending makes every earlier in-flight callback see a mismatch. For
        // example, typing "a" and then "b" sends seq 1 and then seq 2, and the response to seq 1
        // is dropped whenever it arrives.
        final int seq = ++requestSeq;
        SendRequeUtil.getInstance().sendPostRequest("http://tasks.example/task/mobile/core/taskQuery/listUnFinishedTasks.do", params, new ReqSuccess() {
            @Override
            public void success(Object resultData) {
                if (seq != requestSeq) {
                    return;
                }
                Type type = new TypeToken<ResponseData<ArrayList<MobileTaskListDto>>>() {
                }.getType();
                ArrayList<MobileTaskListDto> data = GsonUtils.getGson().<ResponseData<ArrayList<MobileTaskListDto>>>fromJson((String) resultData, type).getData();
                try {
                    if (data != null) {
                        // If the box was emptied while the request was in flight, the list is
                        // cleared instead of filled.
                        if (mEtSearchContent.getText().toString().trim().length() == 0) {
                            searchResultList.clear();
                            homeSearchAdapter.notifyDataSetChanged();
                        } else {
                            // Advances whatever the page size turns out to be. For example,
                            // startPos 1 with pageSize 10 becomes 11, and the next pull-up asks
                            // for the items from 11 on.
                            startPos += pageSize;
                            // A page with fewer than pageSize items is the last one. A page of
                            // exactly pageSize is appended, and further pages may exist.
                            if (data.size() >= 0 && data.size() < pageSize) {
                                //这里应该显示一个：暂无更多数据提示.
                                searchResultList.addAll(data);
                                homeSearchAdapter.notifyDataSetChanged();
                                if (isShowFinalPage) {
                                    ToastUtils.showStr("已经是最后一页了");
                                }
                            } else if (data.size() == pageSize) {
                                searchResultList.addAll(data);
                                homeSearchAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Set after every response, including one with null data.
                    isShowFinalPage = true;
                    // Ends the pull indicator so the list can be pulled again.
                    if (mPlvSearchResult != null) {
                        mPlvSearchResult.onRefreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, HomeTaskSearchActivity.this, true);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    private void refreshByPull() {
        if (StringUtils.isEmpty(taskName)) {
            return;
        }
        // Mode 2 keeps the list and startPos, so the next page is appended below the rows already
        // shown.
        if (mPlvSearchResult.getCurrentMode() == 1) {
            //下拉刷新
            startPos = 1;
            searchResultList.clear();
            homeSearchAdapter.notifyDataSetChanged();
            isShowFinalPage = false;
            listUnFinishedTasks(taskName);
        } else if (mPlvSearchResult.getCurrentMode() == 2) {
            //上拉刷新
            listUnFinishedTasks(taskName);
        }
    }

    /**
     * Re-runs the current search from the first page when a task's status changes.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_task_status_change".equals(intent.getAction())) {
                if (StringUtils.isEmpty(taskName)) {
                    return;
                } else {
                    // The list is cleared here without notifying the adapter; the next redraw
                    // comes from the response handler.
                    startPos = 1;
                    searchResultList.clear();
                    isShowFinalPage = false;
                    listUnFinishedTasks(taskName);
                }

            }
        }
    }
}
