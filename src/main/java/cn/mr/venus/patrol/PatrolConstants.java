/*
 * Integer and string codes shared by the patrol screens and requests.
 */
package cn.mr.venus.patrol;

public class PatrolConstants {
	/**
	 * These match the patrolType values 1 and 2 described on the PatrolHttpService queries.
	 */
	public static final int TYPE_EACH = 1;
	public static final int TYPE_LINE = 2;
	
	public static final String TEMPLATE_NONE = "none";
	/**
	 * Task status codes; 2 to 5 are the values listed for the history query's status parameter.
	 */
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_PROCESSING = 2;
	public static final int STATUS_COMPLETED = 3;
	public static final int STATUS_EXPIRED = 4;
	public static final int STATUS_INVALID = 5;
	/**
	 * Target states kept as strings, whereas listPatrolTaskTargetInfo takes its 1 and 2 as an int.
	 */
	public static final String TARGET_TODO = "1";
	public static final String TARGET_COMPLETED = "2";
	
	public static final int ACCEPTANCE_NORMAL = 1;
	public static final int ACCEPTANCE_NOGEO = 2;
	public static final int ACCEPTANCE_NOT_RANGE = 3;
	
	public final static int MAP_LINE_LEVEL = 13;
	public final static int MAP_POINT_LEVEL = 14;
	public final static int MAP_LOC_LEVEL = 16;
	
}
