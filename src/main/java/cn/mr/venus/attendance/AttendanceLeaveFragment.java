/*
 * Shows the current user's leave requests as a paged pull-to-refresh list. Each onResume clears
 * the loaded rows and requests page one through AttendanceHttpService. That service answers
 * through mHandler with GET_ABSENCE_LIST. The handler appends each non-empty page to needList,
 * advances startPos by pageSize, and redraws the list. Pulling in mode 2 asks for the next page
 * from startPos. Tapping a row opens AttendanceLeaveDetailActivity with that row's DTO.
 */
package cn.mr.venus.attendance;

import android.app.Activity;
import android.app.Application;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mr.venus.InitApplication;
import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.AbsenceDto;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.http.MobilePaginationDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.widget.pullrefreshview.PullPushListView;
import cn.mr.venus.widget.pullrefreshview.PullPushRefreshBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 请假列表
 * */
public class AttendanceLeaveFragment extends AttendanceBaseFragment {

	/**
	 * Captured in onCreateView; getView reuses it to inflate rows.
	 */
	private LayoutInflater mInflater;
	/**
	 * Set in onAttach, which runs before onCreateView hands it to AttendanceHttpService.
	 */
	private Context mContext;
    private Application mApplication;
	private AttendanceHttpService attenHttp;
    private MobileLoginUserDto userInfo;
	private PullPushListView mPullPushListView;
	private ListView mListView;
	//查询数据页
	private int startPos = 1;
	//一页条数
	private int pageSize = 15;
	//返回参数
	private ResponseData<List<AbsenceDto>> result;
	//已加载的数据
	private List<AbsenceDto> needList = new ArrayList<AbsenceDto>();
	/**
	 * Created on the first initList call and then only notified.
	 */
	private AttendanceAdapter mAdapter;
	
	/**
	 * Extra key that the detail activity reads back.
	 */
	public static String INTENT_ABSENCEDTO = "AbsenceDtoInfo";
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == AttendanceHttpService.GET_ABSENCE_LIST) {
				result = (ResponseData<List<AbsenceDto>>) msg.obj;
				// A failed response, or one with null data, shows the server message instead of
				// changing the list.
				if (result.isSuccess() && result.getData() != null) {
					if (result.getData().size() > 0) {
						//加载成功则加一页 
						startPos += pageSize;
						// With pageSize 15, the first page moves startPos from 1 to 16, so the
						// next pull requests from 16.
						needList.addAll(result.getData());
						// Refreshing the adapter redraws every row loaded so far.
						initList();
					}else{
						//没有更多数据了
						Toast.makeText(mApplication, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
				}else {
					//错误提示信息
					Toast.makeText(mApplication, result.getMessage(),
							Toast.LENGTH_LONG).show();
				}
				// Runs for every outcome of this message, so the pull indicator always stops.
				mPullPushListView.onRefreshComplete();
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mApplication = activity.getApplication();
		mContext = activity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//重置起始位置为1
		startPos = 1;
		// Returning from the detail screen reloads from page one, so needList is emptied before
		// the new first page arrives.
		if (needList != null && needList.size() > 0) {
			needList.clear();
		}
		initList();
		initData();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View view = mInflater.inflate(R.layout.leave_attendance, container, false);
		// Results come back as messages on mHandler rather than as return values.
		attenHttp = new AttendanceHttpService(mContext, mHandler);
		initView(view);
		initListener();
		return view;
	}

	private void initListener() {
		mPullPushListView.setOnRefreshListener(new PullPushRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				
				// Mode 1 only ends the refresh with a toast; mode 2 loads the next page.
				if (mPullPushListView.getCurrentMode() == 1) {
					
					Toast.makeText(mApplication, "已经是第一页了", Toast.LENGTH_SHORT).show();
					mPullPushListView.onRefreshComplete();
				}else if (mPullPushListView.getCurrentMode() == 2) {
					
					refreshView(startPos);
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,AttendanceLeaveDetailActivity.class);
				// The row is fetched from needList by position, not through getItem.
				intent.putExtra(INTENT_ABSENCEDTO, (Serializable)needList.get(position));
			 	startActivity(intent);
			}
		});
	}
	protected void refreshView(int startPos) {
		MobilePaginationDto reqDto = new MobilePaginationDto();
		// The paging values are sent as strings.
		reqDto.setStartPos(startPos+"");
		reqDto.setPageSize(pageSize+"");
        attenHttp.getAbsenceList(reqDto);
	}

	private void initList() {
		if (mAdapter == null) {
			mAdapter = new AttendanceAdapter();
			mListView.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	static class HolderView {
		TextView attendance_name;
		TextView attendance_time;
		TextView attendance_interval;
		TextView attendance_status;
		TextView btn_locus;
		TextView sign_address;
	}
	
	class AttendanceAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if (needList == null) {
				return 0;
			}else {
				return needList.size();
			}
		}

		@Override
		public Object getItem(int position) {
			// This returns null and getItemId returns 0; rows are always read from needList by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
            View resView;
            HolderView views;
            // Reused rows carry their HolderView in the tag, which avoids repeated findViewById
            // calls.
            if (convertView == null) {
                views = new HolderView();
                resView = mInflater.inflate(R.layout.my_leave_attendance_item, null);
                views.attendance_name = (TextView) resView.findViewById(R.id.my_attendance_name);
                views.attendance_time = (TextView) resView.findViewById(R.id.my_attendance_time);
                views.attendance_interval = (TextView) resView.findViewById(R.id.my_attendance_interval);
                views.attendance_status = (TextView) resView.findViewById(R.id.my_attendance_status);
                resView.setTag(views);
            } else {
                views = (HolderView) convertView.getTag();
                resView = convertView;
            }
			
			//取数据
			AbsenceDto dtos = needList.get(position);
			//填值
            views.attendance_name.setText(dtos.getApplicatName());
			views.attendance_time.setText(dtos.getStartTime()+"~"+dtos.getEndTime());
			views.attendance_interval.setText(dtos.getDay() + "天"
					+ dtos.getHour() + "小时");
			String statuc="";
            // States 1, 2 and 3 map to approved, rejected and pending; any other value leaves the
            // status blank.
            if (1 == dtos.getApproverState()) {
                statuc = "通过";
            } else if (2 == dtos.getApproverState()) {
                statuc = "不通过";
            } else if (3 == dtos.getApproverState()) {
                statuc = "待审核";
            }
            views.attendance_status.setText(statuc);
			return resView;
		}
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initData() {
        userInfo = ((InitApplication) mApplication).getUserInfo();
        // Always requests page one; startPos advances only when the handler appends a page.
        this.refreshView(1);
	}
	
	private void initView(View view) {
		mPullPushListView = (PullPushListView) view.findViewById(R.id.list_my_attendance);
		// Row clicks are registered on this inner ListView, not on the pull wrapper.
		mListView = mPullPushListView.getRefreshableView();
	}

}
