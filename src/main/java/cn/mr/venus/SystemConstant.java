/*
 * Static constants shared across the app: media file suffixes, dictionary and type names for task
 * messages and status, coordinate-system codes, timer flags, tab codes, list-adapter type keys,
 * preference keys, and activity request and result codes. Most are final. TERM_PATROL,
 * TERM_WORKOBJ and COLNAME are plain static fields, so any code can reassign them and later
 * readers see the last value written.
 */
package cn.mr.venus;

public class SystemConstant {

	// 拍照视频和录音的内容
	public static final String AUDIO_AAC_TYPE = ".aac";
	/**
	 * The suffixes include the leading dot, so they append straight to a base name: "a" plus
	 * PIC_TYPE gives "a.jpg".
	 */
	public static final String VIDEO_MP4_TYPE = ".mp4";
	public static final String PIC_TYPE = ".jpg";

	// 任务消息文件存储类型，2 任务
	public static final int FILE_STORE_TYPE_TASK = 2;

	// 任务消息类型
	public static final String DIC_NAME_TASK_MESSAGE_TYPE = "任务消息内容_类型";
	/**
	 * The type labels are literal Chinese text, so any equals comparison against them must match
	 * character for character.
	 */
	public static final String TYPE_TASK_MESSAGE_TEXT = "文字";
	public static final String TYPE_TASK_MESSAGE_PIC = "图片";
	public static final String TYPE_TASK_MESSAGE_VIDEO = "视频";
	public static final String TYPE_TASK_MESSAGE_AUDIO = "录音";
	public static final String TYPE_TASK_MESSAGE_ATTACH = "普通附件";

	// 任务流转信息类型
	public static final String TYPE_TASK_MESSAGE_CONTENT = "任务消息内容_类型";
	public static final String BYZTYPE_TASK_INFO = "task_taskdealinfo";//任务流转信息的bizyType

	// 任务状态
	public static final String TYPE_TASK_STATUS = "任务_状态";

	// 坐标系类型
	public static final int COORD_TYPE_GPS = 1;// GPS
	/**
	 * GPS is 1 and the Gaode system is 2, so a single int can tell the two coordinate systems
	 * apart.
	 */
	public static final int COORD_TYPE_GAODE = 2;// 高德坐标

	// 定义系统中所有使用时间轴的flag
	public static final String TIMER_FLAG_ONLINE_TIME = "online_time";
	/**
	 * Each flag is a distinct string, so a flag value identifies exactly one timer.
	 */
	public static final String TIMER_FLAG_TASK_AUTO_SIGN_IN = "task_auto_sign_in";
	public static final String TIMER_FLAG_OBTAIN_GPS = "obtain_gps";
	public static final String TIMER_FLAG_SEND_GPS = "send_gps";
	// 常用
	public static final String STRING_COMMA = ",";
	public static final String STRING_SPACE = " ";

	// 下载的包里面解析到导航列表中使用
	public static final String DOWNLOAD = "DOWNLOAD";
	public static final String DOWNLOAD_URL = "DOWNLOAD_URL";

	// tab 的码
	public static final String KEY_TAB_HOME = "A16";// 首页
	/**
	 * The tab codes run consecutively from A16 to A21.
	 */
	public static final String KEY_TAB_NEARBY = "A17";// 附近
	public static final String KEY_TAB_SHOP = "A18";// 商城
	public static final String KEY_TAB_CONTACTS = "A19";// 通讯录
	public static final String KEY_TAB_MINE = "A20";// 我的
	public static final String KEY_TAB_ADD = "A21";// 发起

	// 通讯录展示账户数和组织个数
	public static final int ORG_MAX_NUM = 5;
	/**
	 * Both display limits are 5.
	 */
	public static final int USER_ACCOUNT_NUM_MAX = 5;

	// 巡检
	public static String TERM_PATROL = "巡检";
	// 工作目标
	public static String TERM_WORKOBJ = "工作目标";
	// 系统术语
	public static final String SYSTERM_TERM = "system_term";

	// 难题反馈任务的列表适配ListAdapter展示时的类型名称 首页搜索 今日待办任务 已发起的难题反馈任务列表
	public static final String LAUNCHTASKLIST_ADAPTER_HOMESEARCH = "home_search";
	public static final String LAUNCHTASKLIST_ADAPTER_UNDOTASK = "undo_task";
	public static final String LAUNCHTASKLIST_ADAPTER_COMPLETEDTASK = "completed_task";
	public static final String LAUNCHTASKLIST_ADAPTER_LAUNCHTASK = "launch_task";

	/**
	 * Not final, so any reassignment is seen by every later reader.
	 */
	public static String COLNAME = "attPacketId";

	// 是否显示流程图的引导
	public static final String IS_SHOW_FLOWCHAT_GUIDE = "is_show_flowchat_guide";
	public static final String SHAREPREFERENCES_IS_SHOW_FLOWCHAT_GUIDE = "sharepreferences_is_show_flowchat_guide";

	// 任务状态改变
	public static final int TASK_STATUS_CHANGE_REQUEST_CODE = 21091;
	/**
	 * The request and result codes differ by one: 21091 and 21092.
	 */
	public static final int TASK_STATUS_CHANGE_RESULT_CODE = 21092;

	/**
	 * WEBVIEW_RESULT_CODE is 200.
	 */
	public static final int WEBVIEW_RESULT_CODE = 200;
	public static final String WEBVIEW_INTENT_FLAG = "context_value";
	public static final String WEBVIEW_INTENT_RESULT_FLAG = "context_result";
}
