/*
 * Holds one GeoJSON point as a type string and a coordinates array.
 */
package cn.mr.venus.geo;

import java.io.Serializable;

/**
 * GeoJSON 点：type 为 "Point"，coordinates 为 [经度, 纬度]
 */
public class GeoJsonPoint implements Serializable {

	private String type;

	private double[] coordinates;

	public void setType(String type) {
		this.type = type;
	}

	public double[] getCoordinates() {
		// Returns the stored array itself, so changes made through it show in this point.
		return coordinates;
	}

	public void setCoordinates(double[] coordinates) {
		this.coordinates = coordinates;
	}
}
