/*
 * Stand-in for AMap search's RegeocodeAddress (see GeocodeSearch for why): an address as Android's
 * Geocoder gave it.
 */
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeAddress {

    private final String formatAddress;
    private final String province;
    private final String city;

    RegeocodeAddress(Address address) {
        formatAddress = address.getAddressLine(0);
        province = address.getAdminArea();
        city = address.getLocality();
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
