/*
 * Stand-in for AMap's AMapLocationListener (see AMapLocation for why): hears each position or
 * failure of an AMapLocationClient.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
