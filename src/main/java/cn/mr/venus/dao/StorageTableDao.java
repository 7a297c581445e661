/*
 * Keeps JSON strings in the t_storage table of the per-user database, each under a key with a
 * format label. Callers write with insertData or, to replace what a key holds, with
 * insertBeforeDelete, which deletes every row for the key before inserting the new one. queryData
 * returns the value of the first row for a key. Each call opens and closes the database itself.
 */
package cn.mr.venus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mr.venus.cacheservice.AuthenService;
import cn.mr.venus.dto.AccountInfoModel;
import cn.mr.venus.storage.UserPrivateSqliteOpenHelper;
import cn.mr.venus.utils.UIUtils;

public class StorageTableDao {
    /**
     * volatile lets the unlocked null check in getInstance see a fully constructed instance
     * published by another thread.
     */
    private static volatile StorageTableDao instance;
    private UserPrivateSqliteOpenHelper mSqliteOpenHelper;

    private StorageTableDao() {
        if (UIUtils.getContext().getUserPrivateSqliteOpenHelper() == null) {
            AccountInfoModel accountInfoModel = AuthenService.getInstance().fetchCurrentAccount();
            mSqliteOpenHelper = new UserPrivateSqliteOpenHelper(UIUtils.getContext(), accountInfoModel.getUserId());
        } else {
            mSqliteOpenHelper = UIUtils.getContext().getUserPrivateSqliteOpenHelper();
        }
    }

    public static StorageTableDao getInstance() {
        // Double-checked locking: once the instance exists no lock is taken, and the inner check
        // stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (StorageTableDao.class) {
                if (instance == null) {
                    instance = new StorageTableDao();
                }
            }
        }
        return instance;
    }

    public void insertData(String key, String dtoJson, String dataStructureType) {
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", dtoJson);
        values.put("format", dataStructureType);
        db.insert("t_storage", null, values);
        db.close();
    }

    public void deleteData(String key) {
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        db.delete("t_storage", "key = ?", new String[]{key});
        db.close();
    }

    /**
     * Deleting first keeps one row per key as long as every write for that key goes through here;
     * insertData alone adds another row beside any existing ones.
     */
    public void insertBeforeDelete(String key, String dtoJson, String dataStructureType) {
        deleteData(key);
        insertData(key, dtoJson, dataStructureType);
    }

    public String queryData(String key) {
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("t_storage", null, "key = ?", new String[]{key}, null, null, null);
        // An absent key yields the empty string, not null.
        String jsonStr = "";
        if (cursor != null && cursor.getCount() > 0) {
            // When several rows share the key, only the first one returned is read.
            if (cursor.moveToFirst()) {
                jsonStr = cursor.getString(cursor.getColumnIndex("value"));
            }
        }
        cursor.close();
        db.close();
        return jsonStr;
    }


}
