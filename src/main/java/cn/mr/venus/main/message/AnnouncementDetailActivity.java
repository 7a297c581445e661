/*
 * Shows one announcement's title and content from the AnnouncementDto extra that
 * AnnouncementListActivity puts under "announcementDto", then posts that announcement's id to the
 * findAnnouncementId endpoint. The reply is only logged as JSON, so the screen always shows the
 * passed-in data.
 */
package cn.mr.venus.main.message;

import android.os.Bundle;
import android.widget.TextView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;

import com.orhanobut.logger.Logger;

import java.util.HashMap;

public class AnnouncementDetailActivity extends BaseVenusActivity {
	
	private TextView tvContent,tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement_detail);
		initView();
		initData();
	}
	
	private void initView() {
		tvContent = (TextView)findViewById(R.id.tv_announcement_content);
		tvTitle = (TextView)findViewById(R.id.tv_announcement_title);
	}
	
	private void initData() {
		
		initTitleBar("公告详情",true);
		
		// The key must match the list activity's; without this extra announcementDto is null and
		// the getters below cannot be called.
		AnnouncementDto announcementDto = (AnnouncementDto) getIntent().getSerializableExtra("announcementDto");
		
		tvContent.setText(announcementDto.getContent());
		tvTitle.setText(announcementDto.getName());
		
		HashMap<String, Object> body_params = HttpUtil.initBaseRequest();
		body_params.put("id", announcementDto.getId());
		SendRequeUtil.getInstance().sendPostRequest("http://venus.example/mobileAnnounceMgmt/findAnnouncementId.do", body_params, new ReqSuccess() {

			@Override
			public void success(Object o) {
				Logger.json((String) o);
			}
		}, this,false);
		
	}

}
