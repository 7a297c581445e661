/*
 * Singleton that keeps trail points in t_today_gps_trail. Each row holds one point: its time, the
 * fix encoded as JSON, and a date key. Points are saved one at a time. deleteOverdueGpsCache drops
 * every row whose date differs from the given one. The two readers return a date's points sorted
 * by time, either parsed into GeolocationCache objects with Gson or reduced to the first and last
 * times.
 */
package cn.mr.venus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mr.venus.amap.AMapBaseActivity;
import cn.mr.venus.cacheservice.AuthenService;
import cn.mr.venus.dto.AccountInfoModel;
import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.storage.UserPrivateSqliteOpenHelper;
import cn.mr.venus.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class GpsTrailTableDao{

	private static GpsTrailTableDao instance;
	private UserPrivateSqliteOpenHelper userPrivateSqliteOpenHelper;

	private GpsTrailTableDao() {

		if (UIUtils.getContext().getUserPrivateSqliteOpenHelper() == null) {
			AccountInfoModel accountInfo = AuthenService.getInstance().fetchCurrentAccount();
			userPrivateSqliteOpenHelper = new UserPrivateSqliteOpenHelper(UIUtils.getContext(), accountInfo.getUserId());
		} else {
			userPrivateSqliteOpenHelper = UIUtils.getContext().getUserPrivateSqliteOpenHelper();
		}
	}

	public static GpsTrailTableDao getInstance() {
		// Every call takes the class lock, so concurrent first calls still build a single
		// instance.
		synchronized (GpsTrailTableDao.class) {
			if (instance == null) {
				instance = new GpsTrailTableDao();
			}
		}
		return instance;
	}
	
	
    /**
     * 保存当日的gps坐标点信息
     */
    public boolean saveTodayGPSCachesInfo(String pointTime, String pointInfo ,String date){

        // insert returns -1 on failure, so only a positive row id gives true. A database that is
        // not open also gives false.
        SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
        if (db.isOpen()){
            ContentValues values = new ContentValues();
            values.put("gpscaches_time", pointTime);
            values.put("gpscaches_value", pointInfo);
            values.put("date", date);
            long result = db.insert("t_today_gps_trail", null, values);
            if (result > 0){
                return true;
            }
        }
        return false;
    }
    
    /**
     * 删除日期不是指定日期的gps轨迹
     * @param date
     */
    public void deleteOverdueGpsCache(String date){

        SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
        String[] date_record = new String[]{date};
        if (db.isOpen()){
            // The match is exact text inequality, so rows for every other date, earlier or later,
            // are all removed.
            db.delete("t_today_gps_trail", "date != ?", date_record);
            db.close();
        }
    }
    
    /**
     * 从数据库中查出此日期的gps坐标集
     * @return 此日期的gps坐标集
     */
    public List<GeolocationCache> getAllTodayGpsCoordinates(String _date){

        List<String> list = new ArrayList<String>();
        SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
        String sql[] = new String[]{"gpscaches_time", "gpscaches_value"};
        String[] args = new String[]{_date};
        if (db.isOpen()){
            // Sorting by gpscaches_time makes the returned list follow the order in which that
            // column sorts.
            Cursor cursor = db.query("t_today_gps_trail", sql, "date = ?", args, null, null, "gpscaches_time");
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                list.add(cursor.getString(cursor.getColumnIndex("gpscaches_value")));
            }
            cursor.close();
            db.close();
        }
        List<GeolocationCache> cachesList = new ArrayList<GeolocationCache>();
        // A date with no rows, or a database that is not open, returns an empty list. A value that
        // is not valid GeolocationCache JSON makes fromJson throw.
        if (list != null && list.size() > 0){
            for (String model : list) {
                GeolocationCache gps = AMapBaseActivity.getGsonInstance().fromJson(model,GeolocationCache.class);
                cachesList.add(gps);
            }
        }
        return cachesList;
    }

	/**
	 * 获取此日期的第一条坐标点以及最后一条坐标点的时间描述
	 * @param date
	 * @return 第一条和最后一条坐标点的时间；记录少于两条时为空列表
	 */
	public List<String> getFirstAndLastGPSCacheTrackTime(String date){

		List<String> strings = new ArrayList<String>();
		SQLiteDatabase db = userPrivateSqliteOpenHelper.getReadableDatabase();
		String sql[] = new String[]{"gpscaches_time", "gpscaches_value"};
		String[] args = new String[]{date};
		if (db.isOpen()){
			Cursor cursor = db.query("t_today_gps_trail", sql,"date = ?", args ,null,null,"gpscaches_time");

			// A single point returns nothing, because its first and last would be the same row.
			// With n rows, positions 0 and n-1 give the earliest and latest times; for example, 5
			// rows read positions 0 and 4.
			if (cursor.getCount() > 1){
				cursor.moveToPosition(0);
				strings.add(cursor.getString(cursor.getColumnIndex("gpscaches_time")));
				cursor.moveToPosition(cursor.getCount() - 1);
				strings.add(cursor.getString(cursor.getColumnIndex("gpscaches_time")));
			}
			cursor.close();
			db.close();
		}
		return strings;
	}
}
