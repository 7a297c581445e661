/*
 * Stores and reads XMPP notifications in the t_message table of the per-user database. Each method
 * opens the database from the shared helper and runs one statement; most then close it again, so
 * no connection is kept between those calls. insertMessage writes a row from an XMPPNotification.
 * Rows are counted by their isRead flag (0 means unread; updateMessageStatus sets it to 1) and
 * paged back out newest first by iwqTime. They can be deleted by buzId, iwqTime, title or all at
 * once, and the buzId and iwqTime deletes also ask the application context to refresh its notice
 * count.
 */
package cn.mr.venus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mr.venus.cacheservice.AuthenService;
import cn.mr.venus.dto.AccountInfoModel;
import cn.mr.venus.storage.UserPrivateSqliteOpenHelper;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.xmpp.notification.XMPPNotification;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageTableDao {
    private static MessageTableDao instance;
    /**
     * Helper for the current user's database, fixed at construction; every method opens its
     * database from it.
     */
    private UserPrivateSqliteOpenHelper userPrivateSqliteOpenHelper;


    /**
     * Reuses the helper held by the application context when there is one; otherwise builds a new
     * helper keyed by the user id of the account AuthenService reports as current, so a current
     * account must exist on that path.
     */
    private MessageTableDao() {
        if (UIUtils.getContext().getUserPrivateSqliteOpenHelper() == null) {
            AccountInfoModel accountInfoModel = AuthenService.getInstance().fetchCurrentAccount();
            userPrivateSqliteOpenHelper = new UserPrivateSqliteOpenHelper(UIUtils.getContext(), accountInfoModel.getUserId());
        } else {
            userPrivateSqliteOpenHelper = UIUtils.getContext().getUserPrivateSqliteOpenHelper();
        }
    }

    public static MessageTableDao getInstance() {
        // Locking on the class makes the null check and the construction one step, so concurrent
        // first callers share one instance; every call takes the lock.
        synchronized (MessageTableDao.class) {
            if (instance == null)
                instance = new MessageTableDao();
            return instance;
        }
    }


    public void insertMessage(XMPPNotification notification) {
        SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", notification.getTitle());
        values.put("content", notification.getContent());
        values.put("buzType", notification.getBuzType());
        values.put("buzId", notification.getBuzId());
        values.put("uri", notification.getUri());
        // Stored as given; both counting queries treat 0 as unread.
        values.put("isRead", notification.getIsRead());
        values.put("iwqTime", notification.getIwqTime());
        values.put("pageKey", notification.getPageKey());
        // The page parameter map is stored as a JSON string and parsed back into a HashMap<String,
        // String> in findMessageByBuzType.
        values.put("pageParameter", GsonUtils.getGson().toJson(notification.getPageParameter()));
        db.insert("t_message", null, values);
        db.close();
    }

    /**
     * 通过类型查询未读Message的数量
     */
    public int queryMessageCountByBuzType(String buzType) {
        int count = 0;
        SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
        // Counts by fetching every matching row and reading the cursor's row count; isRead is
        // bound as the string "0". With no match, count stays 0.
        Cursor cursor = db.query("t_message", null, "buzType = ? and isRead = ?", new String[]{buzType, "0"}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            count = cursor.getCount();
        }
        cursor.close();
        return count;
    }

    /**
     * 查询未读消息总条数
     */
    public int queryMessageCount() {
        int count = 0;
        SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
        // Here SQLite does the counting itself and returns a single row whose count column holds
        // the number of unread rows across all types.
        Cursor cursor = db.rawQuery("select count(*) as count from t_message where isRead= 0 ", null);
        if (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;
    }


    /**
     * 删除消息（通过buzId删除）
     */
    public boolean deleteMessageByBuzId(String buzId) {
        SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
        int affectedRowsNum = db.delete("t_message", "buzId = ?", new String[]{buzId});
        db.close();
        // Notifies the application context only after the delete has run and the database is
        // closed.
        UIUtils.getContext().updateNoticeNum();
        // Any non-negative row count, including 0 when no row had this buzId, yields true.
        return affectedRowsNum > -1;
    }

    /**
     * 删除消息（通过iwqTime删除）
     */
    public boolean deleteMessageByTime(String iwqTime) {
        SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
        int affectedRowsNum = db.delete("t_message", "iwqTime = ?", new String[]{iwqTime});
        db.close();
        UIUtils.getContext().updateNoticeNum();
        return affectedRowsNum > -1;
    }

    /**
     * Returns one page of messages of every buzType, newest first; going by the code, page is the
     * number of rows returned and offset the number of rows skipped.
     */
    public List<XMPPNotification> findMessageByBuzType(int page, int offset) {
        //按时间倒序分页查询,limit为 offset,page
        SQLiteDatabase database = userPrivateSqliteOpenHelper.getReadableDatabase();
        // The limit string is "offset,count": with page = 20 and offset = 40 it becomes "40,20",
        // which skips 40 rows and returns the next 20.
        Cursor cursor = database.query("t_message", null, null, null, null, null, "iwqTime desc", offset + "," + page);
        List<XMPPNotification> notifications = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String buzType = cursor.getString(cursor.getColumnIndex("buzType"));
                String buzId = cursor.getString(cursor.getColumnIndex("buzId"));
                String uri = cursor.getString(cursor.getColumnIndex("uri"));
                String pageKey = cursor.getString(cursor.getColumnIndex("pageKey"));
                String pageParameterJson = cursor.getString(cursor.getColumnIndex("pageParameter"));
                // The anonymous TypeToken subclass keeps the generic map type, so Gson can rebuild
                // a HashMap<String, String> from the stored JSON.
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                HashMap<String, String> pageParameter = GsonUtils.getGson().fromJson(pageParameterJson, type);
                int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
                String iwqTime = cursor.getString(cursor.getColumnIndex("iwqTime"));
                XMPPNotification notification = new XMPPNotification();
                notification.setTitle(title);
                notification.setContent(content);
                notification.setBuzType(buzType);
                notification.setBuzId(buzId);
                notification.setUri(uri);
                notification.setIsRead(isRead);
                notification.setIwqTime(iwqTime);
                notification.setPageKey(pageKey);
                notification.setPageParameter(pageParameter);
                notifications.add(notification);
            }
        }
        cursor.close();
        database.close();
        return notifications;
    }

    /**
     * 删除全部消息
     */
    public void deleteAllMessage() {
        SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
        // Removes every row of t_message, read or unread, and does not refresh the notice count.
        String sql = "delete from t_message";
        db.execSQL(sql);
        db.close();
    }

    /**
     * 根据消息的title删除消息
     */
    public void deleteMessageByTitle(String title) {
        SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
        // Deletes every row whose title matches exactly; unlike the buzId and iwqTime deletes, it
        // does not refresh the notice count.
        db.delete("t_message", "title = ?", new String[]{title});
        db.close();
    }

    /**
     * 修改消息的状态为已读
     */
    public void updateMessageStatus(String buzId) {
        SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("isRead", 1);
        // Marks every row with this buzId as read, which drops those rows from both unread counts.
        db.update("t_message", values, "buzId = ?", new String[]{buzId});
        db.close();
    }
}
