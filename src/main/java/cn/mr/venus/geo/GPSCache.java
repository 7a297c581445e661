/*
 * One coordinate ready for upload, with position, phone and corrected times, a status and a
 * source. Only coordinateStatus can be read back.
 */
package cn.mr.venus.geo;

/**
 * 上传的一个坐标（uploadCoords.do 的 coords）
 */
public class GPSCache {

	/**
	 * Boxed Doubles, so an unset coordinate stays null instead of 0.0. coordinateStatus, by
	 * contrast, is a primitive that defaults to 0.
	 */
	private Double longitude;
	private Double latitude;
	/** 手机时间 */
	private String mobileDate;
	/** 校正后的时间 */
	private String correctedDate;
	/** 坐标状态 */
	private int coordinateStatus;
	/** 定位来源 */
	private String sourceType;

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setMobileDate(String mobileDate) {
		this.mobileDate = mobileDate;
	}

	public void setCorrectedDate(String correctedDate) {
		this.correctedDate = correctedDate;
	}

	public int getCoordinateStatus() {
		return coordinateStatus;
	}

	public void setCoordinateStatus(int coordinateStatus) {
		this.coordinateStatus = coordinateStatus;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
}
