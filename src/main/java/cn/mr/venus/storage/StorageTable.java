/*
 * Builds the SQL text for every table the three database helpers create and drop. Each create
 * method starts from initBuilder, which opens the statement and adds an _id INTEGER PRIMARY KEY
 * column, then appends its own columns and the closing parenthesis. Each drop method uses
 * dropBuilder with the matching table name. StorageDBHelper uses the template, instance, event,
 * target, message, dictionary-record and task sign-in tables. GlobalDataDBHelper uses the
 * user-account table, and UserPrivateSqliteOpenHelper uses the rest, so some names appear in more
 * than one database with different columns.
 */
package cn.mr.venus.storage;

import android.provider.BaseColumns;

public class StorageTable implements BaseColumns{
	
	private static final String TABLE_TEMPLATE = "t_template";
	private static final String TABLE_INSTANCE = "t_instance";
	private static final String TABLE_EVENT = "t_event";
	private static final String TABLE_TARGET = "t_target";
	public static final String TABLE_MESSAGE = "t_message";
	public static final String TABLE_DICTIONARY = "t_dictionary";
	public static final String TABLE_TASKSIGNIN = "t_taskSignin";
	
	public static final String TABLE_USER_ACCOUNT = "t_user_account";
	public static final String TABLE_STORAGE = "t_storage";
	public static final String TABLE_SYS_PARAM = "t_sys_param";
	public static final String TABLE_TERM = "t_term";
	public static final String TABLE_VERSION_INFO = "t_version_info";
	public static final String TABLE_GEOLOCATION = "t_geolocation";
	public static final String TABLE_TODAY_GPS_TRAIL = "t_today_gps_trail";
	public static final String TABLE_HOME_TASK_READ_STATUS = "t_home_task_read_status";
	
	/**
	 * Leaves the statement open after "_id INTEGER PRIMARY KEY, ", so each caller must append at
	 * least one column and the closing ")".
	 */
	private static StringBuilder initBuilder(String tableName) {
		return new StringBuilder().append("CREATE TABLE IF NOT EXISTS ")
		.append(tableName).append("(").append(_ID).append(" INTEGER PRIMARY KEY, ");
	}
	
	/**
	 * IF EXISTS lets the upgrade paths drop tables that were never created without failing.
	 */
	private static StringBuilder dropBuilder(String tableName) {
		return new StringBuilder().append("DROP TABLE IF EXISTS ").append(tableName);
	}

	/** 创建模板表 */
	public static String createTemplate() {
		StringBuilder builder = initBuilder(TABLE_TEMPLATE)
		.append(" tmpl_id text, ")
		.append(" template text, ")
		.append(" version  text) ");
		return builder.toString();
	}
	
	public static String dropTemplate() {
		return dropBuilder(TABLE_TEMPLATE).toString();
	}
	
	/** 创建事件实例表 */
	public static String createInstance() {
		StringBuilder builder = initBuilder(TABLE_INSTANCE)
		.append(" tmpl_id text, ")
		.append(" ins_id text, ")
		.append(" instance text, ")
		.append(" module text) ");
		return builder.toString();
	}
	
	public static String dropInstance() {
		return dropBuilder(TABLE_INSTANCE).toString();
	}
	
	/** 创建事件表 */
	public static String createEvent() {
		// Event and target tables share one column layout: tmpl_id, ins_id, title, is_checked and
		// data.
		StringBuilder builder = initBuilder(TABLE_EVENT)
		.append(" tmpl_id text, ")
		.append(" ins_id text, ")
		.append(" title text, ")
		.append(" is_checked text, ")
		.append(" data text )");
		return builder.toString();
	}
	
	public static String dropEvent() {
		return dropBuilder(TABLE_EVENT).toString();
	}
	
	/** 创建目标表 */
	public static String createTarget() {
		StringBuilder builder = initBuilder(TABLE_TARGET)
		.append(" tmpl_id text, ")
		.append(" ins_id text, ")
		.append(" title text, ")
		.append(" is_checked text, ")
		.append(" data text )");
		return builder.toString();
	}
	
	public static String dropTarget() {
		return dropBuilder(TABLE_TARGET).toString();
	}
	
	/**创建消息表*/
	public static String createMessage(){
		// isRead is the only integer column; the other message fields are stored as text.
		StringBuilder builder=initBuilder(TABLE_MESSAGE)
		.append(" title text, ")
		.append(" content text, ")
		.append(" buzType text, ")
		.append(" buzId text, ")
		.append(" uri text, ")
		.append(" pageKey text, ")
		.append(" pageParameter text, ")
		.append(" isRead integer, ")
		.append(" iwqTime text ) ");
		return builder.toString();
	}
	
	public static String dropMessage(){
		return dropBuilder(TABLE_MESSAGE).toString();
	}
	
	/**
	 * Dictionary layout for storage.db. It shares TABLE_DICTIONARY with createDicTable but has no
	 * dicType column.
	 */
	public static String createDictRecord(){
		StringBuilder builder=initBuilder(TABLE_DICTIONARY)
		.append(" dictId text, ")
		.append(" dictName text, ")
		.append(" value integer, ")
		.append(" description text, ")
		.append(" parentValue integer ) ");
		return builder.toString();
	}
	
	/**
	 * Produces the same statement as dropDicTable, since both name TABLE_DICTIONARY.
	 */
	public static String dropDicRecord(){
		return dropBuilder(TABLE_DICTIONARY).toString();
	}
	
	public static String createTaskSignIn() {
		StringBuilder builder = initBuilder(TABLE_TASKSIGNIN)
		.append(" dataId text, ")
		.append(" longitude text, ")
		.append(" latitude text, ")
		.append(" submitDate text )");
		return builder.toString();
	}
	
	public static String dropTaskSignIn() {
		return dropBuilder(TABLE_TASKSIGNIN).toString();
	}

	/** 用户账号表 */
	public static String createUserAccountTable() {
		// userId is UNIQUE, so a second insert with an existing userId fails on the constraint.
		// The date columns get NUMERIC affinity under SQLite's type rules.
		return initBuilder(TABLE_USER_ACCOUNT)
		.append(" userId text unique, ")
		.append(" clientId text, ")
		.append(" mobile text, ")
		.append(" email text, ")
		.append(" versionParams text, ")
		.append(" loginTime date, ")
		.append(" logoutTime date, ")
		.append(" authenStatus text )")
		.toString();
	}

	public static String dropUserAccountTable() {
		return dropBuilder(TABLE_USER_ACCOUNT).toString();
	}
	
	/** 存储表 */
	public static String createStorageTable() {
		// This t_storage has a key column and lives in the per-user database. storage.db builds
		// its own t_storage with a param column from the provider's entry definition.
		return initBuilder(TABLE_STORAGE)
		.append(" key text, ")
		.append(" value text, ")
		.append(" format text )")
		.toString();
	}

	public static String dropStorageTable() {
		return dropBuilder(TABLE_STORAGE).toString();
	}

	/** 系统属性表 */
	public static String createSysPropsTable() {
		return initBuilder(TABLE_SYS_PARAM)
		.append(" paramName text, ")
		.append(" paramValue text, ")
		.append(" type text )")
		.toString();
	}
	
	public static String dropSysPropsTable() {
		return dropBuilder(TABLE_SYS_PARAM).toString();
	}
	
	/** 字典表 */
	public static String createDicTable() {
		// Per-user dictionary layout: the createDictRecord columns plus dicType.
		return initBuilder(TABLE_DICTIONARY)
		.append(" dictId text, ")
		.append(" dictName text, ")
		.append(" value integer, ")
		.append(" description text, ")
		.append(" parentValue integer, ")
		.append(" dicType text ) ")
		.toString();
	}
	
	public static String dropDicTable() {
		return dropBuilder(TABLE_DICTIONARY).toString();
	}
	
	/** 个性化术语表 */
	public static String createTermTable() {
		return initBuilder(TABLE_TERM)
		.append(" dataId text, ")
		.append(" selfDefineName text, ")
		.append(" defaultName text ) ")
		.toString();
	}
	
	public static String dropTermTable() {
		return dropBuilder(TABLE_TERM).toString(); 
	}
	
	public static String createVersionInfoTable() {
		// versionCode is declared int, which SQLite treats with INTEGER affinity.
		return initBuilder(TABLE_VERSION_INFO)
		.append(" versionType text, ")
		.append(" versionCode int ) ")
		.toString();
	}
	
	public static String dropVersionInfoTable() {
		return dropBuilder(TABLE_VERSION_INFO).toString(); 
	}
	
	public static String createGeoloctionTable() {
		// Sixteen location and business columns, all declared text, so numeric readings such as
		// longitude and speed are stored as strings.
		return initBuilder(TABLE_GEOLOCATION)
		.append(" longitude text, ")
		.append(" latitude text, ")
		.append(" accuracy text, ")
		.append(" altitude text, ")
		.append(" speed text, ")
		.append(" mobile_time text, ")
		.append(" corrected_time text, ")
		.append(" gps_time text, ")
		.append(" source text, ")
		.append(" provider text, ")
		.append(" status text, ")
		.append(" address text, ")
		.append(" coord_type text, ")
		.append(" buz_id text, ")
		.append(" buz_flag text, ")
		.append(" buz_radius text ) ")
		.toString();
	}
	
	public static String dropGeoloctionTable() {
		return dropBuilder(TABLE_GEOLOCATION).toString(); 
	}
	
	public static String createTodayGpsTrailTable() {
		// One row per cached trail entry, holding a time, a date and the cached value as text.
		StringBuilder builder = initBuilder(TABLE_TODAY_GPS_TRAIL)
		.append(" gpscaches_time text, ")
		.append(" date text, ")
		.append(" gpscaches_value text ) ");
		
		return builder.toString();
	}
	
	public static String dropTodayGpsTrailTable() {
		return dropBuilder(TABLE_TODAY_GPS_TRAIL).toString();
	}
	
	public static String createHomeTaskReadStatusTable() {
		// Read state per data item, kept as text in isReaded.
		StringBuilder builder = initBuilder(TABLE_HOME_TASK_READ_STATUS)
		.append(" dataId text, ")
		.append(" isReaded text )");
		
		return builder.toString();
	}
	
	public static String dropHomeTaskReadStatusTable() {
		return dropBuilder(TABLE_HOME_TASK_READ_STATUS).toString();
	}
}
