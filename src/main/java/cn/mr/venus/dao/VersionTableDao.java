/*
 * Records one integer version code per versionType string in the t_version_info table of the
 * current user's private database. insertData runs the table-creation statement and then upserts
 * each map entry through insertOrUpdateVersionInfo. That method checks for an existing row and
 * hands the write to updateVersionInfo or addVersionInfo. queryVersionInfo reads the whole table
 * back as a map. Each method opens and closes its own database handle from the shared helper.
 */
package cn.mr.venus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mr.venus.cacheservice.AuthenService;
import cn.mr.venus.dto.AccountInfoModel;
import cn.mr.venus.storage.StorageTable;
import cn.mr.venus.storage.UserPrivateSqliteOpenHelper;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.UIUtils;

import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class VersionTableDao {
    /**
     * Helper for the per-user database: taken from the application context when it holds one,
     * otherwise built here for the current account.
     */
    private UserPrivateSqliteOpenHelper mSqliteOpenHelper;

    public VersionTableDao() {
        // When the context has no helper, a new one is created for the current account's userId,
        // which needs AuthenService to return a non-null account at construction time.
        if(UIUtils.getContext().getUserPrivateSqliteOpenHelper() == null){
            AccountInfoModel accountInfoModel = AuthenService.getInstance().fetchCurrentAccount();
            mSqliteOpenHelper = new UserPrivateSqliteOpenHelper(UIUtils.getContext(), accountInfoModel.getUserId());
        }else{
            mSqliteOpenHelper = UIUtils.getContext().getUserPrivateSqliteOpenHelper();
        }
    }

    /**
     * 保存配置版本号（新增或更新），先查询，再插入或更新
     */
    public boolean insertOrUpdateVersionInfo(String versionType, int versionCode) {

        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("t_version_info", null, "versionType = ?", new String[]{versionType}, null, null, null);

        long res = 0;
        // Existence is taken from the row count, and the cursor is closed before delegating
        // because the write methods get their own handles from the helper.
        boolean exists = cursor != null && cursor.getCount() > 0;
        if(cursor != null){
            cursor.close();
        }
        if(exists){

            res = updateVersionInfo(versionType, versionCode);
        } else {
            res = addVersionInfo(versionType, versionCode);
        }
        db.close();
        // True when the insert gave a row id above 0 or the update changed at least one row; a
        // failed insert returns -1 and so gives false.
        return res > 0;
    }


    /**
     * 添加配置信息版本
     */
    public long addVersionInfo(String versionType, int versionCode) {
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("versionType", versionType);
        contentValues.put("versionCode", versionCode);

        // Returns the new row id, or -1 on failure, as SQLiteDatabase.insert does.
        long res = db.insert("t_version_info", null, contentValues);
        db.close();

        return res;
    }

    /**
     * 修改配置信息版本
     * @return 修改的条目数
     */
    public long updateVersionInfo(String versionType, int versionCode) {
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("versionCode", versionCode);
        // Every row with this versionType gets the new code; the return is the number of rows
        // changed, 0 when none match.
        long res = db.update("t_version_info", contentValues, "versionType = ?", new String[]{versionType});
        db.close();
        return res;
    }

    /**
     * 批量插入数据
     */
    public void insertData(Map<String, Integer> versionMap) {
        // The table statement runs before any write, and each entry is then upserted on its own,
        // so each entry opens and closes its own handles.
        createTable();

        Set<Map.Entry<String, Integer>> entrySet = versionMap.entrySet();
        for (Map.Entry<String, Integer> entry : entrySet) {
            String key = entry.getKey();
            Integer value = entry.getValue();

            if(!StringUtils.isEmpty(String.valueOf(value))){
                insertOrUpdateVersionInfo(key, value);
            }
        }
    }

    /**
     * 删除数据
     */
    public void deleteData(String keyName) {
        createTable();
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();

        int delete = db.delete("t_version_info", "versionType = ?", new String[]{keyName});
        // Logs the number of rows removed; 0 means no row had that versionType.
        Logger.d("删除成功 delete = " + delete);

        db.close();
    }

    /**
     * 查询所有配置数据库的code信息
     */
    public Map<String, Integer> queryVersionInfo() {
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        // Reads every row; if two rows share a versionType, the later one in cursor order
        // overwrites the earlier in the map, and an empty table gives an empty map. Unlike
        // insertData and deleteData, this does not run createTable first.
        Cursor cursor = db.query("t_version_info", null, null, null, null, null, null);
        Map<String, Integer> map = new HashMap<>();
        if(cursor != null && cursor.getCount() > 0)
            while(cursor.moveToNext()){
                String versionType = cursor.getString(cursor.getColumnIndex("versionType"));
                int versionCode = cursor.getInt(cursor.getColumnIndex("versionCode"));
                map.put(versionType, versionCode);
            }
        cursor.close();
        db.close();
        return map;
    }

    /**
     * 创建版本表
     */
    private void createTable(){
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        // The SQL comes from StorageTable.createVersionInfoTable and runs on every insertData and
        // deleteData call.
        db.execSQL(StorageTable.createVersionInfoTable());
        db.close();
    }

}
