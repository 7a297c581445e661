/*
 * Stand-in for AMap search's PoiSearch (com.amap.api.services): place search is the vendor's
 * server, so this plain stand-in asks Android's Geocoder for places of that name (those inside
 * the bound when one is set) and answers through the listener on the main thread: code 1000 with
 * the page of places found, another code with none when the Geocoder cannot answer.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_FAILED = 1800;

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** A keyword, and which page of answers (from 1) of what size. */
    public static class Query {
        private final String query;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String query, String ctgr, String city) {
            this.query = query;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    /** A circle of radius metres around a point. */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        if (!Geocoder.isPresent()) {
            answer(null);
            return;
        }
        final Geocoder geocoder = new Geocoder(context);
        final int max = query.pageSize * query.pageNum;
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(query.query, max, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    answer(found);
                }

                @Override
                public void onError(String errorMessage) {
                    answer(null);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    answer(geocoder.getFromLocationName(query.query, max));
                } catch (IOException | IllegalArgumentException e) {
                    answer(null);
                }
            }
        }).start();
    }

    /** Hands the query's page of the places found (null: the Geocoder failed) to the listener. */
    private void answer(List<Address> found) {
        final ArrayList<PoiItem> pois = new ArrayList<>();
        if (found != null) {
            float[] distance = new float[1];
            for (Address address : found) {
                if (bound != null) {
                    Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(),
                            address.getLatitude(), address.getLongitude(), distance);
                    if (distance[0] > bound.radiusInMeters) {
                        continue;
                    }
                }
                pois.add(new PoiItem(address.getFeatureName(), address.getAddressLine(0),
                        new LatLonPoint(address.getLatitude(), address.getLongitude())));
            }
            pois.subList(0, Math.min(pois.size(), (query.pageNum - 1) * query.pageSize)).clear();
        }
        final int rCode = found == null ? CODE_FAILED : CODE_SUCCESS;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(pois), rCode);
                }
            }
        });
    }
}
