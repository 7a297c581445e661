/*
 * Persists the signed-in user's location fixes in t_geolocation and keeps their upload status.
 * insert stores a fix together with its status, and queryUpload reads every row. updateUpload sets
 * a status on given fixes, both on the objects and in their rows, and deleteUploaded then removes
 * the rows whose status is 1. queryFirstContent returns the fix with the largest gps_time.
 * Business flags are kept as JSON text: putContentValues writes them with Gson, and both row
 * readers parse them back into a raw List.
 */
package cn.mr.venus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mr.venus.cacheservice.AuthenService;
import cn.mr.venus.dto.AccountInfoModel;
import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.storage.UserPrivateSqliteOpenHelper;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class GeoloctionTableDao {
	
	private UserPrivateSqliteOpenHelper userPrivateSqliteOpenHelper;
	
	/**
	 * Desc:Creates an DAO used to persist the geo location information of user.<br/>
	 * 
	 */
	public GeoloctionTableDao(){

		// The same helper choice as the other DAOs: the context's shared helper if it is set,
		// otherwise a new one for the current account's user id.
		if (UIUtils.getContext().getUserPrivateSqliteOpenHelper() == null) {
			AccountInfoModel accountInfo = AuthenService.getInstance().fetchCurrentAccount();
			userPrivateSqliteOpenHelper = new UserPrivateSqliteOpenHelper(UIUtils.getContext(), accountInfo.getUserId());
		} else {
			userPrivateSqliteOpenHelper = UIUtils.getContext().getUserPrivateSqliteOpenHelper();
		}
	}
	/**
	 * 更新数据库中记录的状态。
	 * 
	 */
	public void updateUpload(List<GeolocationCache> geoCaches,int status){
		
		// A null list or a missing helper returns before any database is opened. An empty list
		// opens and closes the database without changing anything.
		if (geoCaches == null || userPrivateSqliteOpenHelper == null) {
			return;
		}
		SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
		for (GeolocationCache geoCache : geoCaches) {
			// The passed-in objects get the new status too, so callers see it without reading the
			// table again.
			geoCache.setStatus(status);
			// Rows are matched by the _id read back into each cache. An object whose id has no row
			// updates nothing.
			String[] whereArgs = { String.valueOf(geoCache.getId()) };
			ContentValues values = new ContentValues();
			values.put("status", status);
			db.update("t_geolocation", values, "_id = ?", whereArgs);
		}
		db.close();
	}
	
	/**
	 * 删除已经上传成功地经纬度记录
	 * 
	 */	
	public void deleteUploaded(){
		if (userPrivateSqliteOpenHelper != null) {
			SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
			// Only rows whose status is exactly 1 are removed; every other status stays in the
			// table.
			db.delete("t_geolocation", "status = ?", new String[] {String.valueOf(1)});
			db.close();
		}
	}
	
	 /**
     * 查询出所有的地理位置信息记录
     * @return
     */
	public List<GeolocationCache> queryUpload(){
		
		// Returns an empty list, not null, when there is no helper or the table has no rows.
		List<GeolocationCache> mGeolocationCaches = new ArrayList<GeolocationCache>();
		if (userPrivateSqliteOpenHelper != null) {
			SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
			Cursor cursor = db.query("t_geolocation", null, null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					GeolocationCache geolocationCache = getGeoCacheUpload(cursor);
					mGeolocationCaches.add(geolocationCache);
				}
			}
			cursor.close();
		}
		return mGeolocationCaches;
	}
	
	/**
	 * Reads only the columns needed for upload. accuracy, altitude, speed, address and status are
	 * not read, so they keep the values of a newly created GeolocationCache.
	 */
	private GeolocationCache getGeoCacheUpload(Cursor cursor) {

		GeolocationCache geolocationCache = new GeolocationCache();
		geolocationCache.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		String buzLabelString = cursor.getString(cursor.getColumnIndex("buz_flag"));
		// Gson parses the JSON text into a raw List whose element types it chooses itself. A null
		// column gives a null list.
		geolocationCache.setBuzFlags(GsonUtils.getGson().fromJson(buzLabelString, List.class));
		geolocationCache.setBuzId(cursor.getString(cursor.getColumnIndex("buz_id")));
		geolocationCache.setBuzRadius(cursor.getFloat(cursor.getColumnIndex("buz_radius")));
		geolocationCache.setCorrectedTime(cursor.getString(cursor.getColumnIndex("corrected_time")));
		geolocationCache.setGpsTime(cursor.getString(cursor.getColumnIndex("gps_time")));
		geolocationCache.setMobileTime(cursor.getString(cursor.getColumnIndex("mobile_time")));
		geolocationCache.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
		geolocationCache.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
		geolocationCache.setProvider(cursor.getString(cursor.getColumnIndex("provider")));
		geolocationCache.setSource(cursor.getString(cursor.getColumnIndex("source")));
		geolocationCache.setCoordinateType(cursor.getInt(cursor.getColumnIndex("coord_type")));
		return geolocationCache;
	}
	
    /**
     * Builds the column values for one row. _id is not set here, and the flag list is written as
     * JSON text, which both readers parse back.
     */
    protected ContentValues putContentValues(GeolocationCache geoCache) {

        ContentValues values = new ContentValues();
        values.put("accuracy", geoCache.getAccuracy());
        values.put("altitude", geoCache.getAltitude());
        values.put("buz_id", geoCache.getBuzId());
        values.put("buz_flag", GsonUtils.getGson().toJson(geoCache.getBuzFlags()));
        values.put("buz_radius", geoCache.getBuzRadius());
        values.put("corrected_time", geoCache.getCorrectedTime());
        values.put("gps_time", geoCache.getGpsTime());
        values.put("latitude", geoCache.getLatitude());
        values.put("longitude", geoCache.getLongitude());
        values.put("mobile_time", geoCache.getMobileTime());
        values.put("provider", geoCache.getProvider());
        values.put("source", geoCache.getSource());
        values.put("speed", geoCache.getSpeed());
        values.put("status", geoCache.getStatus());
		values.put("address", geoCache.getAddress());
        values.put("coord_type", geoCache.getCoordinateType());
        return values;
    }
	/**
	 * 保存GeolocationCache对象
	 * @param geoCache
	 */
	public void insert(GeolocationCache geoCache){
		
		if (userPrivateSqliteOpenHelper != null) {
			SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
			if (geoCache != null) {
				ContentValues values = putContentValues(geoCache);
				db.insert("t_geolocation", null, values);
				db.close();
			}
		}
	}
	/***
	 * 查询gps_time最新的一条记录，表中无数据时返回空对象
	 * @return
	 */
	public GeolocationCache queryFirstContent(){

		GeolocationCache geoCache = null;
		if (userPrivateSqliteOpenHelper != null) {
			SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
			// The subquery finds the largest gps_time. If several rows share it, all of them
			// match, and only the first is read.
			Cursor cursor = db.rawQuery("select * from t_geolocation where gps_time = (select max(gps_time) from t_geolocation)", null);
			// A matching row is mapped into a cache. An empty table yields a blank
			// GeolocationCache rather than null. Null is returned only when the helper is missing.
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					geoCache = getGeoCache(cursor);
				}
			} else {
				geoCache = new GeolocationCache();
			}
			cursor.close();
			db.close();
		}
		return geoCache;
	}
	/**
	 * Unlike getGeoCacheUpload, reads every column, including accuracy, altitude, speed, address
	 * and status.
	 */
	protected GeolocationCache getGeoCache(Cursor cursor) {

		GeolocationCache geoCache = new GeolocationCache();
		geoCache.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		geoCache.setAccuracy(cursor.getFloat(cursor.getColumnIndex("accuracy")));
		geoCache.setAltitude(cursor.getDouble(cursor.getColumnIndex("altitude")));
		final String buzFlagName = cursor.getString(cursor.getColumnIndex("buz_flag"));
		geoCache.setBuzFlags(GsonUtils.getGson().fromJson(buzFlagName, List.class));
		geoCache.setBuzId(cursor.getString(cursor.getColumnIndex("buz_id")));
		geoCache.setBuzRadius(cursor.getFloat(cursor.getColumnIndex("buz_radius")));
		geoCache.setCorrectedTime(cursor.getString(cursor.getColumnIndex("corrected_time")));
		geoCache.setGpsTime(cursor.getString(cursor.getColumnIndex("gps_time")));
		geoCache.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
		geoCache.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
		geoCache.setMobileTime(cursor.getString(cursor.getColumnIndex("mobile_time")));
		geoCache.setProvider(cursor.getString(cursor.getColumnIndex("provider")));
		geoCache.setSource(cursor.getString(cursor.getColumnIndex("source")));
		geoCache.setSpeed(cursor.getFloat(cursor.getColumnIndex("speed")));
		geoCache.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		geoCache.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		geoCache.setCoordinateType(cursor.getInt(cursor.getColumnIndex("coord_type")));
		return geoCache;
	}
    
}
