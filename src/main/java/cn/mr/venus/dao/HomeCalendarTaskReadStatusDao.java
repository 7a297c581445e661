/*
 * Keeps one read flag per dataId in t_home_task_read_status of the user's database. insertTask
 * works as an upsert: it looks the id up with queryTask, then updates the existing row or inserts
 * a new one. queryTask also serves callers that read the flag back, and deleteTask removes the row
 * for an id.
 */
package cn.mr.venus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mr.venus.cacheservice.AuthenService;
import cn.mr.venus.dto.AccountInfoModel;
import cn.mr.venus.main.TaskIsReadedDto;
import cn.mr.venus.storage.UserPrivateSqliteOpenHelper;
import cn.mr.venus.utils.UIUtils;

public class HomeCalendarTaskReadStatusDao {

	private final UserPrivateSqliteOpenHelper userPrivateSqliteOpenHelper;
	static private HomeCalendarTaskReadStatusDao instance;

	public HomeCalendarTaskReadStatusDao() {
		if (UIUtils.getContext().getUserPrivateSqliteOpenHelper() == null) {
			AccountInfoModel accountInfo = AuthenService.getInstance().fetchCurrentAccount();
			userPrivateSqliteOpenHelper = new UserPrivateSqliteOpenHelper(UIUtils.getContext(), accountInfo.getUserId());
		} else {
			userPrivateSqliteOpenHelper = UIUtils.getContext().getUserPrivateSqliteOpenHelper();
		}
	}

	/**
	 * Returns one shared instance, built on the first call while the class lock is held.
	 */
	public static HomeCalendarTaskReadStatusDao getInstance() {
		synchronized (HomeCalendarTaskReadStatusDao.class) {
			if (instance == null) {
				instance = new HomeCalendarTaskReadStatusDao();
			}
		}

		return instance;
	}

	public void insertTask(String dataId, boolean isReaded) {

		SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("dataId", dataId);
		// The boolean is stored as 1 or 0, and queryTask later reads it back as text through
		// getString.
		values.put("isReaded", isReaded);
		// The lookup chooses between update and insert, so each dataId keeps at most one row as
		// long as every write goes through this method.
		TaskIsReadedDto readStatusDto = queryTask(dataId);
		if (readStatusDto != null) {
			db.update("t_home_task_read_status", values, "dataId = ?", new String[]{dataId});
		} else {
			db.insert("t_home_task_read_status", null, values);
		}
	}

	public TaskIsReadedDto queryTask(String dataId) {

		SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
		Cursor cursor = db.query("t_home_task_read_status", null, "dataId = ?", new String[]{dataId}, null, null, null);
		TaskIsReadedDto readStatusDto = null;
		if (cursor != null && cursor.getCount() > 0) {
			// If several rows share the id, the loop keeps the last one. No matching row returns
			// null, which insertTask takes to mean the id is new.
			while (cursor.moveToNext()) {
				readStatusDto = new TaskIsReadedDto();
				readStatusDto.setDataId(cursor.getString(cursor.getColumnIndex("dataId")));
				readStatusDto.setReaded(cursor.getString(cursor.getColumnIndex("isReaded")));
			}
		}
		cursor.close();
		return readStatusDto;
	}

	public void deleteTask(String dataId) {

		SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
		db.delete("t_home_task_read_status", "dataId = ?", new String[]{dataId});
	}
}
