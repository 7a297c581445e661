/*
 * Base list screen for notices and announcements: it inflates one layout, finds the
 * pull-to-refresh list, its inner ListView and the empty label, then calls initListener before
 * initData so subclass overrides can use those views. By default it binds an empty notice list.
 */
package cn.mr.venus.main.message;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.widget.pullrefreshview.PullPushListView;
import cn.mr.venus.xmpp.notification.XMPPNotification;

import java.util.ArrayList;
import java.util.List;

public class BaseNoticeOrAnnouncementListActivity extends BaseVenusActivity {

	protected NoticeAdapter adapter;
	protected List<XMPPNotification> notices;
	protected ListView mListView;
	protected PullPushListView mPushListView;
	protected TextView tvEmpty;

	/**
	 * Shared paging state; subclasses treat startPos as a 1-based position or a 0-based offset.
	 */
	protected int startPos = 1;
	protected int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_or_announcement_list);
		initView();
		initListener();
		initData();
	}

	private void initView() {
		mPushListView = (PullPushListView) findViewById(R.id.lv_notice);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		mListView = mPushListView.getRefreshableView();
	}

	protected void initData() {
		notices = new ArrayList<XMPPNotification>();
		adapter = new NoticeAdapter(mContext,notices);
		mListView.setAdapter(adapter);
	}

	protected void initListener() {
		
	}
}
