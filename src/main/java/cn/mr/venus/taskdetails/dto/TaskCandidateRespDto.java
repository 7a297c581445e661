/*
 * Describes one person a task was dispatched to: user id and name, dispatch time as a string,
 * mobile number, latest operation type, personal task status and organisation name.
 * MobileTaskListDto keeps a list of these as its candidates. Callers fill it through the setters.
 */
package cn.mr.venus.taskdetails.dto;

/**
 * 派发任务信息
 * 
 * 
 */
public class TaskCandidateRespDto {

	/** 用户ID */
	private String userId;

	/** 用户姓名 */
	private String userName;
	/** 指派时间 */
	private String dispatchDateStr;

	/** 手机 */
	private String mobile;

	/** 最近操作类型 */
	private int latestOperationType;
	/** 成员任务状态 */
	private int personalTaskStatus;
	private String orgName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDispatchDateStr() {
		return dispatchDateStr;
	}

	public void setDispatchDateStr(String dispatchDateStr) {
		this.dispatchDateStr = dispatchDateStr;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * An int code; 0 when never set, the same as for personalTaskStatus below.
	 */
	public int getLatestOperationType() {
		return latestOperationType;
	}

	public void setLatestOperationType(int latestOperationType) {
		this.latestOperationType = latestOperationType;
	}

	public int getPersonalTaskStatus() {
		return personalTaskStatus;
	}

	public void setPersonalTaskStatus(int personalTaskStatus) {
		this.personalTaskStatus = personalTaskStatus;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

}
