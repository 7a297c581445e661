/*
 * One longitude/latitude pair, with address and time strings that this class exposes for reading
 * only.
 */
package cn.mr.venus.geo.track;

import java.io.Serializable;

/**
 * 轨迹或位置上的一个坐标
 */
public class CoordPoint implements Serializable {

	/**
	 * A plain double, so an unset coordinate reads as 0.0 rather than null.
	 */
	private double longitude;

	private double latitude;

	private String address;

	/** 定位时间 */
	private String time;

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getAddress() {
		return address;
	}

	public String getTime() {
		return time;
	}
}
