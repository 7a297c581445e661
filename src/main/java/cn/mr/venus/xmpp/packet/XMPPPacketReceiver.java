/*
 * Handles the broadcasts sent by MessagePacketListener. For a notification it reads the alert
 * setting, stores the notification as unread and broadcasts "action_receive_message". It then
 * plays sound and/or vibrates based on the setting and ringer mode, and posts a system
 * notification that opens the page for its pageKey. For a chat message it inserts the message
 * through XMPPMessageProvider and opens ChatListActivity. The fields alertType, mPlayer and the
 * audio and vibrator services are overwritten on each notification broadcast. The builder is
 * reused from one notification to the next.
 */
package cn.mr.venus.xmpp.packet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import cn.mr.venus.MainActivity;
import cn.mr.venus.R;
import cn.mr.venus.dao.MessageTableDao;
import cn.mr.venus.dao.StorageTableDao;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.main.VenusMainActivity;
import cn.mr.venus.main.message.NoticeDetailActivity;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.utils.NotificationBuilder;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.xmpp.message.ChatListActivity;
import cn.mr.venus.xmpp.message.XMPPMessage;
import cn.mr.venus.xmpp.notification.XMPPNotification;
import cn.mr.venus.xmpp.storage.XMPPMessageProvider;

import com.google.gson.Gson;

import java.text.ParseException;
import java.util.HashMap;

/**
 * 消息广播事件分发类
 *
 */
public class XMPPPacketReceiver extends BroadcastReceiver {

    public NotificationManager notificationManager;
    /**
     * Reused for every notification posted by openActivityByNotifi; each call overwrites the
     * title, text, ticker and intent.
     */
    private android.app.Notification.Builder builder;
    private NotificationBuilder mNotifiBuilder;
    private NotificationCompat.Builder mBuilder;
    SharedPreferences sharedPref = null;
    /**
     * Kept between broadcasts; read by notifiMessageArrive after onReceive sets it.
     */
    int alertType = 0; //提醒类型

    private AudioManager audioService = null;
    private Vibrator vibService = null;
    //播放器
    private MediaPlayer mPlayer = null;

    //消息通知id
    int notifyId = 100;

    /**
     * Takes a Context and has no no-arg constructor, so the receiver must be registered from code,
     * not from the manifest.
     */
    public XMPPPacketReceiver(Context context) {
        super();
        initService(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (XMPPNotification.ACTION_SHOW_NOTIFICATION.equals(action)) {
            // The extra must be present: saveNumberBroadcast and openActivityByNotifi dereference
            // it.
            final XMPPNotification notification = (XMPPNotification) intent.getParcelableExtra(XMPPNotification.BUNDLE_NOTIFI_IQ);

            audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            vibService = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // A new player is created for each notification. The completion listener releases it
            // after it plays once; in silent or vibrate mode, or for an alert type without sound,
            // it is released without playing.
            mPlayer = MediaPlayer.create(context, R.raw.alert);

            String val = "";
            try {
                // A failing query is swallowed, leaving val empty, so alertType falls back to 1
                // (sound and vibration).
                val = StorageTableDao.getInstance().queryData("news_alert_type");
            } catch (Exception e) {
            }

            if (StringUtils.isEmpty(val)) {
                alertType = 1;
            } else {
                // Text that is not a number throws NumberFormatException. A number outside 0–3
                // leaves alertType at the value from the previous broadcast, which starts at 0.
                switch (Integer.parseInt(val)) {
                    case 0:
                        alertType = 0;
                        break;
                    case 1:
                        alertType = 1;
                        break;
                    case 2:
                        alertType = 2;
                        break;
                    case 3:
                        alertType = 3;
                        break;

                }
            }

            //入库，通知图标变化
            saveNumberBroadcast(context, notification);

            //声音或震动提醒
            notifiMessageArrive();

            //根据页面key打开对应activity，没有对应页面时使用通知详情页面
            openActivityByNotifi(context, notification);
        }

        // Starting an activity from a receiver context needs FLAG_ACTIVITY_NEW_TASK.
        // message.getUid() assumes the extra is not null.
        if ("cn.mr.iwq.android.SHOW_MESSAGE".equals(action)) {
            XMPPMessage message = (XMPPMessage) intent.getParcelableExtra("message");
            addReceiveMessageToDB(context, message);//消息直接入库

            Intent intent1 = new Intent();
            intent1.setClass(context.getApplicationContext(), ChatListActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //Activity栈元素变更
            MobileLoginUserDto user = new MobileLoginUserDto();
            user.setUserId(message.getUid());
            // MessagePacketListener never sets uname, so this name is null for messages it
            // broadcasts.
            user.setName(message.getUname());
            Gson gson = new Gson();
            String userJson = gson.toJson(user);
            intent1.putExtra("context_value", userJson);
            context.startActivity(intent1);
        }
    }

    /**
     * 有消息来时根据铃声模式提醒
     */
    private void notifiMessageArrive() {

        // The user's alert type: 0 none, 1 sound and vibration, 2 sound, 3 vibration. Silent and
        // vibrate modes play no sound, and vibrate instead unless the type is none.
        if (alertType == 0 || alertType == 3 ||
                audioService.getRingerMode() == AudioManager.RINGER_MODE_SILENT ||
                audioService.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) { //检查模式

            // The player was made in onReceive; releasing it here frees it when no sound will
            // play. Example: alertType 1 in vibrate mode releases the player and vibrates;
            // alertType 2 in normal mode plays sound only.
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            if (alertType != 0) {
                alertWithVibrator(); //震动
            }
        } else {

            alertWithRingtone(); //播放声音
            if (alertType == 1) {
                alertWithVibrator(); //震动
            }

        }
    }

    /**
     * 播放震动默认
     */
    private void alertWithVibrator() {
        // With repeat -1 the pattern runs once: wait 1s, vibrate 1s, wait 1s, vibrate 1s.
        long[] pattern = {1000, 1000, 1000, 1000};   // OFF/ON/OFF/ON...
        vibService.vibrate(pattern, -1); // start the vibrator
    }

    /**
     * 播放声音
     */
    private void alertWithRingtone() {
        mPlayer.setLooping(false);
        // After one play the listener releases the player and clears the field, so the next
        // broadcast uses its own new player.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                mPlayer = null; //释放资源
            }
        });

        if (mPlayer != null) { //播放
            mPlayer.start();
        }
    }

    /**
     * 接收的消息入库
     *
     * @param context
     * @param message
     */
    private void addReceiveMessageToDB(Context context, XMPPMessage message) {
        // A null message is skipped. Direction 1 marks the row as received.
        if (message != null) {
            ContentValues values = new ContentValues();
            values.put("uid", message.getUid());
            values.put("uname", message.getUname());
            values.put("body", message.getBody());
            values.put("direction", (byte) 1);
            values.put("dateFrom", message.getDateFrom());

            ContentResolver resolver = context.getContentResolver();
            resolver.insert(XMPPMessageProvider.CONTENT_URI, values);
        }
    }

    /**
     * 广播通知图标变更，入库提醒
     *
     * @param context
     * @param notification
     */
    private void saveNumberBroadcast(Context context, XMPPNotification notification) {
        // Stored as unread before insertion. The broadcast then goes out through UIUtils' context,
        // not the receiver's, limited to this package.
        notification.setIsRead(0);
        MessageTableDao.getInstance().insertMessage(notification);

        Intent intent = new Intent();
        intent.setAction("action_receive_message");
        intent.setPackage(UIUtils.getContext().getPackageName());
        UIUtils.getContext().sendBroadcast(intent);
    }

    private void initService(Context context) {
        notificationManager = (NotificationManager) context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new android.app.Notification.Builder(context);
        mNotifiBuilder = new NotificationBuilder(context);
        // Used only by showIntentApkNotify.
        mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.logo_new);
    }

    private void showMessageNotify(Context context, XMPPNotification notification) {
        Intent mIntent = new Intent(context, MainActivity.class);
        mIntent.putExtra("flag", "message");
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The current time cast to int keeps its low 32 bits, giving each notification its own id
        // and request code so earlier ones are not replaced.
        int notifyId = (int) (System.currentTimeMillis());

        PendingIntent mPendingIntent = PendingIntent.getActivity(context, notifyId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mb = mNotifiBuilder.builder(mPendingIntent, context.getString(R.string.label_new_message),
                notification.getTitle(), R.drawable.logo_new);
        mb.setAutoCancel(true);
        mb.setTicker(notification.getIwqTime());
        android.app.Notification mNotification = mb.build();
        // Assigning, not OR-ing, leaves auto-cancel as the only flag set on the built
        // notification.
        mNotification.flags = android.app.Notification.FLAG_AUTO_CANCEL;
        mNotifiBuilder.refresh(notifyId, mNotification);
    }

    public void showIntentApkNotify(Context context, XMPPNotification notification) {
        mBuilder.setAutoCancel(true).setContentTitle("\u7231\u5916\u52e4\u6709\u65b0\u6d88\u606f")
                .setContentText(notification.getTitle()).setTicker(notification.getIwqTime());
        Intent intent = new Intent(context, VenusMainActivity.class);
        intent.putExtra("flag", "message");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        System.currentTimeMillis();
        // Request code 0 and the fixed notifyId 100 mean each call updates the same PendingIntent
        // and replaces the same notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(notifyId, mBuilder.build());
    }

    /**
     * 根据页面key获取class，弹出通知
     *
     * @param context
     * @param notification
     */
    private void openActivityByNotifi(Context context, XMPPNotification notification) {
        // When no page matches the key, the shared detail page gets a fresh map of content, title
        // and iwqTime, replacing any pageParameter. Otherwise the existing pageParameter, possibly
        // null, is passed as is.
        Class<?> pageClass = (Class<?>) CommonUtil.getPageByPageKey(notification.getPageKey());
        if (pageClass == null) {
            pageClass = NoticeDetailActivity.class;//通知详情公用页面
            HashMap<String, String> pageParameter = new HashMap<String, String>();
            pageParameter.put("content", notification.getContent());
            pageParameter.put("title", notification.getTitle());
            pageParameter.put("iwqTime", notification.getIwqTime());
            notification.setPageParameter(pageParameter);
        }
        Intent intent = new Intent(context, pageClass);
        intent.putExtra("pageParameter", notification.getPageParameter());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int index = 0;
        try {
            // The parsed send time, cast to int, becomes both the request code and the
            // notification id. Two notifications with the same iwqTime therefore replace each
            // other. Example: 1,000,000,000,000 ms keeps its low 32 bits and gives -727379968. If
            // parsing fails, the current time is used instead.
            index = (int) StringUtils.dateFormat.parse(notification.getIwqTime()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            index = (int) System.currentTimeMillis();
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);// 执行intent
        builder.setContentTitle(notification.getTitle());
        builder.setContentText(notification.getContent());
        builder.setSmallIcon(R.drawable.logo_new);
        builder.setAutoCancel(true);
        builder.setTicker(notification.getTitle());//显示在状态栏里面的警告文字
        // api16及以上支持的API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification notification2 = builder.build();
            notification2.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(index, notification2);
        }

    }
}
