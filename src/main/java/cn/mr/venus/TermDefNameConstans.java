/*
 * Final string constants naming the display terms for organisation, person, user, customer,
 * service region, inspection, work target, event and task. TERM_INSPECTION and TERM_WORK_TARGET
 * hold the same text that SystemConstant's TERM_PATROL and TERM_WORKOBJ start with.
 */
package cn.mr.venus;

public class TermDefNameConstans {
	/**
	 * 组织
	 */
	public static final String TERM_ORG = "组织";
	/**
	 * 人员
	 */
	public static final String TERM_PERSON = "人员";
	/**
	 * 用户
	 */
	public static final String TERM_USER = "用户";
	/**
	 * 客户
	 */
	public static final String TERM_CUSTOMER = "客户";
	/**
	 * 服务区域
	 */
	public static final String TERM_SER_REGION = "服务区域";
	/**
	 * 巡检
	 */
	public static final String TERM_INSPECTION = "巡检";
	/**
	 * 工作目标
	 */
	public static final String TERM_WORK_TARGET = "工作目标";
	/**
	 * 事件
	 */
	public static final String TERM_EVENT = "事件";
	/**
	 * 任务
	 */
	public static final String TERM_TASK = "任务";

}
