/*
 * Read-only result of the check made before finishing a task: a range code, an over-time flag and
 * a message.
 */
package cn.mr.venus.taskdetails.dto;

/**
 * 完成任务前的校验结果
 */
public class TaskValidateDto {

	/** 1 在任务范围内，2 不在（同操作记录的 outOfRange） */
	private int outOfRange;
	/** 是否超时，键名同操作记录的 isOverTime */
	private boolean isOverTime;
	private String message;

	public int getOutOfRange() {
		return outOfRange;
	}

	/**
	 * Returns the isOverTime field.
	 */
	public boolean getOverTime() {
		return isOverTime;
	}

	public String getMessage() {
		return message;
	}
}
