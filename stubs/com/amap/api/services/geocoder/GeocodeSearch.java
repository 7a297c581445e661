/*
 * Stand-in for AMap search's GeocodeSearch (com.amap.api.services): geocoding is the vendor's
 * server, so this plain stand-in asks Android's Geocoder and answers through the listener on the
 * main thread, code 1000 for an answer as the vendor does, another code when none is found.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {

    /** Coordinates in the vendor's system, the one the app uses. */
    public static final String AMAP = "autonavi";

    static final int CODE_SUCCESS = 1000;
    static final int CODE_NOT_FOUND = 1800;

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Finds the address of the query's point. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        RegeocodeAddress address = null;
        try {
            List<Address> found = Geocoder.isPresent() ? new Geocoder(context).getFromLocation(
                    query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1) : null;
            if (found != null && !found.isEmpty()) {
                address = new RegeocodeAddress(found.get(0));
            }
        } catch (IOException | IllegalArgumentException e) {
            // Answered below as not found.
        }
        final RegeocodeResult result = address == null ? null : new RegeocodeResult(query, address);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, result == null ? CODE_NOT_FOUND : CODE_SUCCESS);
                }
            }
        });
    }
}
