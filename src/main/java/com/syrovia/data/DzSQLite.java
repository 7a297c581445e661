/*
 * Static helpers run Android SQLiteDatabase calls and turn any thrown error into a log line plus a
 * sentinel result instead of an exception. exist and scale build on select and close the cursor it
 * returns. A null args array is replaced by one shared zero-length array, and a null or empty
 * where clause by "1", which matches every row.
 */
package com.syrovia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzLog;
import com.syrovia.common.DzTime;

public class DzSQLite
{
    public static final DzLog Log = DzLog.getLog("DzSQLite");

    public static final DzTime.TimeFormat timeFormat = DzTime.TimeFormat.Second;

    // 空空如也，不包含任何数据
    static final String[] sBindArgs = new String[0];

    ////////////////////////////////////////////////////////////////////////////////

    public static Cursor select(SQLiteDatabase db, String sql) {
        return select(db, sql, null);
    }

    /**
     * Returns the open cursor, or null if rawQuery threw; a non-null cursor is the caller's to
     * close.
     */
    public static Cursor select(SQLiteDatabase db, String sql, String[] args) {
        Cursor result = null;
        try {
            result = db.rawQuery(sql,
                    (args != null) ? args : sBindArgs);
        } catch (Throwable t) {
            Log.e("", "DzSQLite.select() failed, sql: %s, args: %s. Reason: %s",
                    sql, DzArrays.toString(args), t.toString());
        }
        return result;
    }

    public static boolean exist(SQLiteDatabase db, String sql) {
        return exist(db, sql, null);
    }

    /**
     * True only when the query ran and yielded at least one row; the cursor is closed on every
     * path, including when select returned null.
     */
    public static boolean exist(SQLiteDatabase db, String sql, String[] args) {
        Cursor cursor = select(db, sql, args);
        try {
            return cursor != null && !isEmpty(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * An unmoved cursor over zero rows reports both before-first and after-last, while one with
     * rows reports only before-first, so the result holds for a cursor that has not been moved
     * yet; null counts as empty.
     */
    public static boolean isEmpty(Cursor cursor) {
        return cursor == null || (cursor.isBeforeFirst() && cursor.isAfterLast());
    }

    public static int scale(SQLiteDatabase db, String sql) {
        return scale(db, sql, null);
    }

    /**
     * Reads column 0 of the first row as an int, e.g. 42 from a COUNT(*) over 42 rows. A failed
     * query, no row or a read error all give 0, which cannot be told apart from a real 0.
     */
    public static int scale(SQLiteDatabase db, String sql, String[] args) {
        Cursor cursor = select(db, sql, args);
        try
        {
            if (cursor != null && cursor.moveToNext())
            { return cursor.getInt(0); }
        } catch (Throwable t) {
            Log.e("", "DzSQLite.scale() failed, sql: %s, args: %s. Reason: %s",
                    sql, DzArrays.toString(args), t.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    ////////////////////////////////////////////////////////////////////////////////

    public static boolean insert(SQLiteDatabase db, String table, ContentValues values) {
        // Only a positive row id counts as success; a -1 from SQLiteDatabase.insert or a thrown
        // error gives false.
        long id = 0;
        try {
            id = db.insert(table, null, values);
        } catch (Throwable t) {
            Log.e("", "DzSQLite.insert(%s) failed, values: %s. Reason: %s",
                    table, values.toString(), t.toString());
            return false;
        }
        return id > 0;
    }

    ////////////////////////////////////////////////////////////////////////////////

    public static int delete(SQLiteDatabase db, String table, String where) {
        return delete(db, table, where, null);
    }

    /**
     * Returns the number of rows deleted, or -1 if the call threw; because an empty where becomes
     * "1", delete(db, t, null) removes every row of t.
     */
    public static int delete(SQLiteDatabase db, String table, String where, String[] args) {
        int n = -1;
        try {
            n = db.delete(table, where == null || where.isEmpty() ? "1" : where,
                    (args != null) ? args : sBindArgs);
        } catch (Throwable t) {
            Log.e("", "DzSQLite.delete(%s) failed, where: %s, args: %s. Reason: %s",
                        table, where, DzArrays.toString(args), t.toString());
        }
        return n;
    }

    ////////////////////////////////////////////////////////////////////////////////

    public static int update(SQLiteDatabase db, String table, ContentValues values, String where) {
        return update(db, table, values, where, null);
    }

    /**
     * Same where and args handling as delete, so a null where changes every row; returns the rows
     * changed, or -1 if the call threw.
     */
    public static int update(SQLiteDatabase db, String table, ContentValues values, String where, String[] args) {
        int n = -1;
        try {
            n = db.update(table, values, where == null || where.isEmpty() ? "1" : where,
                    (args != null) ? args : sBindArgs);
        } catch (Throwable t) {
            Log.e("", "DzSQLite.update(%s) failed, values: %s, where: %s, args: %s. Reason: %s",
                    table, values.toString(), where, DzArrays.toString(args), t.toString());
        }
        return n;
    }

    ////////////////////////////////////////////////////////////////////////////////

    public static boolean schema(SQLiteDatabase db, String sql) {
        return schema(db, sql, null);
    }

    /**
     * Runs a statement with no result rows through execSQL with Object bind args; true means it
     * completed without throwing.
     */
    public static boolean schema(SQLiteDatabase db, String sql, Object[] args) {
        try
        {
            db.execSQL(sql, (args != null) ? args : sBindArgs);
            return true;
        } catch (Throwable t) {
            Log.e("", "DzSQLite.schema() failed, sql: %s, args: %s. Reason: %s",
                    sql, DzArrays.toString(args), t.toString());
        }
        return false;
    }

}
