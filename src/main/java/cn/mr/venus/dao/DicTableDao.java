/*
 * Stores dictionary records in a per-user SQLite table and reads them back by dictionary name.
 * Each row is tagged with a dicType, so deleteData can clear one type without touching the others.
 * Each public method opens a database from the helper chosen in the constructor and closes it
 * before returning. insertData and deleteData first run the table-creation statement, so they also
 * work on a database that does not yet have the table.
 */
package cn.mr.venus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mr.venus.cacheservice.AuthenService;
import cn.mr.venus.dto.AccountInfoModel;
import cn.mr.venus.dto.MobileDictRecordDto;
import cn.mr.venus.storage.StorageTable;
import cn.mr.venus.storage.UserPrivateSqliteOpenHelper;
import cn.mr.venus.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DicTableDao {

	private UserPrivateSqliteOpenHelper mSqliteOpenHelper;

	/**
	 * Reuses the helper held by the context when there is one; otherwise builds one for the
	 * current account's user id. fetchCurrentAccount must return an account here, or getUserId
	 * throws.
	 */
	public DicTableDao() {
		if (UIUtils.getContext().getUserPrivateSqliteOpenHelper() == null) {
			AccountInfoModel accountInfo = AuthenService.getInstance().fetchCurrentAccount();
			mSqliteOpenHelper = new UserPrivateSqliteOpenHelper(UIUtils.getContext(), accountInfo.getUserId());
		} else {
			mSqliteOpenHelper = UIUtils.getContext().getUserPrivateSqliteOpenHelper();
		}
	}

	public void insertData(String dicType, Map<String, List<MobileDictRecordDto>> dicMap) {

		createTable();
		if (dicMap != null && dicMap.size() > 0) {
			Set<String> keySet = dicMap.keySet();
			// Records from every key are flattened into one list before any write. A null list
			// under any key makes addAll throw before a row is inserted.
			List<MobileDictRecordDto> lists = new ArrayList<>();
			for (String key : keySet) {
				List<MobileDictRecordDto> tempList = dicMap.get(key);
				lists.addAll(tempList);
			}
			SQLiteDatabase sqLiteDatabase = mSqliteOpenHelper.getReadableDatabase();

			for (MobileDictRecordDto mobileDictRecordDto : lists) {
				ContentValues values = new ContentValues();
				values.put("dictId", mobileDictRecordDto.getDictId());
				values.put("dictName", mobileDictRecordDto.getDictName());
				values.put("value", mobileDictRecordDto.getValue());
				values.put("description", mobileDictRecordDto.getDescription());
				values.put("parentValue", mobileDictRecordDto.getParentValue());
				// deleteData matches on the dicType column, so rows inserted under one type are
				// removed only by a delete for that same type.
				values.put("dicType", dicType);
				sqLiteDatabase.insert("t_dictionary", null, values);
			}
			sqLiteDatabase.close();
		}
	}

	public List<MobileDictRecordDto> queryDic(String dictName) {

		SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
		Cursor cursor = db.query("t_dictionary", null, "dictName = ?", new String[]{dictName},
				null, null, null);
		List<MobileDictRecordDto> mobileDictRecordList = new ArrayList<MobileDictRecordDto>();
		// When no row has the name, an empty list comes back, not null.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				MobileDictRecordDto recordDto = new MobileDictRecordDto();
				recordDto.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				recordDto.setDictId(cursor.getString(cursor.getColumnIndex("dictId")));
				recordDto.setDictName(cursor.getString(cursor.getColumnIndex("dictName")));
				recordDto.setParentValue(cursor.getInt(cursor.getColumnIndex("parentValue")));
				recordDto.setValue(cursor.getInt(cursor.getColumnIndex("value")));
				mobileDictRecordList.add(recordDto);
			}
		}
		cursor.close();
		db.close();
		return mobileDictRecordList;
	}

	public void deleteData(String cacheType) {

		createTable();
		SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
		db.delete("t_dictionary", "dicType = ?", new String[]{cacheType});
		db.close();
	}

	private void createTable() {

		SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
		db.execSQL(StorageTable.createDicTable());
		db.close();
	}
}
