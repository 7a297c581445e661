/*
 * Serializable carrier that pairs a task ID with its read flag, both stored as strings.
 */
package cn.mr.venus.main;

import java.io.Serializable;

/**
 * 任务的已读未读标识Dto （用于传递到后台）
 */
public class TaskIsReadedDto implements Serializable{
	
	/** 任务ID */
	private String dataId;
	/** 是否已读 */
	private String isReaded;
	
	public String getDataId() {
		return dataId;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	/**
	 * The getter returns the raw String, not a boolean, so callers must compare its value
	 * themselves.
	 */
	public String isReaded() {
		return isReaded;
	}
	public void setReaded(String isReaded) {
		this.isReaded = isReaded;
	}
	
}
