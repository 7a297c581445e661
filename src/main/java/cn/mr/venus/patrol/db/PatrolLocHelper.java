/*
 * Opens the "patrol_loc.db" SQLite database through one shared instance, holding a geolocation
 * table and the t_patrol table. Geolocation rows are read back by a substring match on buz_id,
 * optionally narrowed to rows whose mobile_time contains today's date, and each row is turned into
 * a GeolocationCache. Patrol start records are inserted with the current time, deleted by patrol
 * id and listed as their patrol ids.
 */
package cn.mr.venus.patrol.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.geo.GeolocationOpenHelper;
import cn.mr.venus.geo.GeolocationProvider;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 巡检数据库
 */

public class PatrolLocHelper extends GeolocationOpenHelper {

    private static final String DB_NAME = "patrol_loc.db";

    /**
     * Raising this number triggers onUpgrade on the next open, which rebuilds both tables.
     */
    private static final int DB_VERSION = 3;

    private static PatrolLocHelper instance;

    /**
     * The first call creates the helper; later calls return that same object and ignore the
     * context they pass in.
     */
    public static PatrolLocHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PatrolLocHelper(context,
                    DB_NAME, null, DB_VERSION);
        }

        return instance;
    }

    private PatrolLocHelper(Context context,
                            String name,
                            SQLiteDatabase.CursorFactory factory,
                            int version) {
        super(context, name, factory, version);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(GeolocationProvider.EntryConstants.getCreateTableSql());
        db.execSQL(PatrolTable.createTableSql());
    }

    /**
     * Both tables are dropped and recreated on upgrade, so every stored geolocation and patrol row
     * is discarded rather than migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(GeolocationProvider.EntryConstants.getDropTableSql());
        db.execSQL(PatrolTable.dropTableSql());
        onCreate(db);
    }

    public List<GeolocationCache> queryByBuzId(String query) {
        List<GeolocationCache> data = new ArrayList<GeolocationCache>();
        // The query is wrapped in % wildcards for a substring match, e.g. "A12" matches buz_id
        // "LINE_A12_03". Any % or _ inside the query also acts as a wildcard.
        String[] selectionArgs = {"%" + query + "%"};
        Cursor c = getReadableDatabase().query("t_geolocation",
                null,
                "buz_id like ?",
                selectionArgs,
                null,
                null,
                null);
        while (c.moveToNext()) {
            data.add(getGeoCache(c));
        }
        c.close();
        return data;
    }


    public List<GeolocationCache> queryByBuzIdToday(String query) {
        List<GeolocationCache> data = new ArrayList<GeolocationCache>();
        // mobile_time is stored as text, so it is filtered by a substring match on today's date
        // string; rows are found only if their stored time contains the date in the same format
        // CommonUtil.getTodayDate produces.
        String[] selectionArgs = {"%" + query + "%","%"+ CommonUtil.getTodayDate()+"%"};
        Cursor c = getReadableDatabase().query("t_geolocation",
                null,
                "buz_id like ? and mobile_time like ?",
                selectionArgs,
                null,
                null,
                null);
        while (c.moveToNext()) {
            data.add(getGeoCache(c));
        }
        c.close();
        return data;
    }



    //---------------- patrol ---------------------------


    public void insertPatrol(String patrolId){
        ContentValues values = new ContentValues();
        values.put(PatrolTable.PATROL_ID, patrolId);
        // Start time is stored as formatted text in patrol_start_time, not as a number.
        values.put(PatrolTable.PATROL_START_DATE, StringUtils.formatDate(new Date()));
        // Nothing makes patrol_id unique, so inserting the same id twice stores two rows.
        getWritableDatabase().insert(PatrolTable.TABLE_NAME, null, values);
    }

    public void deletePatrol(String patrolId){
        String whereClause = PatrolTable.PATROL_ID + " = ?";

        String[] whereArgs = {
                patrolId
        };
        // Removes every row with this patrol id, including duplicates.
        getWritableDatabase().delete(PatrolTable.TABLE_NAME, whereClause, whereArgs);
    }

    public List<String> queryPatrolStartList() {
        List<String> data = new ArrayList<String>();
        // DISTINCT applies to all columns including the unique _id, so duplicate patrol ids still
        // come back once per row.
        Cursor c = getReadableDatabase().query(true,
                PatrolTable.TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null,
                null
        );
        while (c.moveToNext()) {
            data.add(c.getString(c.getColumnIndex(PatrolTable.PATROL_ID)));
        }
        c.close();
        return data;
    }


}
