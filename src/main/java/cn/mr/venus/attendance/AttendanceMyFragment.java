/*
 * Lists the user's sign records page by page in a pull-to-refresh list. initData requests the
 * first page from AttendanceHttpService, which posts the reply to mHandler. The handler appends a
 * non-empty page to needList, advances startPos and creates or refreshes the adapter. Pulling from
 * the top only shows a toast; pulling from the bottom requests the page at startPos. onAttach has
 * to run before onCreateView, because mContext and mApplication feed the HTTP service and the
 * toasts.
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
import cn.mr.venus.attendance.dto.SignDto;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.http.MobilePaginationDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.widget.pullrefreshview.PullPushListView;
import cn.mr.venus.widget.pullrefreshview.PullPushRefreshBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的考勤
 * 
 */
public class AttendanceMyFragment extends AttendanceBaseFragment {

	/** context */
	private Context mContext;
	/** app context */
	private Application mApplication;

	/** 考勤整体数据 */
	public static String INTENT_ABSENCEDTO = "AbsenceDtoInfo";

	/**
	 * Wraps the ListView that the adapter is attached to.
	 */
	private PullPushListView mPullPushListView;
	private ListView mListView;
	private LayoutInflater mInflater;

	/** 获取考勤数据整体列表 之后需要初始化到布局中 */;
	/**
	 * Accumulates every page received so far; the adapter reads this list directly.
	 */
	private List<SignDto> needList = new ArrayList<SignDto>();

	/**
	 * One-based start of the next page to request: 1, then 16, then 31 with pageSize 15.
	 */
	private int startPos = 1;
	private int pageSize = 15;
	private MobileLoginUserDto userInfo;
	private AttendanceHttpService attenHttp;
	private ResponseData<List<SignDto>> result;
	private AttendanceAdapter mAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mApplication = activity.getApplication();
		mContext = activity;
	}

	/**
	 * handler更新页面显示
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AttendanceHttpService.GETMYATTENDANCELIST:
				// GETMYATTENDANCELIST carries one page of sign records requested by
				// getMyAttendanceList.
				result = (ResponseData<List<SignDto>>) msg.obj;
				if (result.isSuccess()) {
					if (result.getData() == null || result.getData().size() <= 0) {
						// The last argument 1 is Toast.LENGTH_LONG.
						Toast.makeText(mApplication, "已经是最后一页了", 1).show();
					} else {
						// Pages are appended to needList, and the adapter is refreshed over the whole
						// list.
						needList.addAll(result.getData());
						// Advances only after a non-empty page, so an empty or failed reply leaves
						// the next pull requesting the same position.
						startPos += pageSize;
						initList();
					}
				} else {
					Toast.makeText(mApplication, result.getMessage(), 1)
							.show();
				}
				// Runs on both success and failure so that the refresh indicator always stops.
				mPullPushListView.onRefreshComplete();
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;

		View view = mInflater.inflate(R.layout.my_attendance, container, false);
		attenHttp = new AttendanceHttpService(mContext, mHandler);
		initView(view);
		initData();
		initListener();
		return view;
	}

	/**
	 * 设置下拉刷新
	 */
	private void initListener() {

		mPullPushListView
				.setOnRefreshListener(new PullPushRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// 1: 下拉（从顶部）, 2: 上拉（从底部）加载下一页
						if (mPullPushListView.getCurrentMode() == 1) {
							// The argument 0 is Toast.LENGTH_SHORT; completing at once ends the
							// pull gesture because no request is sent.
							Toast.makeText(mApplication, "已经是第一页了", 0).show();
							mPullPushListView.onRefreshComplete();
						} else if (mPullPushListView.getCurrentMode() == 2) {
							refreshView(startPos);
						}
					}
				});
	}

	/**
	 * 发起下拉刷新请求
	 * 
	 * @param pos
	 */
	protected void refreshView(int pos) {
		MobilePaginationDto params = new MobilePaginationDto();
		// Both values are sent as strings.
		params.setStartPos(pos + "");
		params.setPageSize(pageSize + "");
		attenHttp.getMyAttendanceList(params);
	}

	/**
	 * 展示条目
	 */
	private void initList() {
		// Once the adapter exists, only a notification is needed, because it reads needList
		// itself.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			return;
		}
		mAdapter = new AttendanceAdapter();
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		userInfo = ((InitApplication) mApplication).getUserInfo();
		// Starts at position 1 directly, while later pages use startPos, which the handler
		// advances.
		refreshView(1);
		AbsenceDto dto = new AbsenceDto();
		dto.setApplicatName("hh");
		dto.setStartTime("startTime");
		dto.setEndTime("endTime");
		dto.setDay(1);
		dto.setApproverState(1);
	}

	/**
	 * 条目适配器
	 */
	class AttendanceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (needList == null) {
				return 0;
			}
			return needList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HolderView holder = null;
			// A new row is inflated only when no recycled view is offered, and its TextViews are
			// cached in a HolderView stored as the tag.
			if (convertView == null) {

				holder = new HolderView();
				convertView = mInflater.inflate(R.layout.my_attendance_item,
						null);

				holder.attendance_date = (TextView) convertView
						.findViewById(R.id.attendance_date);
				holder.signed_in_time = (TextView) convertView.findViewById(R.id.signed_in_time);
				holder.signed_out_time = (TextView) convertView.findViewById(R.id.signed_out_time);

				holder.card_num = (TextView) convertView
						.findViewById(R.id.card_num);
				holder.card_num2 = (TextView) convertView
						.findViewById(R.id.card_num2);

				holder.btn_locus = (TextView) convertView
						.findViewById(R.id.btn_locus);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			// The row date comes from the sign-in time, or else the sign-out time, both in
			// "yyyy-MM-dd HH:mm:ss". An unparseable value shows an empty date.
			SignDto dto = needList.get(position);
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date signTime = null;
			try {
				if (dto.getSignInTime() != null) {
					signTime = sdf2.parse(dto.getSignInTime());
				} else if (dto.getSignOutTime() != null) {
					signTime = sdf2.parse(dto.getSignOutTime());
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			if (signTime != null) {
				try {
					// Shows the date with the full weekday name in the default locale.
					SimpleDateFormat sdf3 = new SimpleDateFormat(
							"yyyy-MM-dd EEEE");
					String date = sdf3.format(signTime);
					holder.attendance_date.setText(date);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Each field is set on every call, including to empty text, so a recycled row
				// never shows values left over from an earlier record.
				holder.attendance_date.setText("");
			}
			holder.signed_in_time.setText(dto.getSignInTime() == null ? "" : dto.getSignInTime());
			holder.signed_out_time.setText(dto.getSignOutTime() == null ? "" : dto.getSignOutTime());
			if (dto.getSignInGeo() != null) {
				// Without a geo object, or without an address on it, the field shows empty text.
				holder.card_num.setText(dto.getSignInGeo().getAddress() == null ? "" : dto.getSignInGeo().getAddress());
			} else {
				holder.card_num.setText("");
			}
			if (dto.getSignOutGeo() != null) {
				holder.card_num2.setText(dto.getSignOutGeo().getAddress() == null ? "" : dto.getSignOutGeo().getAddress());
			} else {
				holder.card_num2.setText("");
			}

			holder.btn_locus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}
	}

	/**
	 * 条目获取控件
	 */
	static class HolderView {
		/**
		 * Caches a row's TextViews so findViewById runs once per inflated row, not on every
		 * getView call.
		 */
		TextView attendance_date, card_num, card_num2, signed_in_time, signed_out_time, btn_locus;
	}

	private void initView(View view) {
		mPullPushListView = (PullPushListView) view
				.findViewById(R.id.list_my_attendance);
		// The adapter set in initList goes on this inner ListView, not on the pull-to-refresh
		// wrapper.
		mListView = mPullPushListView.getRefreshableView();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

}
