/*
 * Names the t_patrol table and its columns and builds the SQL to create and drop it;
 * PatrolLocHelper uses these when creating or upgrading its database.
 */
package cn.mr.venus.patrol.db;

/**
 * Table for Patrol.
 */

public class PatrolTable {

    private static final String TEXT_TYPE = " TEXT ";
    private static final String COMMA_SEP = ", ";

    public static final String TABLE_NAME = "t_patrol";

    public static final String _ID = "_id";
    public static final String PATROL_ID = "patrol_id";
    /**
     * The constant is named for a date, but the actual column is "patrol_start_time".
     */
    public static final String PATROL_START_DATE = "patrol_start_time";

    /**
     * Builds "CREATE TABLE IF NOT EXISTS t_patrol ( _id INTEGER PRIMARY KEY, patrol_id TEXT ,
     * patrol_start_time TEXT  )", with the extra spaces coming from TEXT_TYPE.
     */
    public static String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS " +
                TABLE_NAME +
                " ( " +
                _ID + " INTEGER PRIMARY KEY" +
                COMMA_SEP +
                PATROL_ID + TEXT_TYPE +
                COMMA_SEP +
                PATROL_START_DATE + TEXT_TYPE +
                " )";
    }

    public static String dropTableSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
