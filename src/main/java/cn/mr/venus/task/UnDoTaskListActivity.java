/*
 * Shows the user's unfinished tasks as a paged list and reloads it whenever the status filters,
 * the chosen day or a task's state changes. Each reload follows one pattern: reset startPos to 1,
 * clear launchTaskList, set isShowFinalPage to false, then call listUnFinishedTasks, which posts
 * the query and appends the returned page to the shared list. Pull-down refresh and pull-up paging
 * reuse that method, and paging continues from the advanced startPos with the last status string
 * sent. The status filter lives in taskStatusMap and is kept non-empty, while the day comes from
 * the text in mTvShowDate.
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
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Specialises the shared task-list screen for pending tasks by hiding the new-task and finished
 * filters, starting with three statuses selected and sending queries to the unfinished-task
 * endpoint.
 */
public class UnDoTaskListActivity extends BaseTaskActivity {

	/**
	 * Stays false until the first page of a query arrives, so the last-page toast appears only
	 * when a later page comes back short.
	 */
	private boolean isShowFinalPage = false;
	/**
	 * Holds the status string of the most recent query so that pull-up paging asks for more of the
	 * same result set.
	 */
	private String lastTaskStatus = "";
	/**
	 * Created and registered in initData and released in onDestroy; the two calls must stay
	 * paired.
	 */
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning false leaves the menu event unconsumed after the search screen has been
		// opened.
		setMenu(R.menu.menu_task_search, new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.menu_task_search) {
					Intent intent = new Intent(UnDoTaskListActivity.this, TaskSearchActivity.class);
					// 待办任务
					intent.putExtra("tasktype_search", "undo_task");
					String showDate = mTvShowDate.getText().toString();
					String beginTime = "";
					String endTime = "";
					// With no day shown, both bounds go out as empty strings; otherwise day D
					// becomes the range D 00:00:00 to D 23:59:59.
					if (!StringUtils.isEmpty(showDate)) {
						beginTime = showDate + " 00:00:00";
						endTime = showDate + " 23:59:59";
					}
					intent.putExtra("task_start_time_search", beginTime);
					intent.putExtra("task_end_time_search", endTime);
					intent.putExtra("task_status_search", getTaskStatusStr());
					startActivity(intent);
				}
				return false;
			}
		});

	}

	@Override
	protected void initData() {
		super.initData();
		// 待办任务默认的过滤条件
		taskStatusMap.put("1", "1");
		taskStatusMap.put("2", "2");
		taskStatusMap.put("3", "3");
		startPos = 1;
		launchTaskList.clear();
		isShowFinalPage = false;
		// The first query runs before the receiver is registered, so any broadcast sent before
		// registration is not seen.
		listUnFinishedTasks("", getTaskStatusStr());
		// 注册广播, 以便于状态改变时刷新
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_task_status_change");
		// Registering at runtime with this filter limits onReceive to the one action string that
		// is checked again below.
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here balances the registration in initData, so the receiver does not
		// outlive the activity.
		unregisterReceiver(receiver);
	}


	/**
	 * Inner class, so it can reset the outer activity's paging state and requery with the current
	 * filter.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Performs the same full reset as a filter change, so a task whose status changed
			// elsewhere moves into or out of this list.
			if ("action_task_status_change".equals(intent.getAction())) {
				startPos = 1;
				launchTaskList.clear();
				isShowFinalPage = false;
				listUnFinishedTasks("", getTaskStatusStr());
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		TermTableDao termTableDao = new TermTableDao();
		// The title is "待办" followed by the term's self-defined name, or else its default name, or
		// else the literal "任务" when no term row is found.
		MobileTerminologyDto task = termTableDao.queryTerm("任务");
		String topTitle = "待办";
		if (task != null) {
			if (!StringUtils.isEmpty(task.getSelfDefineName())) {
				topTitle += task.getSelfDefineName();
			} else {
				topTitle += task.getDefaultName();
			}
		} else {
			topTitle += "任务";
		}
		initTitleBar(topTitle, true);
		// Only the day button stays visible, and it is relabelled as the all button; its highlight
		// colour marks it as the active mode at start.
		mBtnWeekTask.setVisibility(View.INVISIBLE);
		mBtnDayTask.setVisibility(View.VISIBLE);
		mBtnDayTask.setText("全部");
		mBtnDayTask.setTextColor(ContextCompat.getColor(this, R.color.person_track_normal));
		mBtnTaskStatus.setTextColor(ContextCompat.getColor(this, R.color.black));
		
		mBtnNewAdd.setVisibility(View.GONE);
		mCbTaskFinish.setVisibility(View.GONE);
		
		// These three boxes start checked and styled as selected to match the three keys placed in
		// taskStatusMap by initData.
		mCbTaskUnDo.setChecked(true);
		mCbTaskUnDo.setTextColor(ContextCompat.getColor(this, R.color.white));
		mCbTaskUnDo.setBackgroundResource(R.drawable.filter_selected);

		mCbTaskAccept.setChecked(true);
		mCbTaskAccept.setTextColor(ContextCompat.getColor(this, R.color.white));
		mCbTaskAccept.setBackgroundResource(R.drawable.filter_selected);

		mCbTaskDoing.setChecked(true);
		mCbTaskDoing.setTextColor(ContextCompat.getColor(this, R.color.white));
		mCbTaskDoing.setBackgroundResource(R.drawable.filter_selected);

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
				Intent intent = new Intent(UnDoTaskListActivity.this, TaskDetailActivity.class);
				// The position indexes launchTaskList directly, so the adapter must be backed by
				// that same list.
				MobileTaskListDto taskListDto = launchTaskList.get(position);
				intent.putExtra("task_id", taskListDto.getDataId());
				intent.putExtra("gatherDate", taskListDto.getGatherDate());
				intent.putExtra("taskStatus", taskListDto.getTaskStatus());
				// 任务详情的请求码
				startActivityForResult(intent, REFRESH_TASK_LIST);
			}
		});

		mPlvLaunchTask.setOnRefreshListener(new PullPushRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshByPull();
			}
		});

		// Highlights the all button, greys out the status button and reloads from the first page.
		mBtnDayTask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBtnDayTask.setTextColor(ContextCompat.getColor(UnDoTaskListActivity.this, R.color.person_track_normal));
				mBtnTaskStatus.setTextColor(ContextCompat.getColor(UnDoTaskListActivity.this, R.color.black));
				// This sends the fixed list "1,2,3" and leaves taskStatusMap and the checkboxes as
				// they are. Pull-up paging reuses the status of the last query.
				String taskStatus = "1,2,3";
				startPos = 1;
				launchTaskList.clear();
				isShowFinalPage = false;
				listUnFinishedTasks("", taskStatus);
			}
		});

		mBtnTaskStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBtnDayTask.setTextColor(ContextCompat.getColor(UnDoTaskListActivity.this, R.color.black));
				mBtnTaskStatus.setTextColor(ContextCompat.getColor(UnDoTaskListActivity.this, R.color.person_track_normal));
				// Toggles the filter panel. bringToFront keeps it drawn above the list while it is
				// open.
				if (mRlFilterArea.getVisibility() == View.GONE) {
					mRlFilterArea.setVisibility(View.VISIBLE);
					mRlFilterArea.bringToFront();
				} else if (mRlFilterArea.getVisibility() == View.VISIBLE) {
					mRlFilterArea.setVisibility(View.GONE);
				}
			}
		});

		mCbTaskUnDo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 获取选中的key值
				String taskUnDoStaus = StringUtils
						.toString(mCbTaskUnDo.getText());
				// The map key comes from the dictionary entry that matches the box's visible
				// label, not from a fixed code.
				String key = StringUtils.toString(CommonUtil.valueDic(
						taskUnDoStaus, mobileDictRecordDtos));
				// Each check adds the key and reloads from the first page using the new combined
				// status string.
				if (isChecked) {
					mCbTaskUnDo.setTextColor(ContextCompat.getColor(UnDoTaskListActivity.this, R.color.white));
					mCbTaskUnDo.setBackgroundResource(R.drawable.filter_selected);

					taskStatusMap.put(key, key);
					startPos = 1;
					launchTaskList.clear();
					isShowFinalPage = false;
					listUnFinishedTasks("", getTaskStatusStr());
				} else {
					taskStatusMap.remove(key);
					// taskStatusMap must never be empty. Unchecking the last filter puts its key
					// back and checks the box again.
					if (taskStatusMap.size() < 1) {
						Toast.makeText(UnDoTaskListActivity.this, "至少保留一个过滤条件", Toast.LENGTH_SHORT).show();
						taskStatusMap.put(key, key);
						// setChecked(true) changes the state, so this listener runs again with
						// isChecked true; that pass restyles the box as selected and reloads the
						// list.
						buttonView.setChecked(true);
					} else {
						mCbTaskUnDo.setTextColor(ContextCompat.getColor(UnDoTaskListActivity.this, R.color.person_track_normal));
						mCbTaskUnDo.setBackgroundResource(R.drawable.filter_unselected);

						startPos = 1;
						launchTaskList.clear();
						isShowFinalPage = false;
						listUnFinishedTasks("", getTaskStatusStr());
					}
				}
			}
		});

		mCbTaskAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same flow as the first status box: map the label to a key, add or remove it,
				// keep at least one key, then reload.
				String taskUnDoStaus = StringUtils.toString(mCbTaskAccept.getText());
				String key = StringUtils.toString(CommonUtil.valueDic(
						taskUnDoStaus, mobileDictRecordDtos));
				if (isChecked) {
					mCbTaskAccept.setTextColor(ContextCompat.getColor(UnDoTaskListActivity.this, R.color.white));
					mCbTaskAccept.setBackgroundResource(R.drawable.filter_selected);

					taskStatusMap.put(key, key);
					startPos = 1;
					launchTaskList.clear();
					isShowFinalPage = false;
					listUnFinishedTasks("", getTaskStatusStr());
				} else {
					taskStatusMap.remove(key);
					if (taskStatusMap.size() < 1) {
						Toast.makeText(UnDoTaskListActivity.this, "至少保留一个过滤条件", Toast.LENGTH_SHORT).show();
						taskStatusMap.put(key, key);
						buttonView.setChecked(true);
					} else {
						mCbTaskAccept.setTextColor(ContextCompat.getColor(UnDoTaskListActivity.this, R.color.person_track_normal));
						mCbTaskAccept.setBackgroundResource(R.drawable.filter_unselected);

						startPos = 1;
						launchTaskList.clear();
						isShowFinalPage = false;
						listUnFinishedTasks("", getTaskStatusStr());
					}
				}
			}
		});

		mCbTaskDoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same flow as the first status box, applied to this box's own label and styling.
				String taskUnDoStaus = StringUtils.toString(mCbTaskDoing.getText());
				String key = StringUtils.toString(CommonUtil.valueDic(
						taskUnDoStaus, mobileDictRecordDtos));
				if (isChecked) {
					mCbTaskDoing.setTextColor(ContextCompat.getColor(UnDoTaskListActivity.this, R.color.white));
					mCbTaskDoing.setBackgroundResource(R.drawable.filter_selected);

					taskStatusMap.put(key, key);
					startPos = 1;
					launchTaskList.clear();
					isShowFinalPage = false;
					listUnFinishedTasks("", getTaskStatusStr());
				} else {
					taskStatusMap.remove(key);
					if (taskStatusMap.size() < 1) {
						Toast.makeText(UnDoTaskListActivity.this, "至少保留一个过滤条件", Toast.LENGTH_SHORT).show();
						taskStatusMap.put(key, key);
						buttonView.setChecked(true);
					} else {
						mCbTaskDoing.setTextColor(ContextCompat.getColor(UnDoTaskListActivity.this, R.color.person_track_normal));
						mCbTaskDoing.setBackgroundResource(R.drawable.filter_unselected);

						startPos = 1;
						launchTaskList.clear();
						isShowFinalPage = false;
						listUnFinishedTasks("", getTaskStatusStr());
					}
				}
			}
		});

		mCbTaskExpire.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same add and remove logic as the other boxes, except that checking it may reveal
				// the calendar instead of querying at once.
				String taskUnDoStaus = StringUtils.toString(mCbTaskExpire.getText());
				String key = StringUtils.toString(CommonUtil.valueDic(
						taskUnDoStaus, mobileDictRecordDtos));
				if (isChecked) {
					mCbTaskExpire.setTextColor(ContextCompat.getColor(UnDoTaskListActivity.this, R.color.white));
					mCbTaskExpire.setBackgroundResource(R.drawable.filter_selected);

					taskStatusMap.put(key, key);
					// If the calendar is already open, a day may already be set, so the query runs
					// immediately.
					if (mLlCalendar.getVisibility() == View.VISIBLE) {
						startPos = 1;
						launchTaskList.clear();
						isShowFinalPage = false;
						listUnFinishedTasks("", getTaskStatusStr());
					} else {
						// If the calendar was hidden, only the date row is shown; the reload is
						// left to dateSelected once the user picks a day.
						mLlCalendar.setVisibility(View.VISIBLE);
					}
				} else {
					taskStatusMap.remove(key);
					if (taskStatusMap.size() < 1) {
						Toast.makeText(UnDoTaskListActivity.this, "至少保留一个过滤条件", Toast.LENGTH_SHORT).show();
						taskStatusMap.put(key, key);
						buttonView.setChecked(true);
					} else {
						mCbTaskExpire.setTextColor(ContextCompat.getColor(UnDoTaskListActivity.this, R.color.person_track_normal));
						mCbTaskExpire.setBackgroundResource(R.drawable.filter_unselected);

						startPos = 1;
						launchTaskList.clear();
						isShowFinalPage = false;
						listUnFinishedTasks("", getTaskStatusStr());
					}
				}
			}
		});

		mIvSelectDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateSelectedDialog.show();
			}
		});

		mIvDeletedate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String taskStatus = getTaskStatusStr();
				// While the status string contains "5", the day cannot be cleared;
				// listUnFinishedTasks also refuses to query for that status without a day.
				if (taskStatus.contains("5")) {
					ToastUtils.showLong(UnDoTaskListActivity.this, "该状态下不可以清除时间!");
				} else {
					// Clearing the day removes the date range from the query and hides the
					// calendar row before reloading.
					mTvShowDate.setText("");
					mLlCalendar.setVisibility(View.GONE);
					startPos = 1;
					launchTaskList.clear();
					isShowFinalPage = false;
					listUnFinishedTasks("", getTaskStatusStr());
				}
			}
		});

		dateSelectedDialog.setDateSelectedListener(new DateSelectedDialog.DateSelectedListener() {
			@Override
			public void dateSelected(String date) {
				// The chosen day is stored only as the text of mTvShowDate, which is where
				// listUnFinishedTasks reads it.
				mTvShowDate.setText(date);
				startPos = 1;
				launchTaskList.clear();
				isShowFinalPage = false;
				listUnFinishedTasks("", getTaskStatusStr());
			}
		});
	}

	// 项目任务(未完成任务)
	private void listUnFinishedTasks(String keyword, String personTaskStatus) {
		String gatherDateStart = "";
		String gatherDateEnd = "";
		String date = mTvShowDate.getText().toString();
		// Recorded before the date check, so even a query that is refused becomes the status used
		// for the next pull-up.
		lastTaskStatus = personTaskStatus;
		// A status string containing "5" needs a day. Without one, a toast is shown, no request is
		// sent and any pull in progress is ended.
		if (personTaskStatus.contains("5") && StringUtils.isEmpty(date)) {
			ToastUtils.showLong(this, "请选择时间!");
			if (mPlvLaunchTask != null) {
				mPlvLaunchTask.onRefreshComplete();
			}
		} else {
			if (!StringUtils.isEmpty(date)) {
				gatherDateStart = date + " 00:00:00";
				gatherDateEnd = date + " 23:59:59";
			}
			// Requests the page of pageSize rows starting at startPos, sorted by
			// requiredFinishTime in descending order because asc is "false".
			MobilePaginationDto pagination = new MobilePaginationDto();
			pagination.setStartPos(StringUtils.toString(startPos));
			pagination.setPageSize(StringUtils.toString(pageSize));
			pagination.setNeedsPaginate(true);
			pagination.setSortProperty("requiredFinishTime");
			pagination.setAsc("false");

			// The base request map from HttpUtil is extended with the day range, the status
			// string, the name keyword (empty from every caller here) and the pagination object.
			HashMap<String, Object> dmap = HttpUtil.initBaseRequest();
			dmap.put("gatherDateStart", gatherDateStart);
			dmap.put("gatherDateEnd", gatherDateEnd);
			dmap.put("personalTaskStatus", personTaskStatus);
			dmap.put("name", keyword);
			dmap.put("pagination", pagination);
			SendRequeUtil sendRequetUtil = SendRequeUtil.getInstance();
			sendRequetUtil.sendPostRequest("http://app.example/task/mobile/core/taskQuery/listUnFinishedTasks.do", dmap, new ReqSuccess() {
				@Override
				public void success(Object response) {
					// The TypeToken keeps the nested generic type, so Gson builds a list of
					// MobileTaskListDto rather than untyped maps. Parsing runs before the try
					// block, so only the list handling below is covered by the catch.
					Type type = new TypeToken<ResponseData<ArrayList<MobileTaskListDto>>>() {
					}.getType();
					ResponseData<ArrayList<MobileTaskListDto>> responseData = GsonUtils.getGson().fromJson((String) response, type);
					ArrayList<MobileTaskListDto> launchTaskTmpList = responseData.getData();

					try {
						if (null != launchTaskTmpList) {
							// Advances by a full page on every non-null response. With a page size
							// of 10, successive requests start at 1, 11 and 21.
							startPos += pageSize;
							// A short page is appended and treated as the end of the data. For
							// example, 4 rows with a page size of 10 show the last-page toast, but
							// only if an earlier page of this query has already arrived.
							if (launchTaskTmpList.size() >= 0 && launchTaskTmpList.size() < pageSize) {
								launchTaskList.addAll(launchTaskTmpList);
								launchTaskListAdapter.notifyDataSetChanged();
								if (isShowFinalPage) {
									ToastUtils.showStr("已经是最后一页了");
								}
							} else if (launchTaskTmpList.size() == pageSize) {
								launchTaskList.addAll(launchTaskTmpList);
								launchTaskListAdapter.notifyDataSetChanged();
							}
						}
						// Set after each response, including a null list, so that only pages after
						// the first can trigger the last-page toast.
						isShowFinalPage = true;
						if (mPlvLaunchTask != null) {
							mPlvLaunchTask.onRefreshComplete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, UnDoTaskListActivity.this, true);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	private void refreshByPull() {
		// Mode 1 restarts from the first page with the current filter; mode 2 appends the next
		// page at the current startPos.
		if (mPlvLaunchTask.getCurrentMode() == 1) {
			// 下拉刷新操作
			startPos = 1;
			isShowFinalPage =false;
			launchTaskList.clear();
			// Notifying right after clearing empties the visible list before the new first page
			// arrives.
			launchTaskListAdapter.notifyDataSetChanged();
			listUnFinishedTasks("", getTaskStatusStr());
		} else if (mPlvLaunchTask.getCurrentMode() == 2) {
			// 上拉加更多操作
			listUnFinishedTasks("", lastTaskStatus);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REFRESH_TASK_LIST must match the request code used in onItemClick. Only a result of 200
		// triggers a reload.
		if (resultCode == 200 && requestCode == REFRESH_TASK_LIST) {
			// Any other result from the detail screen leaves the list and its paging position
			// unchanged.
			startPos = 1;
			launchTaskList.clear();
			isShowFinalPage = false;
			listUnFinishedTasks("", getTaskStatusStr());
		}
	}
}
