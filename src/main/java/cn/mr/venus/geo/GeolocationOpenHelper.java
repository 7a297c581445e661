/*
 * Provides a base SQLiteOpenHelper that maps GeolocationCache objects to and from rows of
 * t_geolocation, leaving schema creation and upgrades to a subclass. putContentValues and
 * getGeoCache are the two halves of that mapping and must stay in step with the columns in
 * GeolocationProvider.EntryConstants. insert, update and the two queries use the database
 * directly. delete goes through the content resolver and so reaches the same table via
 * GeolocationProvider, which is why the context is kept.
 */
package cn.mr.venus.geo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public abstract class GeolocationOpenHelper extends SQLiteOpenHelper {
	protected Context mContext;
	public GeolocationOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.mContext = context;
	}
	
	
	/**
	 * The row id is not put in the values, so SQLite assigns a new _id; the id returned by insert
	 * is not stored back into the passed object.
	 */
	public void insert(GeolocationCache geolocation) {
		if (geolocation == null) {
			throw new IllegalArgumentException("no data insert");
		}
		ContentValues value = putContentValues(geolocation);
		getWritableDatabase().insert("t_geolocation", null, value);
	}

	/**
	 * Rewrites every mapped column of the row whose _id equals the object's id, status included;
	 * an id with no matching row changes nothing.
	 */
	public void update(GeolocationCache geolocation) {
		if (geolocation == null) {
			throw new IllegalArgumentException("no data update");
		}
		ContentValues value = putContentValues(geolocation);
		String[] selectionArgs = { String.valueOf(geolocation.getId()) };

		getWritableDatabase().update("t_geolocation", value, "_id = ?", selectionArgs);
	}

	/**
	 * Deletes by the object's id through the provider's whole-table URI, where the selection and
	 * its argument reach the database unchanged.
	 */
	public void delete(GeolocationCache geolocation) {
		if (geolocation == null) {
			throw new IllegalArgumentException("no data delete");
		}
		String[] selectionArgs = { String.valueOf(geolocation.getId()) };
		Uri uri = GeolocationProvider.GEOLOCATION_URI;
		mContext.getContentResolver().delete(uri, "_id = ?", selectionArgs);
	}

	public List<GeolocationCache> query() {
		List<GeolocationCache> data = new ArrayList<GeolocationCache>();
		String table = "t_geolocation";

		Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			data.add(getGeoCache(cursor));
		}
		cursor.close();
		return data;
	}

	public List<GeolocationCache> queryFirstContent() {
		List<GeolocationCache> data = new ArrayList<GeolocationCache>();
		String table = "t_geolocation";

		// The limit "1" with no ordering returns whichever row SQLite yields first; the list is
		// empty when the table has no rows.
		Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, null, "1");
		cursor.getCount();
		if (cursor.moveToFirst()) {
			data.add(getGeoCache(cursor));
		}
		cursor.close();
		return data;
	}

	
	
	/**
	 * Number columns are declared TEXT in the table, and the cursor's getLong, getFloat, getDouble
	 * and getInt convert that text back into numbers.
	 */
	protected GeolocationCache getGeoCache(Cursor cursor) {
		GeolocationCache cache = new GeolocationCache();
		cache.setId(cursor.getLong(cursor.getColumnIndex(GeolocationProvider.EntryConstants._ID)));
		cache.setAccuracy(cursor.getFloat(cursor.getColumnIndex(GeolocationProvider.EntryConstants.ACCURACY)));
		cache.setAltitude(cursor.getDouble(cursor.getColumnIndex(GeolocationProvider.EntryConstants.ALTITUDE)));
		String bf = cursor.getString(cursor.getColumnIndex(GeolocationProvider.EntryConstants.BUZ_FLAG));
		// BUZ_FLAG holds JSON text. Parsing into a raw List gives Gson's default element types, so
		// numbers come back as Double, and the stored text null gives a null list.
		cache.setBuzFlags(getGson().fromJson(bf, List.class));
		cache.setBuzId(cursor.getString(cursor.getColumnIndex(GeolocationProvider.EntryConstants.BUZ_ID)));
		cache.setBuzRadius(cursor.getFloat(cursor.getColumnIndex(GeolocationProvider.EntryConstants.BUZ_RADIUS)));
		cache.setCorrectedTime(cursor.getString(cursor.getColumnIndex(GeolocationProvider.EntryConstants.CORRECTED_TIME)));
		cache.setGpsTime(cursor.getString(cursor.getColumnIndex(GeolocationProvider.EntryConstants.GPS_TIME)));
		cache.setLatitude(cursor.getDouble(cursor.getColumnIndex(GeolocationProvider.EntryConstants.LATITUDE)));
		cache.setLongitude(cursor.getDouble(cursor.getColumnIndex(GeolocationProvider.EntryConstants.LONGITUDE)));
		cache.setMobileTime(cursor.getString(cursor.getColumnIndex(GeolocationProvider.EntryConstants.MOBILE_TIME)));
		cache.setProvider(cursor.getString(cursor.getColumnIndex(GeolocationProvider.EntryConstants.PROVIDER)));
		cache.setSource(cursor.getString(cursor.getColumnIndex(GeolocationProvider.EntryConstants.SOURCE)));
		cache.setSpeed(cursor.getFloat(cursor.getColumnIndex(GeolocationProvider.EntryConstants.SPEED)));
		cache.setAddress(cursor.getString(cursor.getColumnIndex(GeolocationProvider.EntryConstants.ADDRESS)));
		cache.setStatus(cursor.getInt(cursor.getColumnIndex(GeolocationProvider.EntryConstants.STATUS)));
		cache.setCoordinateType(cursor.getInt(cursor.getColumnIndex(GeolocationProvider.EntryConstants.COORDINATE_TYPE)));
		return cache;
	}

	protected ContentValues putContentValues(GeolocationCache geolocation) {
		ContentValues value = new ContentValues();
		value.put(GeolocationProvider.EntryConstants.ACCURACY, geolocation.getAccuracy());
		value.put(GeolocationProvider.EntryConstants.ALTITUDE, geolocation.getAltitude());
		value.put(GeolocationProvider.EntryConstants.BUZ_ID, geolocation.getBuzId());
		// A null flag list is written as the JSON text null; a list such as ["a","b"] is stored as
		// that JSON string.
		value.put(GeolocationProvider.EntryConstants.BUZ_FLAG, getGson().toJson(geolocation.getBuzFlags()));
		value.put(GeolocationProvider.EntryConstants.BUZ_RADIUS, geolocation.getBuzRadius());
		value.put(GeolocationProvider.EntryConstants.CORRECTED_TIME, geolocation.getCorrectedTime());
		value.put(GeolocationProvider.EntryConstants.GPS_TIME, geolocation.getGpsTime());
		value.put(GeolocationProvider.EntryConstants.LATITUDE, geolocation.getLatitude());
		value.put(GeolocationProvider.EntryConstants.LONGITUDE, geolocation.getLongitude());
		value.put(GeolocationProvider.EntryConstants.MOBILE_TIME, geolocation.getMobileTime());
		value.put(GeolocationProvider.EntryConstants.PROVIDER, geolocation.getProvider());
		value.put(GeolocationProvider.EntryConstants.SOURCE, geolocation.getSource());
		value.put(GeolocationProvider.EntryConstants.SPEED, geolocation.getSpeed());
		value.put(GeolocationProvider.EntryConstants.STATUS, geolocation.getStatus());
		value.put(GeolocationProvider.EntryConstants.ADDRESS, geolocation.getAddress());
		value.put(GeolocationProvider.EntryConstants.COORDINATE_TYPE, geolocation.getCoordinateType());
		return value;
	}
		
	public Gson getGson(){
		// A new Gson is built on each call, including once per row mapped by getGeoCache.
		return new GsonBuilder().create();
	}

}
