/*
 * Keeps messages in one SQLite table behind a ContentProvider. The helper is made in onCreate, and
 * the database file is opened or created on the first query or write. Every call works on that one
 * table whatever URI it is given. Selection, projection and sort order pass straight through to
 * SQLite.
 */
package cn.mr.venus.xmpp.storage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Chat messages sent and received over XMPP (columns uid, uname, body, direction 0 sent / 1
 * received, dateFrom as yyyy-MM-dd HH:mm:ss text). Observers of CONTENT_URI hear of each insert.
 */
public class XMPPMessageProvider extends ContentProvider {

	public static final String AUTHORITY = "cn.mr.venus.xmpp.storage.XMPPMessageProvider";
	public static final String TABLE_NAME = "t_xmpp_message";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	private SQLiteOpenHelper openHelper;

	@Override
	public boolean onCreate() {
		openHelper = new SQLiteOpenHelper(getContext(), "xmpp_message.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// _ID is declared INTEGER PRIMARY KEY, so it is SQLite's rowid, and insert returns
				// it.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + BaseColumns._ID
						+ " INTEGER PRIMARY KEY, uid TEXT, uname TEXT, body TEXT, direction INTEGER, dateFrom TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = openHelper.getReadableDatabase().query(TABLE_NAME, projection, selection, selectionArgs,
				null, null, sortOrder);
		// The cursor is tied to the parent URI, and its observer also hears descendant URIs. That
		// is how the per-row notify in insert reaches open cursors.
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = openHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which becomes an exception instead of a row
		// URI ending in -1.
		if (id < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		// Row id 7, for example, gives CONTENT_URI followed by /7.
		Uri row = ContentUris.withAppendedId(CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return openHelper.getWritableDatabase().delete(TABLE_NAME, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return openHelper.getWritableDatabase().update(TABLE_NAME, values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
