/*
 * Stores key-value entries and notification messages in storage.db. One lazily created instance
 * owns the database, whose tables come from StorageTable and from the provider's entry definition.
 * Entries are keyed by the param column. saveByUri, query and delete reach the t_storage table
 * through StorageProvider and the content resolver, while save writes to the same table directly.
 * putContentValues and setStorage convert between StorageValue objects and rows in both
 * directions.
 */
package cn.mr.venus.storage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cn.mr.venus.xmpp.notification.XMPPNotification;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 暂时提供key和value的存储
 *
 */
public class StorageDBHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 3; // 数据库版本
	private static final String DB_NAME = "storage.db";
	private static final String TABLE_MESSAGE = "t_message";
	private static StorageDBHelper instance;
	private Context mContext;
	/**
	 * Built from the application context, so the shared helper keeps no reference to an Activity;
	 * later calls return the first instance and ignore their argument.
	 */
	public static StorageDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new StorageDBHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
		}
		return instance;
	}

	public StorageDBHelper(Context context, String name,
                           SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The t_storage table comes from the provider's entry definition (with a param column),
		// not from StorageTable.createStorageTable, so provider reads and direct writes see one
		// schema.
		db.execSQL(StorageProvider.EntryConstants.getCreateTableSql());
		db.execSQL(StorageTable.createTemplate());
		db.execSQL(StorageTable.createInstance());
		db.execSQL(StorageTable.createEvent());
		db.execSQL(StorageTable.createTarget());
		db.execSQL(StorageTable.createMessage());
		db.execSQL(StorageTable.createDictRecord());
		db.execSQL(StorageTable.createTaskSignIn());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table is dropped and rebuilt, so a version change empties all stored entries,
		// messages and records.
		db.execSQL(StorageProvider.EntryConstants.getDropTableSql());
		db.execSQL(StorageTable.dropTemplate());
		db.execSQL(StorageTable.dropInstance());
		db.execSQL(StorageTable.dropEvent());
		db.execSQL(StorageTable.dropTarget());
		db.execSQL(StorageTable.dropMessage());
		db.execSQL(StorageTable.dropDicRecord());
		db.execSQL(StorageTable.dropTaskSignIn());
		onCreate(db);
	}
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Routing a downgrade to the same drop-and-recreate avoids the exception SQLiteOpenHelper
		// throws by default when the stored version is newer.
		onUpgrade(db, oldVersion, newVersion);
	}
	/**
	 * Upsert through the provider: a lookup by param decides between updating the existing row and
	 * inserting a new one. Returns the existing or new _id, or 0 when the update touched other
	 * than exactly one row.
	 */
	public long saveByUri(StorageValue value) {
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues cv = putContentValues(value);
		Uri uri = StorageProvider.STORAGE_URI;
		final String whereClause = StorageProvider.EntryConstants.PARAM + " = ?";
		final String[] whereArgs = new String[] { value.getParam() };
		Cursor cursor = resolver.query(uri, new String[] { StorageProvider.EntryConstants._ID }, whereClause, whereArgs, null);
		long id = 0;
		if (cursor != null && cursor.moveToFirst()) {
			// The update matches every row with this param; only when exactly one row changed is
			// the first row's _id returned.
			int result = resolver.update(uri, cv, whereClause, whereArgs);
			if (result == 1) {
				id = cursor.getLong(cursor.getColumnIndex(StorageProvider.EntryConstants._ID));
			}
		} else {
			Uri insertUri = resolver.insert(uri, cv);
			// The provider answers with STORAGE_URI plus the new row id, so a reply ending in /7
			// yields 7.
			id = ContentUris.parseId(insertUri);
		}
		cursor.close();
		return id;
	}
	/**
	 * Same upsert as saveByUri but on the writable database directly, bypassing the provider; a
	 * failed insert returns -1 from SQLiteDatabase.insert.
	 */
	public long save(StorageValue value) {
		ContentValues cv = putContentValues(value);
		SQLiteDatabase db = getWritableDatabase();
		final String whereClause = StorageProvider.EntryConstants.PARAM + " = ?";
		final String[] whereArgs = new String[] { value.getParam() };
		Cursor cursor = db.query(StorageTable.TABLE_STORAGE, null, whereClause, whereArgs, null, null, null);
		long id = 0;
		if (cursor != null && cursor.moveToFirst()) {
			int result = db.update(StorageTable.TABLE_STORAGE, cv, whereClause, whereArgs);
			if (result == 1) {
				id = cursor.getLong(cursor.getColumnIndex(StorageProvider.EntryConstants._ID));
			}
		} else {
			id = db.insert(StorageTable.TABLE_STORAGE, null, cv);
		}
		cursor.close();
		return id;
	}
	
	public long save(String param, String value) {
		StorageValue s = new StorageValue();
		// Plain string values are tagged with the format "normal".
		s.setFormat("normal");
		s.setParam(param);
		s.setValue(value);
		return save(s);
	}
	
	public List<StorageValue> query() {
		List<StorageValue> list = new ArrayList<StorageValue>();
		
		return list;
	}

	/**
	 * Returns the first row whose param matches, or null when none does. The projection is null so
	 * every column setStorage reads is present.
	 */
	public StorageValue query(String param) {
		ContentResolver resolver = mContext.getContentResolver();
		Uri uri = StorageProvider.STORAGE_URI;
		final String selection = StorageProvider.EntryConstants.PARAM + " = ?";
		String[] whereArgs = new String[] { param };
		Cursor cursor = resolver.query(uri, null, selection, whereArgs, null);
		StorageValue s = null;
		if (cursor != null && cursor.moveToFirst()) {
			s = setStorage(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return s;
	}

	public void delete(StorageValue value) {
	}
	
	/**
	 * True when at least one row with this param was removed.
	 */
	public boolean delete(String storageKey) {
		ContentResolver resolver = mContext.getContentResolver();
		Uri uri = StorageProvider.STORAGE_URI;
		final String whereClause = StorageProvider.EntryConstants.PARAM + " = ?";
		final String[] whereArgs = new String[] { storageKey };
		int result = resolver.delete(uri, whereClause, whereArgs);
		if (result > 0) {
			return true;
		} else {
			return false;
		}
	}

	private ContentValues putContentValues(StorageValue value) {
		ContentValues cv = new ContentValues();
		// A new value carries id 0 and leaves _id out, so SQLite assigns the key; a positive id is
		// written into _id on both insert and update.
		if (value.getId() > 0) {
			cv.put(StorageProvider.EntryConstants._ID, value.getId());
		}
		cv.put(StorageProvider.EntryConstants.PARAM, value.getParam());
		cv.put(StorageProvider.EntryConstants.VALUE, value.getValue());
		cv.put(StorageProvider.EntryConstants.FORMAT, value.getFormat());
		return cv;
	}

	/**
	 * Reads the current cursor row by column name, so the cursor must include _id, param, value
	 * and format.
	 */
	private StorageValue setStorage(Cursor cursor) {
		StorageValue s = new StorageValue();
		s.setId(cursor.getLong(cursor.getColumnIndex(StorageProvider.EntryConstants._ID)));
		s.setParam(cursor.getString(cursor.getColumnIndex(StorageProvider.EntryConstants.PARAM)));
		s.setValue(cursor.getString(cursor.getColumnIndex(StorageProvider.EntryConstants.VALUE)));
		s.setFormat(cursor.getString(cursor.getColumnIndex(StorageProvider.EntryConstants.FORMAT)));
		return s;
	}
	/**
	 * Builds a fresh default Gson on each call.
	 */
	public Gson getGson() {
		return new GsonBuilder().create();
	}
	
	/**
	 * Writes one notification into t_message. pageKey, pageParameter and isRead are not set and
	 * stay NULL. Returns false for a null notification or when the insert yields no positive row
	 * id.
	 */
	public boolean saveMessage(XMPPNotification xn){
		if(xn == null){
			return false;
		}
		boolean isSuccess=false;
		ContentValues cv=new ContentValues();
		cv.put("title", xn.getTitle());
		cv.put("content", xn.getContent());
		cv.put("buzType", xn.getBuzType());
		cv.put("buzId", xn.getBuzId());
		cv.put("uri", xn.getUri());
		cv.put("iwqTime", xn.getIwqTime());
		isSuccess=getWritableDatabase().insert(TABLE_MESSAGE, null, cv)>0;
		return isSuccess;
	}
}
