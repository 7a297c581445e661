/*
 * Shows attendance absence requests in a pull-to-load list that switches between requests waiting
 * for approval and requests already processed. Each button clears needList, resets startPos to 1
 * and asks AttendanceHttpService for the first page of its list, and pulling up asks for the next
 * page. Responses come back through mHandler, which appends them to needList and moves startPos
 * forward by pageSize, and AttendanceAdapter draws needList. flag records which list is showing
 * and is read both when loading more and when filling the status column. Tapping a row opens
 * AttendanceHandleLeaveActivity with that request.
 */
package cn.mr.venus.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.AbsenceDto;
import cn.mr.venus.http.MobilePaginationDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.widget.pullrefreshview.PullPushListView;
import cn.mr.venus.widget.pullrefreshview.PullPushRefreshBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 * 考勤管理（已处理考勤列表、我的待处理考勤列表）
 * 
 */
public class AttendanceApprovalFragment extends AttendanceBaseFragment {

	/**
	 * Set in onAttach, which runs before onCreateView, so it is ready when the HTTP service is
	 * built there.
	 */
	private Context mContext;

	private Button btn_wait_appro;
	private Button btn_approval;
	private PullPushListView mPullPushListView;
	private ListView mListView;
	private LayoutInflater mInflater;
	/**
	 * Built in onCreateView with mHandler, so each list request answers through that handler.
	 */
	private AttendanceHttpService attenHttp;
	// 区分是待处理还是已处理
	private Boolean flag = false;
	/**
	 * 1-based start index of the next page to request: it goes 1, 16, 31 as pages of 15 arrive,
	 * and returns to 1 whenever a list is reloaded.
	 */
	private int startPos = 1;
	private int pageSize = 15;
	private ResponseData<List<AbsenceDto>> result;
	/**
	 * Backing list for mAdapter; rows pile up here across pages until a reload clears it.
	 */
	private List<AbsenceDto> needList = new ArrayList<AbsenceDto>();
	private AttendanceAdapter mAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		View convertView = mInflater.inflate(R.layout.approval_attendance, container, false);

		attenHttp = new AttendanceHttpService(mContext, mHandler);
		// 初始化控件
		initView(convertView);
		// 初始化布局
		initBtnStatue(0);
		// 添加事件
		initListener();

		return convertView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Old rows are cleared and redrawn at once, so they do not stay on screen while the first
		// page is fetched again.
		if (needList != null && needList.size() > 0) {
			needList.clear();
			initList();
		}
		startPos = 1;
		// The selected button decides which list reloads; a null button falls through to the
		// processed list.
		if (btn_wait_appro != null && btn_wait_appro.isSelected()) {
			flag = false;
			loadWaitApproList(startPos);
		} else {
			flag = true;
			loadApprovalList(startPos);
		}
	}

	private void initListener() {

		mPullPushListView.setOnRefreshListener(new PullPushRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 1 为下拉（首页），2 为上拉加载更多
				if (mPullPushListView.getCurrentMode() == 1) {
					ToastUtils.showStr("\u5df2\u7ecf\u662f\u7b2c\u4e00\u9875\u4e86");
					mPullPushListView.onRefreshComplete();
				} else if (mPullPushListView.getCurrentMode() == 2) {
					// Repeats the request for the list flag names at the current startPos; the
					// pull indicator is released when mHandler gets the response.
					if (flag) {
						loadApprovalList(startPos);
					} else {
						loadWaitApproList(startPos);
					}
				}
			}
		});

		btn_wait_appro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows are cleared and redrawn, paging reset and flag set before the request, so
				// the response lands in an empty list and is drawn in the waiting style.
				needList.clear();
				initList();
				startPos = 1;
				flag = false;
				loadWaitApproList(startPos);
				initBtnStatue(0);
			}
		});

		btn_approval.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same reset as the waiting button, but flag true makes rows show their approval
				// state.
				needList.clear();
				initList();
				startPos = 1;
				flag = true;
				loadApprovalList(startPos);
				initBtnStatue(1);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, AttendanceHandleLeaveActivity.class);
				// position indexes needList directly, and the AbsenceDto travels as a Serializable
				// extra under the key AttendanceLeaveFragment defines.
				intent.putExtra(AttendanceLeaveFragment.INTENT_ABSENCEDTO, (Serializable) needList.get(position));
				startActivity(intent);
			}
		});
	}

	protected void loadApprovalList(int startPosition) {
		// 分页对象
		MobilePaginationDto dto = new MobilePaginationDto();
		// Both paging values go out as strings.
		dto.setStartPos("" + startPosition);
		dto.setPageSize("" + pageSize);
		// 已处理申请列表
		attenHttp.getPassedApproverAbsenceList(dto);
	}

	protected void loadWaitApproList(int startPosition) {
		// 分页对象
		MobilePaginationDto dto = new MobilePaginationDto();
		dto.setStartPos("" + startPosition);
		dto.setPageSize("" + pageSize);
		// 等待处理中申请列表
		attenHttp.getWaittingApprovalAbsenceList(dto);
	}

	private void initList() {
		// The adapter set in initView is kept, so the list is redrawn from needList in place.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds one sample AbsenceDto to needList twice, so two identical rows would show.
	 */
	private void initData() {
		// 模拟数据
		AbsenceDto dto = new AbsenceDto();
		dto.setApplicatName("hh");
		dto.setStartTime("startTime");
		dto.setEndTime("endTime");
		dto.setDescription("什么事情");
		dto.setDay(1.0);
		dto.setApproverState(2);
		needList.add(dto);
		needList.add(dto);
	}

	/**
	 * Caches a row's text views in the row's tag so a reused row skips findViewById.
	 */
	static class HolderView {
		TextView attendance_name;
		TextView attendance_time;
		TextView attendance_interval;
		TextView attendance_status;
		TextView btn_locus;
		TextView sign_address;
	}
	
	class AttendanceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null or empty list gives zero rows.
			return (needList == null ? 0 : needList.size());
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and reused through the tag holder; only the text is rebound
			// per position.
			HolderView holder = null;
			if (convertView == null) {
				holder = new HolderView();
				convertView = mInflater.inflate(R.layout.leave_attendance_item, null);
				holder.attendance_name = (TextView) convertView.findViewById(R.id.attendance_name);
				holder.attendance_time = (TextView) convertView.findViewById(R.id.attendance_time);
				holder.attendance_interval = (TextView) convertView.findViewById(R.id.attendance_interval);
				holder.attendance_status = (TextView) convertView.findViewById(R.id.attendance_status);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}

			AbsenceDto dto = needList.get(position);

			holder.attendance_name.setText(dto.getApplicatName());

			holder.attendance_time.setText(dto.getStartTime() + "~" + dto.getEndTime());

			holder.attendance_interval.setText(dto.getDescription());

			// In the processed list the status column shows the approval state; any value other
			// than 1, 2 or 3 leaves it empty.
			if (flag) {
				// 审批状态：1 通过，2 不通过，3 待审核
				String status = "";
				if (1 == dto.getApproverState()) {
					status = "通过";
				} else if (2 == dto.getApproverState()) {
					status = "不通过";
				} else if (3 == dto.getApproverState()) {
					status = "待审核";
				}
				holder.attendance_status.setText(status);
			} else {
				// In the waiting list the status column shows the gather time cut at its last
				// space with 申请 appended, so "A B" shows "A申请"; a null time clears the text.
				String gatherTime = dto.getGatherTime();
				if (gatherTime != null) {
					String gatherDate = gatherTime.substring(0, gatherTime.lastIndexOf(" "));

					holder.attendance_status.setText(gatherDate + "申请");
				} else {
					holder.attendance_status.setText("");
				}
			}

			return convertView;
		}

	}
	/**
	 * Binds the pull-to-refresh wrapper, its inner ListView and the two buttons, and sets mAdapter
	 * on the list once.
	 */
	private void initView(View view) {
		mPullPushListView = (PullPushListView) view.findViewById(R.id.list_my_attendance);
		mListView = mPullPushListView.getRefreshableView();
		mAdapter = new AttendanceAdapter();
		mListView.setAdapter(mAdapter);

		btn_wait_appro = (Button) view.findViewById(R.id.txt_wait_appro);
		btn_approval = (Button) view.findViewById(R.id.txt_approval);
	}

	/**
	 * 0 selects the waiting button with white text and paints the processed button blue; any other
	 * value does the reverse.
	 */
	private void initBtnStatue(int i) {
		if (i == 0) {
			btn_wait_appro.setSelected(true);
			btn_approval.setSelected(false);

			btn_approval.setTextColor(getResources().getColor(R.color.blue_btn));
			btn_wait_appro.setTextColor(getResources().getColor(R.color.white));

		} else {
			btn_wait_appro.setSelected(false);
			btn_approval.setSelected(true);

			btn_approval.setTextColor(getResources().getColor(R.color.white));
			btn_wait_appro.setTextColor(getResources().getColor(R.color.blue_btn));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	
	/**
	 * Receives what AttendanceHttpService posts; only GET_ABSENCE_LIST is handled and other
	 * messages are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 考勤列表请求的响应
			case AttendanceHttpService.GET_ABSENCE_LIST:

				// msg.obj is cast unchecked to the list response.
				result = (ResponseData<List<AbsenceDto>>) msg.obj;
				if (result.isSuccess()) {
					// A non-empty page is appended and startPos moves past it, e.g. from 1 to 16;
					// an empty or null page leaves startPos as is, so the next pull-up asks for
					// the same position.
					if (result.getData() != null && result.getData().size() > 0) {
						needList.addAll(result.getData());
						startPos += pageSize;
					} else {
						ToastUtils.showStr("没有更多数据");
					}

				} else {
					ToastUtils.showStr(result.getMessage());
				}
				// Runs on success and failure alike, so the list is redrawn and the pull indicator
				// is released every time.
				initList();
				mPullPushListView.onRefreshComplete();
				break;

			default:
				break;
			}
		}

	};

}
