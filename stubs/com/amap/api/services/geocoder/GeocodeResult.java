/*
 * Stand-in for AMap search's GeocodeResult (see GeocodeSearch for why): the places found for an
 * address. The app never searches by address, so the stand-in never answers with one; listeners
 * still take the type.
 */
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {

    private List<GeocodeAddress> geocodeAddressList;

    public List<GeocodeAddress> getGeocodeAddressList() {
        return geocodeAddressList;
    }
}
