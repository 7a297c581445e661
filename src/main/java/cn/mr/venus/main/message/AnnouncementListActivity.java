/*
 * Lists announcements from the server in pages, reusing the base screen's views and paging fields.
 * initData builds the list and adapter and loads the first page. Each reply appends its rows and
 * advances startPos; pull-up fetches the next page, and pull-down clears the list and restarts at
 * 1. Tapping a row opens its detail and marks it read locally.
 */
package cn.mr.venus.main.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.mr.venus.http.MobilePaginationDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.widget.pullrefreshview.PullPushRefreshBase;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnnouncementListActivity extends BaseNoticeOrAnnouncementListActivity {

	private AnnouncementAdapter adapter;
	private List<AnnouncementDto> announcementDtos;

	/**
	 * True until the first pull refresh, so the "last page" toast appears only for user-triggered
	 * loads, not for a short first page.
	 */
	private boolean isFirstEnter = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		initTitleBar("公告", true);
		isFirstEnter = true;
		announcementDtos = new ArrayList<AnnouncementDto>();
		adapter = new AnnouncementAdapter(mContext,announcementDtos);
		mListView.setAdapter(adapter);
		// Positions start at 1 and each non-null reply adds pageSize, giving 1, 11, 21 with the
		// base page size of 10.
		startPos = 1;
		queryAnnouncement();
	}
	
	/**
	 * 发送请求
	 */
	private void queryAnnouncement() {

		HashMap<String, Object> body_params = HttpUtil.initBaseRequest();

		MobilePaginationDto paginationDto = new MobilePaginationDto();
		paginationDto.setNeedsPaginate(true);
		paginationDto.setStartPos(String.valueOf(startPos));
        paginationDto.setPageSize(String.valueOf(pageSize));
        body_params.put("pagination", paginationDto);

		SendRequeUtil.getInstance().sendPostRequest("http://venus.example/mobileAnnounceMgmt/queryAnnouncements.do", body_params, new ReqSuccess() {
			@Override
			public void success(Object o1) {
				Type type = new TypeToken<ResponseData<List<AnnouncementDto>>>(){}.getType();
				ResponseData<List<AnnouncementDto>> responData = GsonUtils.getGson().fromJson((String) o1, type);
				List<AnnouncementDto> data = responData.getData();
				try {
					if (null != data) {
						startPos += pageSize;
						// A short page, e.g. 7 of 10 rows, marks the end; exactly 10 rows are
						// appended with no toast.
						if (data.size() >= 0 && data.size() < pageSize) {// 最后一页
							announcementDtos.addAll(data);
							adapter.refreshData(tvEmpty);
							if(!isFirstEnter) {
								ToastUtils.showStr("已经是最后一页了");
							}
						} else if (data.size() == pageSize) {
							announcementDtos.addAll(data);
							adapter.refreshData(tvEmpty);
						}
					}
					// Ends the pull indicator whether or not data came back; a null data list
					// leaves startPos and the rows unchanged.
					if(null !=mPushListView){
						mPushListView.onRefreshComplete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, this,true);
	}

	@Override
	protected void initListener() {

		mPushListView.setOnRefreshListener(new PullPushRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isFirstEnter = false;
				refreshByPull();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AnnouncementDto announcementDto = announcementDtos.get(position);
				Intent intent = new Intent(mContext, AnnouncementDetailActivity.class);
				intent.putExtra("announcementDto", announcementDto);
				startActivity(intent);
				// Status "1" is set only on this local copy, so the row turns to the read colour
				// on redraw.
				announcementDtos.get(position).setStatus("1");
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void refreshByPull() {
		// Mode 1 (pull-down) resets to the first page and empties the list before fetching; mode 2
		// (pull-up) fetches at the current startPos.
		if (mPushListView.getCurrentMode() == 1) {// 下拉刷新
			startPos = 1;
			announcementDtos.clear();
			adapter.notifyDataSetChanged();
			queryAnnouncement();
		}else if (mPushListView.getCurrentMode() == 2) {// 上啦加载
			queryAnnouncement();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpUtil.cancel(AnnouncementListActivity.this);
	}
}
