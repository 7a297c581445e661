/*
 * Mutable record of one location fix, plus business fields (flags, id, radius), a corrected time,
 * a coordinate type and an upload status, with a getter and setter for each field.
 * GeolocationAmapObtain fills position, accuracy, altitude, speed, provider, address and both
 * times, and leaves the others at their defaults: zero for the numbers and null for the rest.
 */
package cn.mr.venus.geo;

import java.util.List;

/**
 * 一次定位结果：geoloc.db 中 t_geolocation 表的一行，也是应用当前位置的缓存
 */
public class GeolocationCache {

	/**
	 * Row id; a long field, so it reads 0 until setId is called.
	 */
	private long id;
	/** 精度（米） */
	private float accuracy;
	/** 海拔 */
	private double altitude;
	/** 业务标识 */
	private List buzFlags;
	/** 业务id，如巡检任务id */
	private String buzId;
	/** 业务半径 */
	private float buzRadius;
	/** 校正后的时间（服务器时间） */
	private String correctedTime;
	/** 定位时间 */
	private String gpsTime;
	/** 纬度，未定位时为 null */
	private Double latitude;
	/** 经度，未定位时为 null */
	private Double longitude;
	/** 手机时间 */
	private String mobileTime;
	/** 定位提供者 */
	private String provider;
	/** 定位来源 */
	private String source;
	/** 速度，可能为 null */
	private Float speed;
	/**
	 * Address text of the fix, copied from the provider's result by GeolocationAmapObtain.
	 */
	private String address;
	/** 1 已上传 */
	private int status;
	/** 坐标类型 */
	private int coordinateType;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	/**
	 * A raw List: elements come back as Object, and the compiler checks no element type.
	 */
	public List getBuzFlags() {
		return buzFlags;
	}

	public void setBuzFlags(List buzFlags) {
		this.buzFlags = buzFlags;
	}

	public String getBuzId() {
		return buzId;
	}

	public void setBuzId(String buzId) {
		this.buzId = buzId;
	}

	public float getBuzRadius() {
		return buzRadius;
	}

	public void setBuzRadius(float buzRadius) {
		this.buzRadius = buzRadius;
	}

	public String getCorrectedTime() {
		return correctedTime;
	}

	public void setCorrectedTime(String correctedTime) {
		this.correctedTime = correctedTime;
	}

	public String getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(String gpsTime) {
		this.gpsTime = gpsTime;
	}

	/**
	 * Returns the boxed value; unboxing it into a double throws NullPointerException while no fix
	 * has been set.
	 */
	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getMobileTime() {
		return mobileTime;
	}

	public void setMobileTime(String mobileTime) {
		this.mobileTime = mobileTime;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Boxed like latitude: unboxing a null speed into a float throws NullPointerException.
	 */
	public Float getSpeed() {
		return speed;
	}

	public void setSpeed(Float speed) {
		this.speed = speed;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * An int field, so a new record reads 0 here, which is not the uploaded value 1.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCoordinateType() {
		return coordinateType;
	}

	public void setCoordinateType(int coordinateType) {
		this.coordinateType = coordinateType;
	}
}
