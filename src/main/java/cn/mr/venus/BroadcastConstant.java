/*
 * Holds the action strings used to send and filter broadcasts for new messages, task status, read
 * state, auto sign-in, successful task publishing and contact-list changes. A sender and a
 * receiver must use the same constant for a broadcast to match.
 */
package cn.mr.venus;

public class BroadcastConstant {

    /**
     * 接收到新消息
     */
    public static final String ACTION_RECEIVE_MESSAGE = "action_receive_message";


    /**
     * 任务状态变更
     */
    public static final String ACTION_TASK_STATUS_CHANGE = "action_task_status_change";

    /**
     * 任务阅读状态变更
     */
    public static final String ACTION_TASK_READ_STATUS_CHANGE = "action_task_read_status_change";

    /**
     * 任务自动签到
     */
    public static final String ACTION_TASK_AUTO_SIGNIN = "action_task_auto_signin";

    /**
     * 发布任务成功
     */
    public static final String ACTION_LAUCH_TASK_SUCCESS = "action_lauch_task_success";

    /**
     * 通讯录发生了变化
     */
    public static final String ACTION_CONTACT_CHANGE = "action_contact_change";
}
