/*
 * Stand-in for AMap's AMapLocation (com.amap.api.location: GPS plus the vendor's service; the
 * served 6.5.1 calls the vendor's servers). A position Android's LocationManager gave, with the
 * address Android's Geocoder finds for it, or an error code.
 */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo = "success";
    private String address;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNum;

    public AMapLocation(String provider) {
        super(provider);
    }

    AMapLocation(Location location) {
        super(location);
    }

    void setError(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    void setAddress(Address found) {
        address = found.getAddressLine(0);
        province = found.getAdminArea();
        city = found.getLocality();
        district = found.getSubLocality();
        street = found.getThoroughfare();
        streetNum = found.getSubThoroughfare();
    }

    /** 0 for a position; anything else says why there is none (see getErrorInfo). */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }
}
