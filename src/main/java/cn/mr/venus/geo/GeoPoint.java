/*
 * Pairs an address string with two GeoJsonPoint positions, kept under baidu and gps; each stays
 * null until its setter is called.
 */
package cn.mr.venus.geo;

import java.io.Serializable;

/**
 * 带地址的位置，按坐标系各存一个点。与 amap.dto.GeoPolygon 同形，但 baidu/gps 是点而不是区域
 */
public class GeoPoint implements Serializable {

	private String address;

	private GeoJsonPoint baidu;

	private GeoJsonPoint gps;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public GeoJsonPoint getBaidu() {
		return baidu;
	}

	public void setBaidu(GeoJsonPoint baidu) {
		this.baidu = baidu;
	}

	public void setGps(GeoJsonPoint gps) {
		this.gps = gps;
	}
}
