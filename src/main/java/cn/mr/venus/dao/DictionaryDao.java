/*
 * Lazily created singleton that keeps dictionary records in t_dictionary of the database from the
 * context's StorageDBHelper, not the per-user helper. add flattens a map of record lists into
 * rows, queryDic reads rows back by dictionary name, and deleteDic empties the table.
 * getDicFormService hands the given Handler to a SystemHttpService and asks it to list
 * dictionaries with an empty name.
 */
package cn.mr.venus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import cn.mr.venus.dto.MobileDictRecordDto;
import cn.mr.venus.http.SystemHttpService;
import cn.mr.venus.storage.StorageDBHelper;
import cn.mr.venus.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DictionaryDao {

	private static DictionaryDao instance;
	private final StorageDBHelper storageDBHelper ;

	/**
	 * The first, unlocked check skips the lock once the instance exists. The second check, inside
	 * the lock, stops two threads that both saw null from each building one.
	 */
	public static DictionaryDao getInstance() {
		if (instance == null) {
			synchronized (DictionaryDao.class) {
				if (instance == null) {
					instance = new DictionaryDao();
				}
			}
		}
		return instance;
	}

	private DictionaryDao() {

		storageDBHelper = UIUtils.getContext().getStorageDBHelper();
	}

	public void add(Map<String, List<MobileDictRecordDto>> dicMap) {

		if (dicMap != null && dicMap.size() > 0) {
			Set<String> keySet = dicMap.keySet();
			List<MobileDictRecordDto> lists = new ArrayList<>();
			for (String key : keySet) {
				List<MobileDictRecordDto> tempList = dicMap.get(key);
				lists.addAll(tempList);
			}
			// Unlike DicTableDao, rows here get no dicType column, so the only delete on offer
			// clears the whole table.
			SQLiteDatabase sqLiteDatabase = storageDBHelper.getReadableDatabase();

			for (MobileDictRecordDto mobileDictRecordDto : lists) {
				ContentValues values = new ContentValues();
				values.put("dictId", mobileDictRecordDto.getDictId());
				values.put("dictName", mobileDictRecordDto.getDictName());
				values.put("value", mobileDictRecordDto.getValue());
				values.put("description", mobileDictRecordDto.getDescription());
				values.put("parentValue", mobileDictRecordDto.getParentValue());
				sqLiteDatabase.insert("t_dictionary", null, values);
			}
			sqLiteDatabase.close();
		}
	}


	public List<MobileDictRecordDto> queryDic(String dictName) {

		SQLiteDatabase db = storageDBHelper.getReadableDatabase();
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
	public void getDicFormService(Handler mHandler){
		SystemHttpService systemHttpService = new SystemHttpService(UIUtils.getContext(),mHandler);
		systemHttpService.listDicByName("");
	}

	public void deleteDic() {

		SQLiteDatabase db = storageDBHelper.getReadableDatabase();
		// A null where clause removes every row in the table.
		db.delete("t_dictionary", null, null);
		db.close();
	}
}
