/*
 * Shows a paged list of abnormal attendance records in a pull-to-refresh list. onCreateView builds
 * the HTTP service around mHandler and requests the first page at position 1. Each later page is
 * requested only by a pull-up gesture, using startPos as the offset. Replies arrive on mHandler,
 * which appends them to needList and refreshes a single adapter that renders every accumulated
 * row. A record with no abnormal sign-in time is shown from its sign-out fields instead.
 */
package cn.mr.venus.attendance;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mr.venus.InitApplication;
import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.AbsenceDto;
import cn.mr.venus.attendance.dto.MobileExAttendanceDto;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.http.MobilePaginationDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.widget.pullrefreshview.PullPushListView;
import cn.mr.venus.widget.pullrefreshview.PullPushRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class AttendanceExcepFragment extends AttendanceBaseFragment {
	private PullPushListView mPullPushListView;
	private ListView mListView;
	private LayoutInflater mInflater;
	/**
	 * 1-based offset of the next page to fetch. It moves 1, 16, 31 only when a non-empty page
	 * arrives, so after an empty or failed reply the next pull-up asks for the same offset again.
	 */
	private int startPos = 1;
	private int pageSize = 15;
	private List<MobileExAttendanceDto> needList = new ArrayList<MobileExAttendanceDto>();
	private ResponseData<List<MobileExAttendanceDto>> result;
	private AttendanceHttpService attenHttp;
	private AttendanceAdapter mAdapter;
	private Application mApplication;
	private Context mContext;
	/**
	 * Receives replies posted by AttendanceHttpService; the cast of msg.obj relies on the service
	 * sending a ResponseData holding the record list under GETEXATTENDANCELIST.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 异常考勤列表返回
			case AttendanceHttpService.GETEXATTENDANCELIST:
				result = (ResponseData<List<MobileExAttendanceDto>>) msg.obj;
				if (result.isSuccess() && result.getData() != null) {
					if (result.getData().size()>0 ) {
						needList.addAll(result.getData());
						// The one adapter over the whole accumulated needList is refreshed after
						// every page.
						initList();
						startPos = startPos + pageSize;
					}else{
						Toast.makeText(mApplication, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mApplication, "获取异常考勤列表失败！", Toast.LENGTH_LONG).show();
				}
				// Reached after the success, empty and failure branches alike, so the pull
				// indicator stops whichever branch ran.
				mPullPushListView.onRefreshComplete();
				break;
			}
		}
	};
	public static String INTENT_ABSENCEDTO = "AbsenceDtoInfo";
	private MobileLoginUserDto userInfo;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mApplication = activity.getApplication();
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mInflater = inflater;
		View v = mInflater.inflate(R.layout.my_attendance, container, false);
		// The service needs mContext, which onAttach sets, and mHandler to deliver its replies, so
		// onAttach must have run before this point.
		attenHttp = new AttendanceHttpService(mContext, mHandler);
		initView(v);
		// initView must run before initData, because the reply to the first request uses
		// mPullPushListView and mListView.
		initData();
		initListener();
		return v;
	}

	private void initListener() {
		mPullPushListView.setOnRefreshListener(new PullPushRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 1：下拉，已是第一页；2：上拉，加载下一页
				if (mPullPushListView.getCurrentMode() == 1) {
					Toast.makeText(mApplication, "已经是第一页了", Toast.LENGTH_SHORT).show();
					mPullPushListView.onRefreshComplete();
				} else if (mPullPushListView.getCurrentMode() == 2) {
					refreshView(startPos);
				}
			}
		});
	}

	/**
	 * Both values are sent as strings, so a startPos of 16 with pageSize 15 becomes "16" and "15".
	 */
	protected void refreshView(int startPos) {
		MobilePaginationDto mobilePage = new MobilePaginationDto();
		mobilePage.setStartPos(startPos + "");
		mobilePage.setPageSize("" + pageSize);
		attenHttp.getExAttendanceList(mobilePage);
	}

	/**
	 * Creates and attaches the adapter on the first non-empty page, then only notifies it, since
	 * the adapter reads needList directly.
	 */
	private void initList() {
		if (mAdapter == null) {
			mAdapter = new AttendanceAdapter();
			mListView.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void initData() {
		// The cast requires the application object to be an InitApplication.
		userInfo = ((InitApplication) mApplication).getUserInfo();
		refreshView(1);
		AbsenceDto d = new AbsenceDto();
		d.setApplicatName("hh");
		d.setStartTime("startTime");
		d.setEndTime("endTime");
		d.setDay(1.0);
		d.setApproverState(1);
	}

	private void initView(View v) {
		mPullPushListView = (PullPushListView) v.findViewById(R.id.list_my_attendance);
		mListView = mPullPushListView.getRefreshableView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	class AttendanceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return needList == null ? 0 : needList.size();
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
			// Rows reuse convertView and its HolderView tag, so findViewById runs only when a row
			// is first inflated.
			HolderView holder;
			View view;
			MobileExAttendanceDto info;
			if (convertView == null) {
				holder = new HolderView();
				view = mInflater.inflate(R.layout.excep_attendance_item, null);
				holder.attendance_date = (TextView) view.findViewById(R.id.attendance_date);
				holder.signed_in_time = (TextView) view.findViewById(R.id.signed_in_time);
				holder.card_num = (TextView) view.findViewById(R.id.card_num);
				holder.sign_address = (TextView) view.findViewById(R.id.sign_address);
				view.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
				view = convertView;
			}

			info = needList.get(position);
			holder.attendance_date.setText(info.getAttendanceDate());
			// A record without an abnormal sign-in time is shown as an abnormal sign-out, with
			// time, description and address taken from the sign-out fields; a null description or
			// address becomes empty text.
			if (info.getExSignInTime() == null) {
				holder.signed_in_time.setText(info.getExSignOutTime());
				holder.card_num.setText(info.getExSignOutDescription() == null ? "" : info.getExSignOutDescription());
				holder.sign_address.setText("异常签退地址" + (info.getExSignOutAddr() == null ? "" : info.getExSignOutAddr()));
			} else {
				holder.signed_in_time.setText(info.getExSignInTime());
				holder.card_num.setText(info.getExSignInDescription() == null ? "" : info.getExSignInDescription());
				holder.sign_address.setText("异常签到地址" + (info.getExSignInAddr() == null ? "" : info.getExSignInAddr()));
			}
			return view;
		}

	}

	/**
	 * Caches a row's TextViews; getView fills four of them.
	 */
	static class HolderView {
		TextView attendance_date;
		TextView signed_in_time;
		TextView card_num;
		TextView btn_locus;
		TextView sign_address;
		TextView signed_out_time;

	}

}
