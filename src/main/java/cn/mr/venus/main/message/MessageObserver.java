package cn.mr.venus.main.message;

/**有新的通知后观察者所做的改变接口
 */
public interface MessageObserver {
	/**
	 * 刷新项目列表中消息数量
	 */
	void updateNoticeNum(int noticeNum);

}
