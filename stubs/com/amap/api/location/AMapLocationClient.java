/*
 * Stand-in for AMap's AMapLocationClient (see AMapLocation for why): asks Android's
 * LocationManager (GPS and network, those enabled) for positions and hands each to the listener
 * as an AMapLocation, on the main thread; a run can feed positions through Robolectric's
 * ShadowLocationManager.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike AMap's client, whose error codes cover many more failures, this one reports only the two
 * below, and it reports them at once inside startLocation on the caller's thread; positions arrive
 * later through the main looper, and with onceLocation the updates stop before the first position
 * is handed over.
 */
public class AMapLocationClient {

    /** Error codes of the failures this stand-in knows. */
    private static final int ERROR_NO_PERMISSION = 12;
    private static final int ERROR_NO_PROVIDER = 13;

    private final Context context;
    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.onceLocation) {
                stopLocation();
            }
            AMapLocation aMapLocation = new AMapLocation(location);
            if (option.needAddress) {
                findAddress(aMapLocation);
            }
            deliver(aMapLocation);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void startLocation() {
        stopLocation();
        List<String> providers = new ArrayList<>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            fail(ERROR_NO_PROVIDER, "定位服务没有开启");
            return;
        }
        try {
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, option.interval, 0, platformListener,
                        Looper.getMainLooper());
            }
            started = true;
        } catch (SecurityException e) {
            locationManager.removeUpdates(platformListener);
            fail(ERROR_NO_PERMISSION, "缺少定位权限");
        }
    }

    public void stopLocation() {
        if (started) {
            locationManager.removeUpdates(platformListener);
            started = false;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void findAddress(AMapLocation location) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                location.setAddress(found.get(0));
            }
        } catch (IOException | IllegalArgumentException e) {
            // No address then; the position still counts.
        }
    }

    private void fail(int errorCode, String errorInfo) {
        AMapLocation location = new AMapLocation("");
        location.setError(errorCode, errorInfo);
        deliver(location);
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
