/*
 * Single SQLite helper for the map database, which holds three text-only tables: per-day
 * coordinate records, GPS cache records, and param/value settings. Each upgrade drops and
 * recreates all three tables, discarding their rows. Positions are stored as JSON strings
 * alongside a time and a date. The read methods filter by an exact date string, order rows by the
 * time text, and parse each one with the shared Gson from AMapBaseActivity. Most methods open the
 * database, run one operation and close it, so the lookup inside saveParamValue forces a reopen.
 */
package cn.mr.venus.amap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.utils.CommonUtil;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:AMap地图数据表
 */

public class AMapDBOpenHelper extends SQLiteOpenHelper {
	/**
	 * Built on the first getInstance call using the context passed at that time; later calls
	 * return the same object whatever context they pass.
	 */
	private static AMapDBOpenHelper mDbOpenHelper;
	private static final String DB_NAME = "map.db";
	/**
	 * Raising this value makes onUpgrade drop and rebuild every table.
	 */
	private static int db_version = 6;

	/**
	 * 表 start
	 */
	private static final String TABLE_COORDINATES = "table_coordinates"; // 坐标表
	private static final String TABLE_SYSTEM_CONFIG = "table_basemap_system_config"; // 系统配置表
	private static final String TABLE_GPSCACHES = "table_gpscaches"; // GPS缓存表
	/**
	 * 表 end
	 */

	/**
	 * 坐标表 start
	 */
	private static final String COORDINATES_TIME = "coordinates_time";
	private static final String COORDINATES_VALUE = "coordinates_value";
	private static final String COORDINATES_DATE = "coordinates_date";

	/**
	 * 坐标表 end
	 */

	/**
	 * GPS缓存表 start
	 */
	private static final String GPSCACHES_TIME = "gpscaches_time";
	private static final String GPSCACHES_VALUE = "gpscaches_value";
	private static final String GPSCACHES_DATE = "gpscaches_date";
	/**
	 * GPS缓存表 end
	 */

	/**
	 * 系统配置表 start
	 */
	private static final String SYSTEM_CONFIG_PARAM = "param";
	private static final String SYSTEM_CONFIG_VALUE = "value";
	/**
	 * 系统配置表 end
	 */

	private static final String PARAM_TIME_DIFF = "time_diff";

	public AMapDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public static AMapDBOpenHelper getInstance(Context context) {
		if (mDbOpenHelper == null) {
			mDbOpenHelper = new AMapDBOpenHelper(context, DB_NAME, null, db_version);
		}
		return mDbOpenHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		createTable(sqLiteDatabase, TABLE_COORDINATES);
		createTable(sqLiteDatabase, TABLE_SYSTEM_CONFIG);
		createTable(sqLiteDatabase, TABLE_GPSCACHES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// oldVersion and newVersion are not consulted; any version change rebuilds all three
		// tables empty.
		updateTable(sqLiteDatabase, TABLE_COORDINATES);
		updateTable(sqLiteDatabase, TABLE_SYSTEM_CONFIG);
		updateTable(sqLiteDatabase, TABLE_GPSCACHES);
	}

	/**
	 * 生成创建表SQL语句
	 * 
	 * @param table
	 * @return
	 */
	private String createSQL(String table) {
		// Example: TABLE_SYSTEM_CONFIG yields CREATE TABLE table_basemap_system_config( _ID
		// integer not null primary key autoincrement, param TEXT, value TEXT ). Only the three
		// known table names get extra columns.
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(table);
		sb.append("(  ");
		// 主键ID，不允许为null，自动增长
		sb.append("_ID ").append("  integer not null ").append("primary key autoincrement,  ");
		if (TABLE_COORDINATES.equals(table)) {
			sb.append(COORDINATES_TIME).append("  TEXT,  ");
			sb.append(COORDINATES_VALUE).append("  TEXT, ");
			sb.append(COORDINATES_DATE).append("  TEXT  ");
		} else if (TABLE_SYSTEM_CONFIG.equals(table)) {
			sb.append(SYSTEM_CONFIG_PARAM).append(" TEXT, ");
			sb.append(SYSTEM_CONFIG_VALUE).append(" TEXT ");
		} else if (TABLE_GPSCACHES.equals(table)) {
			sb.append(GPSCACHES_TIME).append(" TEXT, ");
			sb.append(GPSCACHES_VALUE).append(" TEXT, ");
			sb.append(GPSCACHES_DATE).append(" TEXT ");
		}
		sb.append(")");
		return sb.toString();
	}

	private void createTable(SQLiteDatabase sqLiteDatabase, String table) {
		sqLiteDatabase.execSQL(createSQL(table));
	}

	private void updateTable(SQLiteDatabase sqLiteDatabase, String table) {
		// IF EXISTS lets the rebuild go ahead even when a table is absent.
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS  " + table);
		sqLiteDatabase.execSQL(createSQL(table));
	}

	// ================操作系统参数表方法===================
	public boolean saveTimeDiffParam(long timeDiff) {
		// The offset is stored as text under the time_diff param and read back by
		// getTimeDiffParam.
		return saveParamValue(PARAM_TIME_DIFF, CommonUtil.toString(timeDiff));
	}

	public long getTimeDiffParam() {
		String rs = findValueByParam(PARAM_TIME_DIFF);
		// A missing param reads as 0. A stored value that is not a valid long makes Long.valueOf
		// throw NumberFormatException.
		return Long.valueOf((rs == null) ? "0" : rs);
	}

	/**
	 * Acts as an upsert keyed on param: it inserts when no value is found and otherwise updates
	 * every row with that param. It returns true when the insert gives a row id above 0 or the
	 * update changes at least one row.
	 */
	public boolean saveParamValue(String param, String value) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(SYSTEM_CONFIG_PARAM, param);
		contentValues.put(SYSTEM_CONFIG_VALUE, value);
		SQLiteDatabase database = getWritableDatabase();
		long r = -1;
		if (database.isOpen()) {
			String rs = findValueByParam(param);
			// The lookup closes the database, so it is opened again for the write.
			database = getWritableDatabase();
			if (rs == null) {
				r = database.insert(TABLE_SYSTEM_CONFIG, null, contentValues);
			} else {
				r = database.update(TABLE_SYSTEM_CONFIG, contentValues, "param = ?", new String[] { param });
			}
			database.close();
		}
		return (r > 0);
	}

	public String findValueByParam(String param) {
		// Returns the value of the first matching row, or null when none exists. It closes the
		// database before returning.
		SQLiteDatabase database = getWritableDatabase();
		String value = null;
		if (database.isOpen()) {
			Cursor cursor = database.query(TABLE_SYSTEM_CONFIG, new String[] { SYSTEM_CONFIG_PARAM, SYSTEM_CONFIG_VALUE }, "param = ?", new String[] { param },
					null, null, null);
			if (cursor.moveToNext()) {
				value = cursor.getString(cursor.getColumnIndex(SYSTEM_CONFIG_VALUE));
			}
			cursor.close();
			database.close();
		}
		return value;
	}
	// ================ GPS坐标缓存表方法===================

	public boolean saveCoordinatesInfo(String time, String value, String date) {
		boolean rs = false;
		SQLiteDatabase database = getWritableDatabase();
		if (database.isOpen()) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(COORDINATES_TIME, time);
			contentValues.put(COORDINATES_VALUE, value);
			contentValues.put(COORDINATES_DATE, date);
			// insert returns -1 on failure, so rs stays false in that case.
			if (database.insert(TABLE_COORDINATES, null, contentValues) > 0) {
				rs = true;
			}
			database.close();
		}
		return rs;
	}

	/**
	 * Adds one GPS cache row and reports true only when insert returns a row id above 0.
	 */
	public boolean saveTodayGPSCachesInfo(String time, String value, String date) {
		SQLiteDatabase database = getWritableDatabase();
		if (database.isOpen()) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(GPSCACHES_TIME, time);
			contentValues.put(GPSCACHES_VALUE, value);
			contentValues.put(GPSCACHES_DATE, date);
			if (database.insert(TABLE_GPSCACHES, null, contentValues) > 0) {
				return true;
			}
		}
		return false;
	}


	public void deleteOverdueGpsCache(String date) {
		SQLiteDatabase database = getWritableDatabase();
		String[] conditionValue = new String[] { date };
		if (database.isOpen()) {
			// Deletes every row whose date differs from the given one, so passing today's date
			// keeps only today's cache.
			database.delete(TABLE_GPSCACHES, "gpscaches_date != ?", conditionValue);
			database.close();
		}
	}

	public void deleteOverdueRecords(String date) {
		SQLiteDatabase database = getWritableDatabase();
		String[] conditionValue = new String[] { date };
		if (database.isOpen()) {
			// Same rule for coordinate records: every row whose date differs from the given one is
			// removed.
			database.delete(TABLE_COORDINATES, "coordinates_date != ?", conditionValue);
			database.close();
		}
	}

	public List<LatLng> getAllTodayCoordinatesRec(String date) {
		List<String> tempList = new ArrayList<String>();
		SQLiteDatabase database = getWritableDatabase();
		// 查询数据字段
		String[] fieldList = new String[] { COORDINATES_TIME, COORDINATES_VALUE };
		// where谓词查询条件值
		String[] conditionValue = new String[] { date };
		if (database.isOpen()) {
			// 创建游标对象 table,fields,where,where用的参数,groupby,having,orderby
			Cursor cursor = database.query(TABLE_COORDINATES, fieldList, "coordinates_date = ?", conditionValue, null, null, COORDINATES_TIME);
			int l = cursor.getCount();
			for (int i = 0; i < l; i++) {
				cursor.moveToPosition(i); // 游标定位到某一行
				String value = cursor.getString(cursor.getColumnIndex(COORDINATES_VALUE));
				tempList.add(value);
			}
			cursor.close();
			database.close();
		}
		List<LatLng> list = new ArrayList<LatLng>();
		if (tempList != null && tempList.size() > 0) {
			for (String json : tempList) {
				// Each stored value must be LatLng JSON; a malformed row makes Gson throw
				// JsonSyntaxException.
				list.add(AMapBaseActivity.getGsonInstance().fromJson(json, LatLng.class));
			}
		}
		return list;
	}

	public List<GeolocationCache> getAllTodayGpsCoordinates(String date) {
		List<String> tempList = new ArrayList<String>();
		SQLiteDatabase database = getWritableDatabase();
		// 查询数据字段
		String[] fieldList = new String[] { GPSCACHES_TIME, GPSCACHES_VALUE };
		// where谓词查询条件值
		String[] conditionValue = new String[] { date };
		if (database.isOpen()) {
			// Same pattern as the coordinates query, but each row is parsed into a
			// GeolocationCache.
			Cursor cursor = database.query(TABLE_GPSCACHES, fieldList, GPSCACHES_DATE + " = ?", conditionValue, null, null, GPSCACHES_TIME);
			int l = cursor.getCount();
			for (int i = 0; i < l; i++) {
				cursor.moveToPosition(i);
				String value = cursor.getString(cursor.getColumnIndex(GPSCACHES_VALUE));
				tempList.add(value);
			}
			cursor.close();
			database.close();
		}
		List<GeolocationCache> list = new ArrayList<GeolocationCache>();
		if (tempList != null && tempList.size() > 0) {
			for (String json : tempList) {
				list.add(AMapBaseActivity.getGsonInstance().fromJson(json, GeolocationCache.class));
			}
		}
		return list;
	}

	public List<String> getFirstAndLastTrackTime(String date) {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase database = getWritableDatabase();
		// 查询数据字段
		String[] fieldList = new String[] { COORDINATES_TIME, COORDINATES_VALUE };
		// where谓词查询条件值
		String[] conditionValue = new String[] { date };
		if (database.isOpen()) {
			Cursor cursor = database.query(TABLE_COORDINATES, fieldList, COORDINATES_DATE + " = ?", conditionValue, null, null, COORDINATES_TIME);
			int cnt = cursor.getCount();
			// Needs at least two rows. With zero or one row it returns an empty list; otherwise it
			// returns the first and last times in that order.
			if (cnt > 1) {
				cursor.moveToPosition(0);
				String startTime = cursor.getString(cursor.getColumnIndex(COORDINATES_TIME));
				list.add(startTime);

				cursor.moveToPosition(cnt - 1);
				String endTime = cursor.getString(cursor.getColumnIndex(COORDINATES_TIME));
				list.add(endTime);
			}
			cursor.close();
			database.close();
		}
		return list;
	}

	public List<String> getFirstAndLastGPSCacheTrackTime(String date) {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase database = getWritableDatabase();
		// 查询数据字段
		String[] fieldList = new String[] { GPSCACHES_TIME, GPSCACHES_VALUE };
		// where谓词查询条件值
		String[] conditionValue = new String[] { date };
		if (database.isOpen()) {
			Cursor cursor = database.query(TABLE_GPSCACHES, fieldList, GPSCACHES_DATE + " = ?", conditionValue, null, null, GPSCACHES_TIME);
			int cnt = cursor.getCount();
			// Mirrors getFirstAndLastTrackTime on the GPS cache table: it returns an empty list
			// unless two or more rows match the date.
			if (cnt > 1) {
				cursor.moveToPosition(0);
				String startTime = cursor.getString(cursor.getColumnIndex(GPSCACHES_TIME));
				list.add(startTime);

				cursor.moveToPosition(cnt - 1);
				String endTime = cursor.getString(cursor.getColumnIndex(GPSCACHES_TIME));
				list.add(endTime);
			}
			cursor.close();
			database.close();
		}
		return list;
	}
}
