/*
 * Message hub with two badges, unread announcements and unread notices, whose rows open
 * NoticeListActivity and AnnouncementListActivity. The announcement badge is recomputed from a
 * server query on every onResume. The notice badge is pushed through updateNoticeNum after
 * initData registers this activity as an observer with the application context; onDestroy
 * unregisters it.
 */
package cn.mr.venus.main.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.http.MobilePaginationDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.UIUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class MessageActivity extends BaseVenusActivity implements MessageObserver {

    private TextView tvAnnouncementCount, tvNoticeCount;

    private View rlNotice, rlAnnouncement;

    /**
     * Filled inside the request callback; reset before each request so a new resume does not add
     * to the previous total.
     */
    private int announcementCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        rlNotice = findViewById(R.id.rl_notice);
        tvAnnouncementCount = (TextView) findViewById(R.id.tv_announcement_count);
        tvNoticeCount = (TextView) findViewById(R.id.tv_notice_count);
        rlAnnouncement = findViewById(R.id.rl_announcement);
    }

    private void initListener() {
        rlNotice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, NoticeListActivity.class);
                startActivity(intent);
            }
        });
        rlAnnouncement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, AnnouncementListActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        initTitleBar("消息", true);
        UIUtils.getContext().addNoticeObserver(this);
    }

    /**
     * 设置未读公告的数量
     */
    private void setUnReadAnnouncementCount() {

        announcementCount = 0;

        HashMap<String, Object> body_params = HttpUtil.initBaseRequest();

        MobilePaginationDto paginationDto = new MobilePaginationDto();
        // Asks for up to 1000 announcements in one reply, with pagination turned off, so they can
        // be counted in one pass.
        paginationDto.setNeedsPaginate(false);
        paginationDto.setStartPos("1");
        paginationDto.setPageSize("1000");
        body_params.put("pagination", paginationDto);

        SendRequeUtil.getInstance().sendPostRequest("http://venus.example/mobileAnnounceMgmt/queryAnnouncements.do", body_params, new ReqSuccess() {
            @Override
            public void success(Object o1) {
                Type type = new TypeToken<ResponseData<List<AnnouncementDto>>>() {
                }.getType();
                ResponseData<List<AnnouncementDto>> responData = GsonUtils.getGson().fromJson((String) o1, type);
                List<AnnouncementDto> data = responData.getData();
                if (null != data && data.size() > 0) {
                    for (AnnouncementDto dto : data) {
                        // Only status "0" is counted; any other value, null included, is left out.
                        if ("0".equals(dto.getStatus()))
                            announcementCount++;
                    }
                }
                // Zero hides the badge; counts above 99 show as 99, so 150 unread displays "99".
                if (announcementCount == 0) {
                    tvAnnouncementCount.setVisibility(View.GONE);
                } else {
                    tvAnnouncementCount.setVisibility(View.VISIBLE);
                    tvAnnouncementCount.setText(String.valueOf(announcementCount <= 99 ? announcementCount : 99));
                }
                if (null != data) {
                    // The parsed list is only used for the count, so it is emptied once counted.
                    data.clear();
                }
            }
        }, this, false);
    }

    /**
     * 设置未读通知数量
     *
     * @param notices
     */
    private void setUnReadNoticeCount(int notices) {
        // Same badge rule as announcements: hidden for zero or below, capped at 99, e.g. 5 shows
        // "5" and 120 shows "99".
        if (notices > 0) {
            tvNoticeCount.setVisibility(View.VISIBLE);
            tvNoticeCount.setText(String.valueOf(notices > 99 ? 99 : notices));
        } else {
            tvNoticeCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateNoticeNum(int notices) {
        setUnReadNoticeCount(notices);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity passed to HttpUtil.cancel is the same object given to each sendPostRequest
        // here; removing the observer stops notice counts reaching this activity after it is
        // destroyed.
        HttpUtil.cancel(MessageActivity.this);
        UIUtils.getContext().removeNoticeObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen becomes visible again, so the badge is re-read from the server
        // after returning from the lists.
        setUnReadAnnouncementCount();
    }

}
