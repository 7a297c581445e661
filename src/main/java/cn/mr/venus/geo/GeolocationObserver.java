/*
 * Callback type that receives a GeolocationCache location through updateLocation.
 */
package cn.mr.venus.geo;

public interface GeolocationObserver {
	public abstract void updateLocation(GeolocationCache location);
}
