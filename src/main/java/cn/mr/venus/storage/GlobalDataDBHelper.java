/*
 * Opens the shared global_data.db database, which holds only the user-account table built by
 * StorageTable; any version change drops that table and recreates it empty.
 */
package cn.mr.venus.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GlobalDataDBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME_GLOBAL_DATA = "global_data.db";
	private static final int version = 4; // 数据库版本
	public GlobalDataDBHelper(Context context) {
		super(context, DB_NAME_GLOBAL_DATA, null, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(StorageTable.createUserAccountTable());
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Nothing is migrated here, so every account row is discarded whenever the stored version
		// differs from 4.
		db.execSQL(StorageTable.dropUserAccountTable());
		onCreate(db);
	}
}
