/*
 * Opens a separate SQLite database per user, named from the user id, and holds that user's
 * messages, storage, system parameters, version info, sign-ins, locations, GPS trail, dictionary,
 * terms and read status. Every table comes from StorageTable. Any version change drops all ten
 * tables and recreates them empty.
 */
package cn.mr.venus.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserPrivateSqliteOpenHelper extends SQLiteOpenHelper {
	public static final String DB_PREFIX = "venus_";
	public static final String DB_SUFFIX = ".db";
	private static final int version = 5; // 数据库版本
	public UserPrivateSqliteOpenHelper(Context context, String userId) {
		// For userId "42" the file is venus_42.db, so each account's data stays in its own file.
		super(context, DB_PREFIX + userId + DB_SUFFIX, null, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(StorageTable.createMessage());
		db.execSQL(StorageTable.createStorageTable());
		db.execSQL(StorageTable.createSysPropsTable());
		db.execSQL(StorageTable.createVersionInfoTable());
		db.execSQL(StorageTable.createTaskSignIn());
		db.execSQL(StorageTable.createGeoloctionTable());
		db.execSQL(StorageTable.createTodayGpsTrailTable());
		db.execSQL(StorageTable.createDicTable());
		db.execSQL(StorageTable.createTermTable());
		db.execSQL(StorageTable.createHomeTaskReadStatusTable());
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops run in the same order as the creates, and onCreate then rebuilds all ten tables,
		// so nothing survives an upgrade to version 5.
		db.execSQL(StorageTable.dropMessage());
		db.execSQL(StorageTable.dropStorageTable());
		db.execSQL(StorageTable.dropSysPropsTable());
		db.execSQL(StorageTable.dropVersionInfoTable());
		db.execSQL(StorageTable.dropTaskSignIn());
		db.execSQL(StorageTable.dropGeoloctionTable());
		db.execSQL(StorageTable.dropTodayGpsTrailTable());
		db.execSQL(StorageTable.dropDicTable());
		db.execSQL(StorageTable.dropTermTable());
		db.execSQL(StorageTable.dropHomeTaskReadStatusTable());
		onCreate(db);
	}
}
