/*
 * Shows a notice's title and content and deletes the stored message it came from. It first reads
 * plain "content", "title" and "time" extras. A "pageParameter" map, when present, then overrides
 * content and title and deletes the message whose time matches its "iwqTime" entry.
 */
package cn.mr.venus.main.message;

import android.os.Bundle;
import android.widget.TextView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.dao.MessageTableDao;

import java.util.Map;

public class NoticeDetailActivity extends BaseVenusActivity {
	
	private TextView tvContent,tvTitle;
	private String content,title;
	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		initView();
		initData();
	}
	
	private void initView() {
		tvContent = (TextView)findViewById(R.id.tv_notice_content);
		tvTitle = (TextView)findViewById(R.id.tv_notice_title);
	}
	
	private void initData() {
		
		initTitleBar("通知详情",true);
		
		content = getIntent().getStringExtra("content");
		title = getIntent().getStringExtra("title");
		time = getIntent().getStringExtra("time");
		// Must run before the setText calls so values from the map win over the plain extras.
		getNotificationParams();
		
		tvContent.setText(content);
		tvTitle.setText(title);

		// time is the iwqTime extra sent by NoticeListActivity's detail branch; it is null when
		// only pageParameter was sent.
		MessageTableDao.getInstance().deleteMessageByTime(time);
		
	}
	
	private Map<String, String> getNotificationParams() {
		Map<String, String> pageParameter = (Map<String, String>) getIntent().getSerializableExtra(
				"pageParameter");
		if (pageParameter != null) {
			// Any failure reading the map or deleting is printed and ignored, keeping whatever
			// content and title were already set.
			try {
				content = pageParameter.get("content");
				title = pageParameter.get("title");
			    String time = pageParameter.get("iwqTime");
			    MessageTableDao.getInstance().deleteMessageByTime(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pageParameter;
	}

}
