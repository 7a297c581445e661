package cn.mr.venus.main.message;

/**
 * 推送页面PageKey
 */
public class PageKeyConstant {

	/**
	 * 点击消息推送至任务详情
	 */
	public static final String PAGE_KEY_TASK_DETAIL = "pushNotificationToTaskDetail";

}
