/*
 * Reads and writes system parameters in the t_sys_param table of the per-user database, grouped by
 * a type string and named by paramName. Each public method first runs the table-creation SQL from
 * StorageTable through createTable, then opens the database for its own statement. query looks up
 * one value by name and type. queryAllSysProps gathers every name and value of a type into a map
 * and logs it as JSON, and deleteData clears a whole type.
 */
package cn.mr.venus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mr.venus.cacheservice.AuthenService;
import cn.mr.venus.dto.AccountInfoModel;
import cn.mr.venus.storage.StorageTable;
import cn.mr.venus.storage.UserPrivateSqliteOpenHelper;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.UIUtils;

import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class SysPropsTableDao {
    private UserPrivateSqliteOpenHelper mSqliteOpenHelper;

    /**
     * Not a singleton: each instance resolves its helper the same way as the other DAOs, taking
     * the application context's helper or building one for the current account's user id.
     */
    public SysPropsTableDao() {
        if (UIUtils.getContext().getUserPrivateSqliteOpenHelper() == null) {
            AccountInfoModel accountInfoModel =
                    AuthenService.getInstance().fetchCurrentAccount();
            mSqliteOpenHelper =
                    new UserPrivateSqliteOpenHelper(UIUtils.getContext(),
                            accountInfoModel.getUserId());
        } else {
            mSqliteOpenHelper =
                    UIUtils.getContext().getUserPrivateSqliteOpenHelper();
        }
    }

    public void insertData(String type, String paramName, String paramValue) {
        createTable();
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("paramName", paramName);
        values.put("paramValue", paramValue);
        values.put("type", type);
        // Adds a row without looking for an existing one with the same name and type;
        // deleteData(type) is the only method here that removes old values.
        db.insert("t_sys_param", null, values);
        db.close();
    }

    public void deleteData(String type) {
        createTable();
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        db.delete("t_sys_param",
                "type = ?", new String[]{type});
        db.close();
    }

    public String query(String paramName, String type) {
        createTable();
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(
                "t_sys_param",
                new String[]{"paramValue"}, "paramName = ? and type = ?",
                new String[]{paramName, type}, null, null, null);
        // A missing parameter comes back as the empty string; with duplicates, the first row
        // returned wins.
        String value = "";
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("paramValue"));
            }
        }
        cursor.close();
        return value;
    }

    public Map<String, String> queryAllSysProps(String type) {
        createTable();
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("t_sys_param",
                new String[]{"paramName", "paramValue"}, "type = ?",
                new String[]{type}, null, null, null);

        Map<String, String> datas = new HashMap<>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String value =
                        cursor.getString(cursor.getColumnIndex("paramValue"));
                String paramName =
                        cursor.getString(cursor.getColumnIndex("paramName"));
                // Later rows with the same paramName overwrite earlier ones in the map, so for
                // duplicates the last row returned wins.
                datas.put(paramName, value);
            }
        }
        cursor.close();
        // Logs the whole map as JSON on every call.
        Logger.json(GsonUtils.getGson().toJson(datas));
        return datas;
    }

    /**
     * Executes the statement StorageTable.createSysPropsTable() returns, then closes the database
     * before the caller opens it again.
     */
    private void createTable() {
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        db.execSQL(StorageTable.createSysPropsTable());
        db.close();
    }
}
