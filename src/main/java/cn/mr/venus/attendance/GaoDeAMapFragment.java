/*
 * Map fragment on the AMap SDK that shows the user's position and resolves it to an address.
 * onActivityCreated configures the map and registers this fragment as its location source and as
 * listener of a GeocodeSearch; when the map activates the source, initLoc starts a one-shot
 * high-accuracy location client. A successful fix is forwarded to the map's listener, the camera
 * moves there at zoom 16, and a reverse-geocode request is sent whose formatted address is stored
 * on InitApplication through setCurAddress. deactivate and onDestroy stop the client.
 */
package cn.mr.venus.attendance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mr.venus.InitApplication;
import cn.mr.venus.R;
import cn.mr.venus.utils.ToastUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.orhanobut.logger.Logger;

public class GaoDeAMapFragment extends SupportMapFragment implements LocationSource,
        GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Created lazily in initLoc and set back to null by deactivate, so a later activate builds a
     * fresh client.
     */
    public AMapLocationClient aMapLocationClient;
    /**
     * Listener the map supplies through activate; it is null after deactivate, which makes
     * MyLocationListenner ignore further fixes.
     */
    public OnLocationChangedListener mListener;
    private GeocodeSearch geocoderSearch;
    public AMap mAmap;
    protected Context mContext;
    /**
     * One listener instance is kept so stopConstantLocate unregisters the same object that initLoc
     * registered.
     */
    public MyLocationListenner locationListensr = new MyLocationListenner();
    private AMapLocationClientOption mLocationOption;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initMapView();
        // Must be ready before the first successful fix, since the location listener sends its
        // reverse-geocode request through it.
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    private void initMapView() {
        // The map is fetched only once; later calls reuse the stored instance.
        if (mAmap == null) {
            mAmap = this.getMap();
        }
        // 设置自定义定位蓝点
        MyLocationStyle myLocStyle = new MyLocationStyle();
        // 设置精度圆圈边框的颜色
        myLocStyle.strokeColor(Color.argb(0, 0, 0, 0));
        // 设置精度圆圈的填充颜色
        myLocStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        // 设置精度圆圈的边框的宽度
        myLocStyle.strokeWidth(0);
        // With a transparent stroke and fill and zero stroke width, only this icon marks the
        // position.
        myLocStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my_location));

        UiSettings mUiSettings = mAmap.getUiSettings();
        mUiSettings.setMyLocationButtonEnabled(false); // 是否显示定位按钮
        mUiSettings.setZoomControlsEnabled(true); // 显示地图人机交互按钮，如放大缩小
        mUiSettings.setMyLocationButtonEnabled(false); // 不显示定位的小按钮
        mAmap.setMyLocationStyle(myLocStyle);// 设置蓝点样式
        // Registering this fragment as location source makes the map call activate and deactivate,
        // which create and release the location client.
        mAmap.setLocationSource(this);// 设置定位监听
        mAmap.setMyLocationEnabled(true); // 显示定位图层
        mAmap.setMyLocationType(1); // 设置定位的类型为定位模式
    }

    /**
     * Options are set only when the client is first created; with once-location enabled each
     * startLocation call yields a single fix, so a new fix needs another startLocation.
     */
    private void initLoc() {
        if (aMapLocationClient == null) {
            aMapLocationClient = new AMapLocationClient(this.getActivity());
            aMapLocationClient.setLocationListener(locationListensr);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 返回地址信息
            mLocationOption.setNeedAddress(true);
            // 只定位一次
            mLocationOption.setOnceLocation(true);
            // 主动刷新WiFi扫描
            mLocationOption.setWifiActiveScan(true);
            // 不允许模拟位置
            mLocationOption.setMockEnable(false);
            // 设置定位参数
            aMapLocationClient.setLocationOption(mLocationOption);
        }
        // 开始定位
        aMapLocationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopConstantLocate();
    }

    /**
     * Unregisters the listener and stops locating but keeps the client and its field; deactivate
     * is the path that destroys the client and nulls it.
     */
    public void stopConstantLocate() {
        // 定位可能已被 deactivate 释放
        if (aMapLocationClient == null) {
            return;
        }
        aMapLocationClient.unRegisterLocationListener(locationListensr);
        aMapLocationClient.stopLocation();
    }

    // 激活定位
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // 启动定位

        this.initLoc();
    }

    // 停止定位
    @Override
    public void deactivate() {
        // Clearing the listener first makes any fix still in flight be ignored by
        // MyLocationListenner.
        mListener = null;
        if (aMapLocationClient != null) {
            aMapLocationClient.stopLocation();
            aMapLocationClient.onDestroy();
        }
        aMapLocationClient = null;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int reCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int reCode) {
        Logger.e("onRegeocodeSearched === reCode = " + reCode);
        // Only result code 1000 is handled; other codes, and any exception while reading the
        // address, leave the stored current address unchanged.
        if (reCode == 1000) {

            try {

                String addressName = result.getRegeocodeAddress().getFormatAddress();

                // 保存当前地址
                if (getActivity() != null) {

                    ((InitApplication) getActivity().getApplicationContext())
                            .setCurAddress(addressName);
                }
            } catch (Exception e) {

            }

        }

    }

    /**
     * Fixes are ignored while mListener is null; error code 0 counts as success, and any other
     * code is logged and toasted.
     */
    public class MyLocationListenner implements AMapLocationListener {
        
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // 显示系统小蓝点
            if (mListener != null && aMapLocation != null) {

                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    // 定位成功回调信息，设置相关消息
                    mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点

                    LatLng curLatLong = new LatLng(aMapLocation.getLatitude(),
                            aMapLocation.getLongitude());

                    // 移动视角
                    mAmap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLong, 16));

                    LatLonPoint lp = new LatLonPoint(aMapLocation.getLatitude(),
                            aMapLocation.getLongitude());
                    RegeocodeQuery requ = new RegeocodeQuery(lp, (float) 1.0, "autonavi");
                    // Asynchronous; the result comes back in onRegeocodeSearched on this fragment.
                    geocoderSearch.getFromLocationAsyn(requ);
                } else {
                    Log.e("AmapErr", "定位失败" + "," + aMapLocation.getErrorCode() + ": "
                            + aMapLocation.getErrorInfo());
                    ToastUtils.showStr("定位失败,请重新定位");
                }
            }
        }
    }
}
