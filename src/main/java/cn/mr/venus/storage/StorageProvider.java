/*
 * Exposes the t_storage key-value table of storage.db as a content provider under the
 * cn.mr.venus.storage.StorageValue authority. URI_MATCHER sorts URIs into the whole table or one
 * row addressed by a numeric id. Each operation turns that match into an SQL selection and runs it
 * on the database owned by the shared StorageDBHelper. EntryConstants supplies the column names,
 * the required columns and the CREATE and DROP statements that StorageDBHelper runs.
 */
package cn.mr.venus.storage;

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

public class StorageProvider extends ContentProvider {

	/**
	 * Set in onCreate to the same singleton that StorageDBHelper.getInstance hands to other
	 * callers, so both paths share one open database.
	 */
	private StorageDBHelper dbHelper;

	/**
	 * 通过 UriMatcher 实现 uri 匹配
	 */
	// 提供数据访问
	public static final int STORAGE = 1;
	public static final int STORAGE_ID = 2;

	public static final String QUERY_ALIAS = "storage_result";

	/**
	 * The collection URI; appending a numeric id gives the single-row form matched as STORAGE_ID.
	 */
	public static final Uri STORAGE_URI = Uri.parse("content://" + EntryConstants.AUTHORITY + "/t_storage");
	

	public static final UriMatcher URI_MATCHER;

	/**
	 * 在这里对 UriMatcher 对象进行初始化
	 */
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		// STORAGE_URI matches STORAGE, and STORAGE_URI followed by a number matches STORAGE_ID.
		// Any other path falls to NO_MATCH and is rejected by every operation.
		URI_MATCHER.addURI(EntryConstants.AUTHORITY, "t_storage/", STORAGE);
		URI_MATCHER.addURI(EntryConstants.AUTHORITY, "t_storage/#", STORAGE_ID);
	}

	@Override
	public boolean onCreate() {
		dbHelper = StorageDBHelper.getInstance(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		int uriType = URI_MATCHER.match(uri);
		switch (uriType) {
		case STORAGE_ID:
			// The table is aliased as storage_result; unqualified column names in callers'
			// selections still resolve.
			builder.setTables(EntryConstants.TABLE_NAME + " " + QUERY_ALIAS);
			builder.appendWhere("_id = ");
			// Path segments are [t_storage, id], so index 1 is the id. The # pattern guarantees it
			// is numeric.
			builder.appendWhere(uri.getPathSegments().get(1));
			break;
		case STORAGE:
			builder.setTables(EntryConstants.TABLE_NAME + " " + QUERY_ALIAS);
			if (TextUtils.isEmpty(sortOrder)) {
				// Listing the whole table without a requested order returns rows by ascending _id.
				sortOrder = EntryConstants._ID;
			}
			break;
		default:
			throw new IllegalArgumentException("Cannot query from uri: " + uri);
		}
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		return cursor;
		
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts are accepted only on the collection URI, never on a single-row URI.
		if (URI_MATCHER.match(uri) != STORAGE) {
			throw new IllegalArgumentException("Cannot insert into uri: " + uri);
		}
		ContentValues cv;
		if (values == null) {
			cv = new ContentValues();
		} else {
			cv = new ContentValues(values);
		}
		// 检验必须的字段
		for (String column : EntryConstants.getRequiredColumns()) {
			if (!cv.containsKey(column)) {
				throw new IllegalArgumentException("Missing column: "
						+ column);
			}
		}
		long rowId = dbHelper.getWritableDatabase().insert(EntryConstants.TABLE_NAME, null, cv);
		// SQLiteDatabase.insert returns -1 on failure, which is reported as an SQLException
		// instead of a bogus URI.
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		Uri contentUri = ContentUris.withAppendedId(STORAGE_URI, rowId);
		return contentUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase database = dbHelper.getWritableDatabase();
		String where;
		switch(URI_MATCHER.match(uri)) {
		case STORAGE:
			// Where 语句由使用者自行编写
			where = selection;
			break;
		case STORAGE_ID:
			final long id = Long.parseLong(uri.getPathSegments().get(1));
			// The caller's selection is wrapped in parentheses after the id test, so for
			// /t_storage/5 and "param = ?" the clause is "_id = 5 AND (param = ?)" and an OR
			// inside it cannot reach other rows.
			if (TextUtils.isEmpty(selection)) {
				where = "_id = " + id;
			} else {
				where = "_id = " + id + " AND (" + selection + ")";
			}
			break;
		
		default:
			throw new IllegalArgumentException("Cannot delete uri: " + uri);
		}
		return database.delete(EntryConstants.TABLE_NAME, where, selectionArgs);
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
		String selection;
		switch (URI_MATCHER.match(uri)) {
		case STORAGE:
			// On the collection URI the caller's where clause is used unchanged; a null clause
			// updates every row.
			selection = where;
			break;
		case STORAGE_ID:
			final long id = Long.parseLong(uri.getPathSegments().get(1));
			if (TextUtils.isEmpty(where)) {
				selection = " _id = " + id;
			} else {
				// Same id-plus-parenthesised-clause rule as delete, keeping the update confined to
				// the addressed row.
				selection = " _id = " + id + " AND (" + where + ")";
			}
			break;
		default:
			throw new IllegalArgumentException("Cannot update uri: " + uri);
		}
		
		final int result = dbHelper.getWritableDatabase().update(EntryConstants.TABLE_NAME, values, selection, whereArgs);
		return result;
	}

	/**
	 * BaseColumns supplies _ID ("_id"); declaring it INTEGER PRIMARY KEY makes it the SQLite rowid
	 * returned by insert.
	 */
	static class EntryConstants implements BaseColumns {
		public static final String TABLE_NAME = "t_storage";
		public static final String PARAM = "param";
		public static final String VALUE = "value";
		public static final String FORMAT = "format";

		public static final String AUTHORITY = "cn.mr.venus.storage.StorageValue";
		private static final String TEXT_TYPE = " TEXT ";
		private static final String COMMA_SEP = ", ";
		
		/**
		 * Returns a new list on each call with param and value; format is optional on insert.
		 */
		public static ArrayList<String> getRequiredColumns() {
			ArrayList<String> tmpList = new ArrayList<String>();
			tmpList.add(PARAM);
			tmpList.add(VALUE);
			return tmpList;
		}

		/**
		 * Produces "CREATE TABLE IF NOT EXISTS t_storage ( _id INTEGER PRIMARY KEY, param TEXT ,
		 * value TEXT , format TEXT  )".
		 */
		public static String getCreateTableSql() {
			StringBuilder sb = new StringBuilder();
	        sb.append("CREATE TABLE IF NOT EXISTS ");
	        sb.append(EntryConstants.TABLE_NAME);
	        sb.append(" ( ");
	        sb.append(EntryConstants._ID).append(" INTEGER PRIMARY KEY");
	        sb.append(COMMA_SEP);
	        sb.append(EntryConstants.PARAM).append(TEXT_TYPE);
	        sb.append(COMMA_SEP);
	        sb.append(EntryConstants.VALUE).append(TEXT_TYPE);
	        sb.append(COMMA_SEP);
	        sb.append(EntryConstants.FORMAT).append(TEXT_TYPE);
	        sb.append(" )");
			return sb.toString();
		}

		public static String getDropTableSql() {
			return "DROP TABLE IF EXISTS " + EntryConstants.TABLE_NAME;
		}
	}
}
