/*
 * Exposes the t_geolocation table as a content provider for the authority in EntryConstants,
 * backed by the shared GeolocationDBHelper. URI_MATCHER tells apart the whole table and a single
 * row whose numeric id is the second path segment. query, delete and update add an _id condition
 * for the single-row case, and insert accepts only the table URI. EntryConstants holds the column
 * names together with the create, drop and required-column lists that the helpers rely on.
 */
package cn.mr.venus.geo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;

public class GeolocationProvider extends ContentProvider{
	/**
	 * Alias given to the table in queries, so a selection may refer to columns as
	 * geo_result.column.
	 */
	public static final String QUERY_ALIAS = "geo_result";
	public static final int GEOLOCATION = 1;
	public static final int GEOLOCATION_ID = 2;
	public static final Uri GEOLOCATION_URI = Uri.parse("content://"+EntryConstants.AUTHORITY+"/t_geolocation");
	public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// For example, the path t_geolocation/42 matches GEOLOCATION_ID through the # wildcard,
		// which accepts digits only, and getPathSegments().get(1) is then 42.
		URI_MATCHER.addURI(EntryConstants.AUTHORITY, "t_geolocation/", GEOLOCATION);
		URI_MATCHER.addURI(EntryConstants.AUTHORITY, EntryConstants.TABLE_NAME + "/#", GEOLOCATION_ID);
	}
	private GeolocationOpenHelper dbHelper;
	@Override
	public boolean onCreate() {
		// Uses the same helper object as direct GeolocationDBHelper callers, so both paths open
		// one database.
		dbHelper = GeolocationDBHelper.getInstance(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		int uriType = URI_MATCHER.match(uri);
		switch (uriType) {
		case GEOLOCATION:
			qb.setTables(EntryConstants.TABLE_NAME + " "+ QUERY_ALIAS);
			break;
		case GEOLOCATION_ID:
			qb.setTables(EntryConstants.TABLE_NAME + " "+ QUERY_ALIAS);
			qb.appendWhere(EntryConstants._ID + " = ");
			// The segment is digits only because of the # pattern, so the where clause becomes,
			// for example, _id = 42.
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Cannot query from uri: " + uri);
		}
		
		// Only whole-table queries default to _id order; a single-row query keeps the caller's
		// order, which may be empty.
		if (TextUtils.isEmpty(sortOrder) && uriType == GEOLOCATION) {
			sortOrder = EntryConstants._ID;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The limit "100" caps every query, whole table or single row, at 100 rows.
		Cursor cursor = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder, "100");
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != GEOLOCATION) {
			throw new IllegalArgumentException("Cannot insert into URI: " + uri);
		}
		// The copy is used only to check required columns; the caller's values are what get
		// inserted.
		ContentValues nullColumnHack;
		if (values != null) {
			nullColumnHack = new ContentValues(values);
		} else {
			nullColumnHack = new ContentValues();
		}
		ArrayList<String> requiredColumns = EntryConstants.getRequiredColumns();
		for (String column : requiredColumns) {
			if (!nullColumnHack.containsKey(column)) {
				throw new IllegalArgumentException("Missing column: " + column);
			}
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long result = db.insert(EntryConstants.TABLE_NAME, EntryConstants._ID, values);
		// insert returns -1 on failure, which is reported as SQLException; otherwise the new id is
		// appended to the table URI, for example t_geolocation/43.
		if (result < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		} else {
			return ContentUris.withAppendedId(GEOLOCATION_URI, result);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int uriType = URI_MATCHER.match(uri);
		switch (uriType) {
		case GEOLOCATION:
			break;
		case GEOLOCATION_ID:
			long id = Long.parseLong(uri.getPathSegments().get(1));
			String idWhere = EntryConstants._ID + " = " + id;
			// A caller's selection is ANDed with the id, for example _id = 42 AND (status = ?).
			// With no selection on the table URI, every row is deleted.
			selection = TextUtils.isEmpty(selection) ? idWhere : idWhere + " AND (" + selection + ")";
			break;
		default:
			throw new IllegalArgumentException("Cannot delete uri: " + uri);
		}
		return db.delete(EntryConstants.TABLE_NAME, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int uriType = URI_MATCHER.match(uri);
		switch (uriType) {
		case GEOLOCATION:
			break;
		case GEOLOCATION_ID:
			// Same id handling as delete; the return value is the number of rows changed.
			long id = Long.parseLong(uri.getPathSegments().get(1));
			String idWhere = EntryConstants._ID + " = " + id;
			selection = TextUtils.isEmpty(selection) ? idWhere : idWhere + " AND (" + selection + ")";
			break;
		default:
			throw new IllegalArgumentException("Cannot update Uri: " + uri);
		}
		return db.update(EntryConstants.TABLE_NAME, values, selection, selectionArgs);
	}

	public static final class EntryConstants implements BaseColumns {
		public final static String ACCURACY = "accuracy";
		public final static String ALTITUDE = "altitude";
		public final static String BUZ_ID = "buz_id";
		public final static String BUZ_FLAG = "buz_flag";
		public final static String BUZ_RADIUS = "buz_radius";
		public final static String CORRECTED_TIME = "corrected_time";
		public final static String GPS_TIME = "gps_time";
		public final static String LATITUDE = "latitude";
		public final static String LONGITUDE = "longitude";
		public final static String MOBILE_TIME = "mobile_time";
		public final static String PROVIDER = "provider";
		public final static String SOURCE = "source";
		public final static String SPEED = "speed";
		public final static String STATUS = "status";// 1: uploaded
		public final static String ADDRESS = "address";
		public final static String COORDINATE_TYPE = "coord_type";
		private final static String COMMA_SEP = ", ";
		private final static String TEXT_TYPE = " TEXT ";
		public final static String TABLE_NAME = "t_geolocation";
		public final static String AUTHORITY = "cn.mr.venus.geo.GeolocationCache";//包名.类名（实体类的）

		public static String getDropTableSql() {
			String dropTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
			return dropTable;
		}

		public static String getCreateTableSql() {
			// Declaring _ID as INTEGER PRIMARY KEY makes it the rowid, so SQLite assigns it on
			// insert. Every other column is declared TEXT, and IF NOT EXISTS leaves an existing
			// table untouched.
			final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " 
					+ _ID  + " INTEGER PRIMARY KEY, "
					+ LONGITUDE + TEXT_TYPE + COMMA_SEP 
					+ LATITUDE + TEXT_TYPE + COMMA_SEP
					+ ACCURACY + TEXT_TYPE + COMMA_SEP 
					+ ALTITUDE + TEXT_TYPE + COMMA_SEP
					+ SPEED + TEXT_TYPE + COMMA_SEP 
					+ MOBILE_TIME + TEXT_TYPE + COMMA_SEP
					+ CORRECTED_TIME + TEXT_TYPE + COMMA_SEP
					+ GPS_TIME + TEXT_TYPE + COMMA_SEP
					+ SOURCE + TEXT_TYPE + COMMA_SEP
					+ PROVIDER + TEXT_TYPE + COMMA_SEP
					+ STATUS + TEXT_TYPE + COMMA_SEP
					+ ADDRESS + TEXT_TYPE + COMMA_SEP
					+ COORDINATE_TYPE + TEXT_TYPE + COMMA_SEP
					+ BUZ_ID + TEXT_TYPE + COMMA_SEP					
					+ BUZ_FLAG + TEXT_TYPE + COMMA_SEP					
					+ BUZ_RADIUS + TEXT_TYPE
					+ " )";
			return CREATE_TABLE;
		}

		/**
		 * Returns a new list on each call with the seven columns that insert demands; accuracy,
		 * altitude, speed, status, address, coordinate type and the business columns may be left
		 * out.
		 */
		public static ArrayList<String> getRequiredColumns() {
			ArrayList<String> tmpList = new ArrayList<String>();
			tmpList.add(LONGITUDE);
			tmpList.add(LATITUDE);
			tmpList.add(MOBILE_TIME);
			tmpList.add(CORRECTED_TIME);
			tmpList.add(GPS_TIME);
			tmpList.add(SOURCE);
			tmpList.add(PROVIDER);
			return tmpList;
		}
	}

}
