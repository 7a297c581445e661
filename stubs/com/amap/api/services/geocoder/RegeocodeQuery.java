/*
 * Stand-in for AMap search's RegeocodeQuery (see GeocodeSearch for why): a point whose address is
 * wanted; the search radius and coordinate type mean nothing to Android's Geocoder.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
