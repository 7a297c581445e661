/*
 * Exposes one SQLite table of attachment records (local file name and path, type, and several ids
 * and flags) through the ContentProvider API. A URI without an id addresses the whole table. A URI
 * with a numeric id addresses one row. The nested constants class supplies the column names, the
 * required columns and the table DDL. onCreate fetches the shared open helper that insert, delete,
 * update and query all use to reach the database.
 */
package cn.mr.venus.attach;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;

public class AttachmentProvider extends ContentProvider {
	
	SQLiteOpenHelper openHelper;
	
	public static final Uri ATTACHMENT_URI = Uri.parse("content://" + EntryConstants.AUTHORITY + "/" + EntryConstants.TABLE_NAME);
	
    public static final int ATTACH = 1;
    public static final int ATTACH_ID = 2;
    /**
     * Built with -1 as the no-match code, so any URI that fits neither pattern reaches the default
     * branches and throws IllegalArgumentException.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(-1);
    
    /**
     * Column names and schema SQL for the table; every column except the integer primary key _id
     * is declared TEXT.
     */
    static class EntryConstants implements BaseColumns 
	{
		public static final String AUTHORITY = "cn.mr.venus.attach.AttachmentProvider";
	
		public static final String TABLE_NAME = "t_attachment";
		
		public static final String ATTACH_ID = "attach_id";
		public static final String LOCAL_FILENAME = "local_filename";
		public static final String LOCAL_FILEPATH = "local_filepath";
		public static final String ATTACH_TYPE = "attach_type";
		public static final String PACKET_ID = "packet_id";
		public static final String CATEGORY_ID = "category_id";
		public static final String OBJ_ID = "obj_id";
		public static final String OBJ_TYPE = "obj_type";
		public static final String AID_FLAG = "aid_flag";
		public static final String IS_UPLOADED = "is_uploaded";
		
		private static final String COMMA_SEP = ", ";
		private static final String TEXT_TYPE = " TEXT ";
		
		/**
		 * Both insert and update reject a ContentValues lacking either of these keys, though a key
		 * present with a null value passes.
		 */
		public static ArrayList<String> getRequiredColumns()
		{
			ArrayList<String> requiredColumns = new ArrayList<String>();
			requiredColumns.add(LOCAL_FILENAME);
			requiredColumns.add(LOCAL_FILEPATH);
			return requiredColumns;
		}
		
		/**
		 * Produces "CREATE TABLE IF NOT EXISTS t_attachment ( _id INTEGER PRIMARY KEY,
		 * local_filename TEXT , ... is_uploaded TEXT  )", which is harmless to run again on an
		 * existing table.
		 */
		public static String getCreateTableSql()
		{
			StringBuilder sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS ");
			sql.append(TABLE_NAME);
			sql.append(" ( ");
			sql.append(_ID + " INTEGER PRIMARY KEY");
			sql.append(COMMA_SEP);
			sql.append(LOCAL_FILENAME + TEXT_TYPE);
			sql.append(COMMA_SEP);
			sql.append(LOCAL_FILEPATH + TEXT_TYPE);
			sql.append(COMMA_SEP);
			sql.append(ATTACH_TYPE + TEXT_TYPE);
			sql.append(COMMA_SEP);
			sql.append(ATTACH_ID + TEXT_TYPE);
			sql.append(COMMA_SEP);
			sql.append(PACKET_ID + TEXT_TYPE);
			sql.append(COMMA_SEP);
			sql.append(CATEGORY_ID + TEXT_TYPE);
			sql.append(COMMA_SEP);
			sql.append(OBJ_ID + TEXT_TYPE);
			sql.append(COMMA_SEP);
			sql.append(OBJ_TYPE + TEXT_TYPE);
			sql.append(COMMA_SEP);
			sql.append(AID_FLAG + TEXT_TYPE);
			sql.append(COMMA_SEP);
			sql.append(IS_UPLOADED + TEXT_TYPE);
			sql.append(" )");
			return sql.toString();
		}
		
		public static String getDropTableSql()
		{
			StringBuilder sql = new StringBuilder();
			sql.append("DROP TABLE IF EXISTS ");
			sql.append(TABLE_NAME);
			return sql.toString();
		}
	}
    
    static {
    	// The bare table path maps to ATTACH; "#" in the second pattern matches only digits, so
    	// the id segment can be parsed as a number.
    	URI_MATCHER.addURI(EntryConstants.AUTHORITY, EntryConstants.TABLE_NAME, ATTACH);
    	URI_MATCHER.addURI(EntryConstants.AUTHORITY, EntryConstants.TABLE_NAME + "/#", ATTACH_ID);
    }
    
	@Override
	public boolean onCreate() {
		// Every later operation goes through this helper, so it must be set before any insert,
		// delete, update or query.
		openHelper = AttachmentDBHelper.getInstance(getContext());
		return false;
	}

	@Override
	public Uri insert(Uri uri, ContentValues vals) {
		if (URI_MATCHER.match(uri) != ATTACH) {
			throw new IllegalArgumentException("Cannot insert into uri: " + uri);
		}
		// Copies the caller's values so they are not altered, and turns null into an empty set,
		// which then fails the required-column check.
		ContentValues values = vals == null? new ContentValues() : new ContentValues(vals);
		// check non-null columns
		for (String column : EntryConstants.getRequiredColumns()) {
			if (!values.containsKey(column)) {
				throw new IllegalArgumentException("Missing column: " + column);
			}
		}

		SQLiteDatabase db = openHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure, which is turned into an SQLException here.
		long id = db.insert(EntryConstants.TABLE_NAME, null, values);
		if (id < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		return ContentUris.withAppendedId(ATTACHMENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (URI_MATCHER.match(uri)) {
		case ATTACH:
			break;

		case ATTACH_ID:
			// For ".../t_attachment/5" the path segments are ["t_attachment", "5"], so index 1
			// holds the row id.
			long id = Long.parseLong(uri.getPathSegments().get(1));
			// Narrows the caller's filter to one row: id 5 with "is_uploaded = ?" becomes "_id = 5
			// AND (is_uploaded = ?)", and with no filter it becomes "_id = 5".
			selection = selection == null || TextUtils.isEmpty(selection) ?
					(BaseColumns._ID + " = " + id) :
					(BaseColumns._ID + " = " + id + " AND (" + selection + ")");
			break;

		default:
			throw new IllegalArgumentException("Cannot delete uri: " + uri);
		}
		final SQLiteDatabase db = openHelper.getWritableDatabase();
		int affected = db.delete(EntryConstants.TABLE_NAME, selection, selectionArgs);
		return affected;
	}

	@Override
	public int update(Uri uri, ContentValues values1, String selection, String[] selectionArgs) {
		// The required-column check runs before URI matching, so even a partial update must carry
		// both file columns.
		ContentValues values = values1 == null? new ContentValues() : new ContentValues(values1);
		// check non-null columns
		for (String column : EntryConstants.getRequiredColumns()) {
			if (!values.containsKey(column)) {
				throw new IllegalArgumentException("Missing column: " + column);
			}
		}
		switch (URI_MATCHER.match(uri)) {
		case ATTACH:
			break;
		case ATTACH_ID:
			long id = Long.parseLong(uri.getPathSegments().get(1));
			selection = selection == null || TextUtils.isEmpty(selection) ? 
					(BaseColumns._ID + " = " + id) : 
					(BaseColumns._ID + " = " + id + " AND (" + selection + ")");
			break;

		default:
			throw new IllegalArgumentException("Cannot update uri: " + uri);
		}

		SQLiteDatabase db = openHelper.getWritableDatabase();
		int affected = db.update(EntryConstants.TABLE_NAME, values, selection, selectionArgs);
		return affected;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String orderBy = null;
        switch(URI_MATCHER.match(uri)) {
            case ATTACH:
            	builder.setTables(EntryConstants.TABLE_NAME);
            	// Whole-table queries default to ascending _id when no sort order is given.
            	orderBy = !TextUtils.isEmpty(sortOrder) ? sortOrder : EntryConstants._ID;
                break;

            case ATTACH_ID:
                builder.setTables(EntryConstants.TABLE_NAME);
                // Single-row queries filter with "_id = <id>"; the caller's selection is ANDed
                // onto it by the builder, and orderBy stays null here, so sortOrder is not
                // applied.
                builder.appendWhere(EntryConstants._ID + " = ");
                builder.appendWhere(uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Cannot query uri: " + uri);
        }

        Cursor cursor = builder.query(openHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
        return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

}
