/*
 * Serializable pair of a task's receiving user and the dispatch date, both settable.
 */
package cn.mr.venus.taskdetails.dto;

import java.io.Serializable;

/**
 * 任务接收人及其服务时间
 */
public class MobileTaskCandidateDto implements Serializable {

	private String userId;
	private String dispatchDate;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDispatchDate() {
		return dispatchDate;
	}

	public void setDispatchDate(String dispatchDate) {
		this.dispatchDate = dispatchDate;
	}
}
