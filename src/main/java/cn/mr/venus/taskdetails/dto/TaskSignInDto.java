/*
 * Mutable row of a task waiting for automatic sign-in: task id, coordinates and submit date.
 */
package cn.mr.venus.taskdetails.dto;

/**
 * 待自动签到的任务（t_taskSignin 表的一行）
 */
public class TaskSignInDto {

	private String dataId;
	/**
	 * Longitude and latitude are kept as strings, so users must parse them to numbers.
	 */
	private String longitude;
	private String latitude;
	private String submitDate;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(String submitDate) {
		this.submitDate = submitDate;
	}
}
