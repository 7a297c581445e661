/*
 * Records task sign-ins in the t_taskSignin table of the per-user database; each holds a dataId
 * with longitude, latitude and submit date, all kept as strings. insertTaskSignIn keeps one row
 * per dataId: it first looks the id up with queryTaskSignIn(dataId), then updates the row or
 * inserts a new one. Records come back as TaskSignInDto objects, either one by dataId or all at
 * once, and can be deleted by dataId.
 */
package cn.mr.venus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mr.venus.cacheservice.AuthenService;
import cn.mr.venus.dto.AccountInfoModel;
import cn.mr.venus.storage.UserPrivateSqliteOpenHelper;
import cn.mr.venus.taskdetails.dto.TaskSignInDto;
import cn.mr.venus.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskSignInDao {
    private static TaskSignInDao instance;
    /**
     * Final: chosen once in the constructor and shared by every method.
     */
    private final UserPrivateSqliteOpenHelper userPrivateSqliteOpenHelper;


    /**
     * Public, so callers can build their own instances besides the one getInstance returns; the
     * helper is resolved like the other DAOs' helpers.
     */
    public TaskSignInDao() {
        if (UIUtils.getContext().getUserPrivateSqliteOpenHelper() == null) {
            AccountInfoModel accountInfoModel = AuthenService.getInstance().fetchCurrentAccount();
            userPrivateSqliteOpenHelper = new UserPrivateSqliteOpenHelper(UIUtils.getContext(), accountInfoModel.getUserId());
        } else {
            userPrivateSqliteOpenHelper = UIUtils.getContext().getUserPrivateSqliteOpenHelper();
        }
    }

    public static TaskSignInDao getInstance() {
        // The check and the construction run under the class lock, so concurrent first callers
        // share one instance; the field is read for the return after the lock is released.
        synchronized (TaskSignInDao.class) {
            if (instance == null) {
                instance = new TaskSignInDao();
            }
        }
        return instance;
    }

    public void insertTaskSignIn(String dataId, String longitude, String latitude, String submitDate) {
        SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("dataId", dataId);
        values.put("longitude", longitude);
        values.put("latitude", latitude);
        values.put("submitDate", submitDate);
        // This lookup decides between update and insert, so a second sign-in for the same dataId
        // replaces the coordinates and date instead of adding a row.
        TaskSignInDto exisDto = queryTaskSignIn(dataId);
        if (exisDto != null) {
            db.update("t_taskSignin", values, "dataId = ?", new String[]{dataId});
        } else {
            db.insert("t_taskSignin", null, values);
        }
    }

    /**
     * 根据dataId查询对应的签到记录
     */
    public TaskSignInDto queryTaskSignIn(String dataId) {
        SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("t_taskSignin", null, "dataId = ?", new String[]{dataId}, null, null, null);
        TaskSignInDto goodsModel = null;
        if (cursor != null && cursor.getCount() > 0) {
            // If several rows share the dataId, each pass replaces goodsModel, so the last row
            // read is returned; null means no row matched.
            while (cursor.moveToNext()) {
                goodsModel = new TaskSignInDto();
                goodsModel.setDataId(cursor.getString(cursor.getColumnIndex("dataId")));
                goodsModel.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                goodsModel.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                goodsModel.setSubmitDate(cursor.getString(cursor.getColumnIndex("submitDate")));
            }
        }
        cursor.close();
        return goodsModel;
    }


    public void deleteTaskSignIn(String dataId) {
        SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
        // Removes every row with this dataId and reports no result.
        db.delete("t_taskSignin", "dataId = ?", new String[]{dataId});
    }

    public List<TaskSignInDto> queryTaskSignIn() {

        SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
        // No selection, so every sign-in row is read; an empty table gives an empty list, never
        // null.
        Cursor cursor = db.query("t_taskSignin", null, null, null, null, null, null);
        TaskSignInDto goodsModel = null;
        List<TaskSignInDto> goodsModels = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                goodsModel = new TaskSignInDto();
                goodsModel.setDataId(cursor.getString(cursor.getColumnIndex("dataId")));
                goodsModel.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                goodsModel.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                goodsModel.setSubmitDate(cursor.getString(cursor.getColumnIndex("submitDate")));
                goodsModels.add(goodsModel);
            }
        }
        cursor.close();
        return goodsModels;
    }

}
