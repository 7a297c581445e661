/*
 * Keeps one Notification and its NotificationCompat.Builder per notify id in two SparseArrays, so
 * a notification is built once and can be posted again later. initNotification builds and stores
 * both for an id and skips ids it already holds. The refresh overloads post through
 * NotificationManagerCompat, either the stored Notification or one the caller passes in, and hide
 * cancels by id. getBuilder returns the stored builder. initNotification must run before
 * refresh(int) or refresh(int, String), because those look the notification up by id.
 */
package cn.mr.venus.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.SparseArray;

/**
 * 此类用于构建notification(notification的更新用)
 */
public class NotificationBuilder {

    private Context mContext;
    private NotificationManagerCompat mNotificationManager;
    /**
     * Both arrays are keyed by notify id and filled together in initNotification. Nothing here
     * removes entries, so hide leaves them in place.
     */
    private SparseArray<Notification> mSparseNotifi;
    private SparseArray<NotificationCompat.Builder> mSparseBuilder;

    public NotificationBuilder(Context context) {
        mContext = context;
        mSparseNotifi = new SparseArray<Notification>();
        mSparseBuilder = new SparseArray<NotificationCompat.Builder>();

        mNotificationManager = NotificationManagerCompat.from(context);
    }

    /**
     * 初始化notification
     */
    public void initNotification(int notifyId, PendingIntent pendingIntent, String title,
                                 String content, int smallIconId, int flag) {
        Notification notification = mSparseNotifi.get(notifyId);

        // 若当前notifyId已经有notification，直接返回
        if (notification != null) {
            return;
        }

        // 创建builder并赋值但不更新
        NotificationCompat.Builder builder = builder(pendingIntent, title, content, smallIconId);

        // 构建notification
        notification = builder.build();
        // This assignment replaces the flags that build() set rather than adding to them.
        notification.flags = flag;

        // 添加notification到notification集合
        mSparseNotifi.put(notifyId, notification);
        // The Notification above is already built, so later changes to this builder do not reach
        // it. To show such changes, build a new Notification and pass it to refresh(int,
        // Notification).
        mSparseBuilder.put(notifyId, builder);
    }

    /**
     * 初始化builder
     */
    public NotificationCompat.Builder builder(PendingIntent pendingIntent, String title,
                                              String content, int smallIconId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(smallIconId);
        return builder;
    }

    /**
     * 更新指定的notification
     */
    public void refresh(int notifyId) {
        if (mNotificationManager != null) {
            // Reposts the stored Notification under the same id, which replaces the one already
            // shown for that id.
            mNotificationManager.notify(notifyId, mSparseNotifi.get(notifyId));
        }
    }

    /**
     * 更新指定的notification
     */
    public void refresh(int notifyId, String tag) {
        if (mNotificationManager != null) {
            mNotificationManager.notify(tag, notifyId, mSparseNotifi.get(notifyId));
        }
    }

    /**
     * 更新指定的notification
     */
    public void refresh(int notifyId, Notification notification) {
        if (mNotificationManager != null) {
            // Posts the given Notification without storing it, so refresh(int) still posts the
            // copy made in initNotification.
            mNotificationManager.notify(notifyId, notification);
        }
    }

    /**
     * 取消指定的notification
     */
    public void hide(int notifyId) {
        if (mNotificationManager != null) {
            // Only removes the notification from display, and the stored entries stay, so
            // refresh(int) can show it again.
            mNotificationManager.cancel(notifyId);
        }
    }

    /**
     * 获取对应的builder
     */
    public NotificationCompat.Builder getBuilder(int notifyId) {
        return mSparseBuilder.get(notifyId);
    }
}
