/*
 * Keeps one shared helper for the geoloc.db cache and adds batch operations on its t_geolocation
 * table. Schema creation and every version change use the SQL built by
 * GeolocationProvider.EntryConstants, so an upgrade or downgrade drops the table and rebuilds it,
 * losing cached rows. Batch status updates and deletes each run inside one transaction on the
 * writable database. queryUpload reads through the content provider and maps each row with a
 * reduced set of fields.
 */
package cn.mr.venus.geo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class GeolocationDBHelper extends GeolocationOpenHelper {
	public static final String DB_NAME = "geoloc.db";
	public static final int DB_VERSION = 4;
	private static GeolocationDBHelper instance;
	/**
	 * Builds the helper on the first call and returns that same object afterwards; the context
	 * passed on later calls is ignored.
	 */
	public static GeolocationDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new GeolocationDBHelper(context);
		}
		return instance;
	}

	private GeolocationDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(GeolocationProvider.EntryConstants.getCreateTableSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping first is needed because the create statement uses IF NOT EXISTS and would
		// otherwise keep the old table shape.
		db.execSQL(GeolocationProvider.EntryConstants.getDropTableSql());
		onCreate(db);
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}
	
	//update 接口
	public void updateUpload(List<GeolocationCache> data,int status) {
		// A null list returns at once, while an empty list commits an empty transaction.
		if (data == null) {
			return;
		}
		getWritableDatabase().beginTransaction();
		for (GeolocationCache vo : data) {
			// The status is set on the caller's own objects before the row is written. Every
			// mapped column of the row with that _id is rewritten, not only status.
			vo.setStatus(status);
			String[] selectionArgs = { String.valueOf(vo.getId()) };
			ContentValues value = putContentValues(vo);
			getWritableDatabase().update("t_geolocation", value, "_id = ?", selectionArgs);
		}
		getWritableDatabase().setTransactionSuccessful();
		getWritableDatabase().endTransaction();
	}
	
	
	public void deleteUploaded() {
		// Removes every row whose status column equals "1", the value the STATUS constant marks as
		// uploaded.
		String[] selectionArgs = { String.valueOf(1) };
		getWritableDatabase().delete("t_geolocation", "status = ?", selectionArgs);
	}

	public void deleteUploaded(List<GeolocationCache> data) {

		if (data == null) {
			return;
		}
		getWritableDatabase().beginTransaction();
		for (GeolocationCache vo : data) {
			// Only entries whose in-memory status is 1 are deleted, so the list must carry the
			// status set by updateUpload or read from the table.
			if (vo.getStatus() == 1) {
				String[] selectionArgs = { "" + vo.getId() };
				getWritableDatabase().delete("t_geolocation", "_id = ?", selectionArgs);
			}
		}
		getWritableDatabase().setTransactionSuccessful();
		getWritableDatabase().endTransaction();
	}

	public List<GeolocationCache> queryUpload() {
		List<GeolocationCache> data = new ArrayList<GeolocationCache>();
		// Reads through GeolocationProvider rather than the database, so the provider's query
		// rules apply: on the table URI, rows come sorted by _id and at most 100 are returned.
		Cursor cursor = mContext.getContentResolver().query(GeolocationProvider.GEOLOCATION_URI, null, null, null, null);
		while (cursor.moveToNext()) {
			data.add(getGeoCacheUpload(cursor));
		}
		cursor.close();
		return data;
	}

	/**
	 * Maps only id, business fields, times, coordinates, provider, source and coordinate type.
	 * Accuracy, altitude, speed, address and status keep whatever a new GeolocationCache starts
	 * with.
	 */
	private GeolocationCache getGeoCacheUpload(Cursor cursor) {
		GeolocationCache cache = new GeolocationCache();
		cache.setId(cursor.getLong(cursor.getColumnIndex(GeolocationProvider.EntryConstants._ID)));
		String bf = cursor.getString(cursor.getColumnIndex(GeolocationProvider.EntryConstants.BUZ_FLAG));
		cache.setBuzFlags(getGson().fromJson(bf, List.class));
		cache.setBuzId(cursor.getString(cursor.getColumnIndex(GeolocationProvider.EntryConstants.BUZ_ID)));
		cache.setBuzRadius(cursor.getFloat(cursor.getColumnIndex(GeolocationProvider.EntryConstants.BUZ_RADIUS)));
		cache.setCorrectedTime(cursor.getString(cursor.getColumnIndex(GeolocationProvider.EntryConstants.CORRECTED_TIME)));
		cache.setGpsTime(cursor.getString(cursor.getColumnIndex(GeolocationProvider.EntryConstants.GPS_TIME)));
		cache.setMobileTime(cursor.getString(cursor.getColumnIndex(GeolocationProvider.EntryConstants.MOBILE_TIME)));
		cache.setLatitude(cursor.getDouble(cursor.getColumnIndex(GeolocationProvider.EntryConstants.LATITUDE)));
		cache.setLongitude(cursor.getDouble(cursor.getColumnIndex(GeolocationProvider.EntryConstants.LONGITUDE)));
		cache.setProvider(cursor.getString(cursor.getColumnIndex(GeolocationProvider.EntryConstants.PROVIDER)));
		cache.setSource(cursor.getString(cursor.getColumnIndex(GeolocationProvider.EntryConstants.SOURCE)));
		cache.setCoordinateType(cursor.getInt(cursor.getColumnIndex(GeolocationProvider.EntryConstants.COORDINATE_TYPE)));
		return cache;
	}

}
