/*
 * Lists stored push notifications from MessageTableDao in pages of pageSize, using startPos as a
 * 0-based offset. initData loads the first page directly; pull-down reloads from offset 0, and
 * pull-up advances the offset and appends. Tapping a row opens the screen mapped from its page
 * key, or NoticeDetailActivity, then cancels its system notification and removes the row.
 */
package cn.mr.venus.main.message;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.mr.venus.dao.MessageTableDao;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.widget.pullrefreshview.PullPushRefreshBase;
import cn.mr.venus.xmpp.notification.XMPPNotification;

import java.text.ParseException;
import java.util.List;

public class NoticeListActivity extends BaseNoticeOrAnnouncementListActivity {
    private MessageTableDao messageTableDao;
    private NotificationManager notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // super.initData creates the notices list and NoticeAdapter that the code below fills.
        super.initData();
        initTitleBar("通知", true);
        messageTableDao = MessageTableDao.getInstance();
        // Turns the base value 1 into offset 0, so the first query is findMessageByBuzType(10, 0).
        startPos--;
        List<XMPPNotification> findMessageByBuzType = messageTableDao.findMessageByBuzType(pageSize, startPos);
        notices.clear();
        notices.addAll(findMessageByBuzType);
        adapter.refreshData(tvEmpty);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    }

    @Override
    protected void initListener() {
        mPushListView.setOnRefreshListener(new PullPushRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshByPull();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                XMPPNotification notification = notices.get(position);
                // A non-null class opens that screen with the raw page parameters; otherwise
                // NoticeDetailActivity gets content, title and time as separate extras.
                Class pageByPageKey = (Class) CommonUtil.getPageByPageKey(notification.getPageKey());
                if (pageByPageKey != null) {
                    Intent intent = new Intent(mContext, pageByPageKey);
                    intent.putExtra("pageParameter", notification.getPageParameter());
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(mContext, NoticeDetailActivity.class);
                    intent.putExtra("content", notification.getContent());
                    intent.putExtra("title", notification.getTitle());
                    intent.putExtra("time", notification.getIwqTime());
                    startActivity(intent);
                }

                try {
                    // The notification id is the notice's iwqTime parsed with
                    // StringUtils.dateFormat, in milliseconds cast to int; if parsing fails the
                    // cancel is skipped but the row is still removed.
                    notificationManager.cancel((int) StringUtils.dateFormat.parse(notification.getIwqTime()).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                notices.remove(notification);
                // The offset drops with the list: after one removal from the first page, startPos
                // is -1 and the next pull-up asks for offset 9 instead of 10.
                startPos--;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshByPull() {
        // Mode 1 (pull-down) replaces the list with the page at offset 0; mode 2 (pull-up) first
        // moves the offset forward by pageSize.
        if (mPushListView.getCurrentMode() == 1) {// 下拉刷新
            startPos = 0;
            List<XMPPNotification> findMessageByBuzType = messageTableDao.findMessageByBuzType(pageSize, startPos);
            notices.clear();
            notices.addAll(findMessageByBuzType);
            adapter.refreshData(tvEmpty);
        } else if (mPushListView.getCurrentMode() == 2) {// 上啦加载
            startPos += pageSize;
            List<XMPPNotification> findMessageByBuzType = messageTableDao.findMessageByBuzType(pageSize, startPos);
            // A short page, e.g. 4 rows, is appended with a last-page toast; exactly 10 rows are
            // appended silently.
            if (findMessageByBuzType.size() >= 0 && findMessageByBuzType.size() < pageSize) {// 最后一页
                notices.addAll(findMessageByBuzType);
                adapter.refreshData(tvEmpty);
                ToastUtils.showStr("已经是最后一页了");
            } else if (findMessageByBuzType.size() == pageSize) {
                notices.addAll(findMessageByBuzType);
                adapter.refreshData(tvEmpty);
            }
        }
        // The DAO returns its rows directly, so the indicator is ended here after either mode.
        mPushListView.onRefreshComplete();
    }
}
