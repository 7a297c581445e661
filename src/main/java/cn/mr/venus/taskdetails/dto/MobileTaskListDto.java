/*
 * Describes one task row in a task list: id, location, name, deadline, contact details, the people
 * it was dispatched to, overall status, gather time, completion type and flags for showing a date
 * tag and read state. The deadline and the dispatch and gather dates are held as strings, while
 * sortDate is a Date. Callers fill it through the setters and read it back through the getters;
 * the only field with a starting value other than the type default is isReaded.
 */
package cn.mr.venus.taskdetails.dto;

import cn.mr.venus.dto.PointDto;

import java.util.Date;
import java.util.List;

/**
 * 任务列表
 * 
 * 
 */
public class MobileTaskListDto {

	/** 任务唯一ID */
	private String dataId;

	/** 任务地址(经纬度) */
	private PointDto address;
	/** 任务指派时间 */
	private String dispatchDate;
	/** 任务名称 */
	private String name;
	/** 完成期限 */
	private String requiredFinishTime;
	/** 联系人 */
	private String contacts;
	/** 联系电话 */
	private String contactNumber;
	/** 派发对象列表 */
	private List<TaskCandidateRespDto> candidates;
	/** 任务整体状态 */
	private int taskStatus;
	/** 任务采集时间 */
	private String gatherDate;

	/** 任务完成状态,1-有效完成1，2-有效完成2，3-无效完成 */
	private int finishType;
	/**
	 * 是否显示日期标签
	 */
	private boolean isShowDateTag;
	/**
	 * 时间标签；如：今天、明天
	 */
	private String dateTag;
	/**
	 * 是否是已读任务
	 */
	private boolean isReaded = true;
	/** 分类时间 */
	private Date sortDate;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public PointDto getAddress() {
		return address;
	}

	public void setAddress(PointDto address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRequiredFinishTime() {
		return requiredFinishTime;
	}

	public void setRequiredFinishTime(String requiredFinishTime) {
		this.requiredFinishTime = requiredFinishTime;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object; null
	 * until set.
	 */
	public List<TaskCandidateRespDto> getCandidates() {
		return candidates;
	}

	public void setCandidates(List<TaskCandidateRespDto> candidates) {
		this.candidates = candidates;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getGatherDate() {
		return gatherDate;
	}

	public void setGatherDate(String gatherDate) {
		this.gatherDate = gatherDate;
	}

	/**
	 * Per the field comment, 1 and 2 mean valid completion and 3 invalid; if never set the value
	 * is 0, which matches none of them.
	 */
	public int getFinishType() {
		return finishType;
	}

	public void setFinishType(int finishType) {
		this.finishType = finishType;
	}

	/**
	 * Named isShowDateTag/setShowDateTag, so bean-based tools see the property as showDateTag, not
	 * isShowDateTag.
	 */
	public boolean isShowDateTag() {
		return isShowDateTag;
	}

	public void setShowDateTag(boolean isShowDateTag) {
		this.isShowDateTag = isShowDateTag;
	}

	public String getDateTag() {
		return dateTag;
	}

	public void setDateTag(String dateTag) {
		this.dateTag = dateTag;
	}

	/**
	 * isReaded starts as true, so a task counts as read unless setReaded(false) is called.
	 */
	public boolean isReaded() {
		return isReaded;
	}

	public void setReaded(boolean isReaded) {
		this.isReaded = isReaded;
	}

	public String getDispatchDate() {
		return dispatchDate;
	}

	public void setDispatchDate(String dispatchDate) {
		this.dispatchDate = dispatchDate;
	}

	/**
	 * sortDate is a Date, not a string like the other dates here, so it can be compared directly.
	 */
	public Date getSortDate() {
		return sortDate;
	}

	public void setSortDate(Date sortDate) {
		this.sortDate = sortDate;
	}
}
