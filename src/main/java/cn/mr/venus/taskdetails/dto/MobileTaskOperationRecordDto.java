/*
 * Carries one gather record of a task: who gathered it, when, from which client, the operation
 * type and its text, completion status, whether it ran over time, an out-of-range reason code, the
 * dispatch target, a sign type and a location. It is a Serializable bean; callers fill it through
 * setters. Most status fields are ints that read 0 when never set, while the over-time flag is a
 * Boolean that reads null, so an unset flag can be told apart from false. Dates are kept as
 * strings.
 */
package cn.mr.venus.taskdetails.dto;

import cn.mr.venus.dto.PointDto;

import java.io.Serializable;

/**
 * 任务采集记录
 * 
 * 
 */
public class MobileTaskOperationRecordDto implements Serializable {

	/** 外键请求ID */
	private String dataId;
	/** 任务ID */
	private String taskId;
	/** 描述 */
	private String describtion;
	/** 操作类型 */
	private int operationType;
	/** 客户端id */
	private String clientId;
	/** 采集人姓名 */
	private String gathererName;
	/** 采集日期 */
	private String gatherDate;

	/** 是否超时 */
	private Boolean isOverTime;

	/** 任务完成类型 */
	private int finishStatus;
	/** 采集人电话 */
	private String gathererPhone;

	/** 采集人id */
	private String gathererId;

	/** 超出范围原因编码**/
	private int outOfRange;

	/** 派遣目标姓名**/
	private String targetUserName;

	/** 任务判定类型**/
	private int taskSignType;

	/** 操作行为描述**/
	private String operationBehavior;
	/**
	 * Location of the record, the same PointDto type that MobileTaskListDto uses for a task
	 * address.
	 */
	private PointDto address;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * The accessors keep the spelling describtion, so anything that maps by property name must use
	 * that spelling.
	 */
	public String getDescribtion() {
		return describtion;
	}

	public void setDescribtion(String describtion) {
		this.describtion = describtion;
	}

	public int getOperationType() {
		return operationType;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * Reads 0 if never set.
	 */
	public int getFinishStatus() {
		return finishStatus;
	}

	public void setFinishStatus(int finishStatus) {
		this.finishStatus = finishStatus;
	}

	/**
	 * Named getOverTime/setOverTime, so bean tools see the property as overTime; the value may be
	 * null, meaning not set.
	 */
	public Boolean getOverTime() {
		return isOverTime;
	}

	public void setOverTime(Boolean isOverTime) {
		this.isOverTime = isOverTime;
	}

	public String getGathererId() {
		return gathererId;
	}

	public void setGathererId(String gathererId) {
		this.gathererId = gathererId;
	}

	public String getGathererName() {
		return gathererName;
	}

	public void setGathererName(String gathererName) {
		this.gathererName = gathererName;
	}

	public String getGatherDate() {
		return gatherDate;
	}

	public void setGatherDate(String gatherDate) {
		this.gatherDate = gatherDate;
	}

	/**
	 * A reason code, not a yes/no flag; 0 when never set.
	 */
	public int getOutOfRange() {
		return outOfRange;
	}

	public void setOutOfRange(int outOfRange) {
		this.outOfRange = outOfRange;
	}

	public String getTargetUserName(){
		return targetUserName;
	}

	public void setTargetUserName(String targetUserName){
		this.targetUserName = targetUserName;
	}

	/**
	 * Like the other int codes here, 0 when never set.
	 */
	public int getTaskSignType(){
		return taskSignType;
	}

	public void setTaskSignType(int taskSignType){
		this.taskSignType = taskSignType;
	}

	public String getOperationBehavior(){
		return operationBehavior;
	}

	public void setOperationBehavior(String operationBehavior){
		this.operationBehavior = operationBehavior;
	}

	public PointDto getAddress() {
		return address;
	}
	public void setAddress(PointDto address) {
		this.address = address;
	}

	public String getGathererPhone() {
		return gathererPhone;
	}

	public void setGathererPhone(String gathererPhone) {
		this.gathererPhone = gathererPhone;
	}
}
