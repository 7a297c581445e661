/*
 * Caches terminology entries in the t_term table of the per-user database; each entry holds a
 * dataId, a default name and a self-defined name. Every public method runs the creation SQL from
 * StorageTable through createTable, then opens the database for its own work and closes it
 * afterwards. insertData appends a whole list and deleteData empties the table. queryTerm finds
 * one entry by default name, and queryAllTerm returns them all.
 */
package cn.mr.venus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mr.venus.cacheservice.AuthenService;
import cn.mr.venus.dto.AccountInfoModel;
import cn.mr.venus.dto.MobileTerminologyDto;
import cn.mr.venus.storage.StorageTable;
import cn.mr.venus.storage.UserPrivateSqliteOpenHelper;
import cn.mr.venus.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class TermTableDao {

    private UserPrivateSqliteOpenHelper mSqliteOpenHelper;

    /**
     * Resolves the helper once per instance: the application context's helper when it is set,
     * otherwise a new one for the current account's user id.
     */
    public TermTableDao() {
        if (UIUtils.getContext().getUserPrivateSqliteOpenHelper() == null) {
            AccountInfoModel accountInfoModel = AuthenService.getInstance().fetchCurrentAccount();
            mSqliteOpenHelper = new UserPrivateSqliteOpenHelper(UIUtils.getContext(), accountInfoModel.getUserId());

        } else {
            mSqliteOpenHelper = UIUtils.getContext().getUserPrivateSqliteOpenHelper();
        }
    }

    /**
     * Appends one row per list entry, in list order, without removing older rows; to replace the
     * terms, run deleteData first or old and new rows sit side by side.
     */
    public void insertData(List<MobileTerminologyDto> mobileTerminologyDtos) {
        createTable();
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        // An empty list inserts nothing, though the database is still opened and closed.
        for (int i = 0; i < mobileTerminologyDtos.size(); i++) {
            MobileTerminologyDto dto = mobileTerminologyDtos.get(i);
            ContentValues values = new ContentValues();
            values.put("dataId", dto.getDataId());
            values.put("selfDefineName", dto.getSelfDefineName());
            values.put("defaultName", dto.getDefaultName());
            db.insert("t_term", null, values);
        }
        db.close();
    }

    public void deleteData() {
        createTable();
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        // A null where clause deletes every row in t_term.
        db.delete("t_term", null, null);
        db.close();
    }


    /**
     * Executes the statement StorageTable.createTermTable() returns and closes the database, so
     * each caller opens it again afterwards.
     */
    private void createTable() {
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        db.execSQL(StorageTable.createTermTable());
        db.close();

    }

    /**
     * Returns null when no row has this default name; if several rows do, only the first one
     * returned is read.
     */
    public MobileTerminologyDto queryTerm(String defaultName) {
        createTable();
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("t_term", null, "defaultName = ?", new String[]{defaultName}, null, null, null);
        MobileTerminologyDto dto = null;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                dto = new MobileTerminologyDto();
                dto.setDataId(cursor.getString(cursor.getColumnIndex("dataId")));
                dto.setSelfDefineName(cursor.getString(cursor.getColumnIndex("selfDefineName")));
                dto.setDefaultName(cursor.getString(cursor.getColumnIndex("defaultName")));
            }
        }
        cursor.close();
        db.close();
        return dto;
    }

    public List<MobileTerminologyDto> queryAllTerm() {
        createTable();
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        // Reads all rows with no ordering, so list order is whatever SQLite returns; an empty
        // table gives an empty list.
        Cursor cursor = db.query("t_term", null, null, null, null, null, null);
        List<MobileTerminologyDto> dtos = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                MobileTerminologyDto dto = new MobileTerminologyDto();
                dto.setDataId(cursor.getString(cursor.getColumnIndex("dataId")));
                dto.setSelfDefineName(cursor.getString(cursor.getColumnIndex("selfDefineName")));
                dto.setDefaultName(cursor.getString(cursor.getColumnIndex("defaultName")));
                dtos.add(dto);
            }
        }
        cursor.close();
        db.close();
        return dtos;
    }

}
