/*
 * Asks the AMap client for one high-accuracy fix with address each time startLocationFromAmap
 * runs. A successful fix becomes a GeolocationCache, which is set on UIUtils.getContext() and
 * stored as JSON under the key "geoCache". One shared instance exists, and getInstance replaces
 * its extra listener, which then receives every callback, failed ones included. close stops and
 * destroys the client, and the next start builds a new one with the same options.
 */
package cn.mr.venus.geo;

import android.content.Context;

import cn.mr.venus.dao.StorageTableDao;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.UIUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.Date;

/**
 * 高德定位: takes one fix through the AMap location client each time it is started and keeps it
 * as the app's location cache (InitApplication's GeolocationCache and the user's stored
 * "geoCache"), which the timer service saves and uploads.
 */
public class GeolocationAmapObtain implements AMapLocationListener {

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static GeolocationAmapObtain instance;

    private Context mContext;
    private AMapLocationClient mLocationClient;
    private AMapLocationListener mListener;

    private GeolocationAmapObtain(Context context) {
        // Keeps the application context, so an Activity passed in is not held by the location
        // client.
        mContext = context.getApplicationContext();
    }

    /**
     * @param listener also told of each fix; may be null
     */
    public static synchronized GeolocationAmapObtain getInstance(Context context, AMapLocationListener listener) {
        if (instance == null) {
            instance = new GeolocationAmapObtain(context);
        }
        // Replaced on every call, so only the latest caller's listener is told; passing null
        // removes the previous one.
        instance.mListener = listener;
        return instance;
    }

    public void startLocationFromAmap() {
        // The client and its options are built on the first start, or the first start after close;
        // later starts reuse them.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(mContext);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setNeedAddress(true);
            // One-shot mode: each startLocation delivers a single fix to onLocationChanged rather
            // than a stream.
            option.setOnceLocation(true);
            mLocationClient.setLocationOption(option);
            mLocationClient.setLocationListener(this);
        }
        mLocationClient.startLocation();
    }

    public void close() {
        if (mLocationClient != null) {
            // Stop, then destroy, then drop the reference, so a later start creates a fresh client
            // instead of touching a destroyed one.
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Only a non-null location with error code 0 replaces the cache; a failed fix leaves the
        // previous cache and stored JSON as they were.
        if (location != null && location.getErrorCode() == 0) {
            GeolocationCache cache = new GeolocationCache();
            cache.setLatitude(location.getLatitude());
            cache.setLongitude(location.getLongitude());
            cache.setAccuracy(location.getAccuracy());
            cache.setAltitude(location.getAltitude());
            cache.setSpeed(location.getSpeed());
            cache.setProvider(location.getProvider());
            cache.setAddress(location.getAddress());
            // gpsTime is the fix's own timestamp and mobileTime is the phone clock at delivery,
            // both formatted with StringUtils.dateFormat.
            cache.setGpsTime(StringUtils.dateFormat.format(new Date(location.getTime())));
            cache.setMobileTime(StringUtils.dateFormat.format(new Date()));
            UIUtils.getContext().setGeolocationCache(cache);
            // The same cache object is serialized with the shared Gson and stored under key
            // "geoCache" with type "json".
            StorageTableDao.getInstance().insertBeforeDelete("geoCache", GsonUtils.getGson().toJson(cache), "json");
        }
        // Runs for failures and null locations too, so the listener must check the error code
        // itself.
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
    }
}
