/*
 * Read-only task detail: identity, address, receivers and customer contacts. It also carries the
 * finish mode, status, dates, submitter, the attached form data and the current user's latest
 * operation. The class has no setters, so every value comes from the data it is read from.
 */
package cn.mr.venus.taskdetails.dto;

import cn.mr.venus.dto.PointDto;

import java.util.List;

/**
 * 任务详情
 */
public class MobileTaskDto {

	/**
	 * Task id.
	 */
	private String dataId;
	private String name;
	private String description;
	private String serialNumber;
	/** 任务地点 */
	private PointDto address;
	/** 接收人 */
	private List<TaskCandidateRespDto> candidates;
	private String customerName;
	private String contacts;
	private String contactNumber;
	/** 完成方式：1 抢单，2 并行 */
	private int finishType;
	/**
	 * Task status code, kept as given.
	 */
	private int taskStatus;
	private String requiredFinishTime;
	private String serviceDate;
	/** 提交时间，也是任务的采集时间 */
	private String submitDate;
	private String submitterId;
	private String submitterName;
	private String submitterPhone;
	/** 表单 */
	private FormDataDto taskFormInfo;
	/** 当前用户最近一次操作 */
	private MobileMyTaskOperRecDto taskOperationRec;

	public String getDataId() {
		return dataId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public PointDto getAddress() {
		return address;
	}

	public List<TaskCandidateRespDto> getCandidates() {
		return candidates;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getContacts() {
		return contacts;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	/**
	 * Codes as the field comment lists; other values are passed through unchecked.
	 */
	public int getFinishType() {
		return finishType;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public String getRequiredFinishTime() {
		return requiredFinishTime;
	}

	public String getServiceDate() {
		return serviceDate;
	}

	public String getSubmitDate() {
		return submitDate;
	}

	public String getSubmitterId() {
		return submitterId;
	}

	public String getSubmitterName() {
		return submitterName;
	}

	public String getSubmitterPhone() {
		return submitterPhone;
	}

	public FormDataDto getTaskFormInfo() {
		return taskFormInfo;
	}

	public MobileMyTaskOperRecDto getTaskOperationRec() {
		return taskOperationRec;
	}
}
