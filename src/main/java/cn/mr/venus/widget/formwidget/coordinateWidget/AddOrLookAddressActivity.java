/*
 * Activity that lets the user either pick an address on an AMap map or view a saved one. initView
 * reads the mode, address hint, saved point and task suffix from the Intent, sets up the views for
 * that mode and calls setData. In add mode, location updates place a marker and move the camera,
 * and each finished camera move stores the target and starts an async reverse-geocode whose result
 * fills the address text, province and city. The confirm button packs the last target and address
 * into a GeoPoint and returns it with province, city and suffix through setResult.
 */
package cn.mr.venus.widget.formwidget.coordinateWidget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.mr.venus.R;
import cn.mr.venus.amap.AMapFormCommonActivity;
import cn.mr.venus.amap.SpinnerImageAdapter;
import cn.mr.venus.geo.GeoJsonPoint;
import cn.mr.venus.geo.GeoPoint;
import cn.mr.venus.utils.StringUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 添加或者查看地址界面
 */
public class AddOrLookAddressActivity extends AMapFormCommonActivity {

    /**
     * Map target from the last finished camera move in add mode; stays null until one arrives.
     */
    private LatLng currentLatLng;
    /**
     * Filled only by a successful reverse-geocode and returned unchanged on confirm, so they can
     * be null.
     */
    private String province, city;
    private GeoPoint geoPoint;
    private String com_2;//任务后缀

    /**
     * ADD_ADDRESS_MODE or LOOK_ADDRESS_MODE from the Intent; it selects both the layout and which
     * callbacks act.
     */
    private int mode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs first and calls setData, which can start locating in add mode before
        // initListener creates mGeocodeSearch.
        initView();
        initListener();
    }


    /**
     * 点击完成时的监听
     */
    private void initListener() {
        mGeocodeSearch = new GeocodeSearch(this);
        mGeocodeSearch.setOnGeocodeSearchListener(this);
        mBtnComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeoPoint mGeoPoint = new GeoPoint();
                GeoJsonPoint mGeo = new GeoJsonPoint();
                mGeo.setType("Point");
                // GeoJSON order, longitude then latitude; with no camera target yet both stay 0.0
                // and no address is set.
                double[] c = new double[2];
                if (currentLatLng != null) {
                    mGeoPoint.setAddress(tvCurAddress.getText().toString().trim());
                    c[0] = currentLatLng.longitude;
                    c[1] = currentLatLng.latitude;
                }
                mGeo.setCoordinates(c);
                // The point is always stored through setBaidu, and the view mode reads it back
                // through getBaidu.
                mGeoPoint.setBaidu(mGeo);
                Intent intent = new Intent();
                // Returned under the keys mGeoPoint, province, city and com, which the caller must
                // read with the same names.
                intent.putExtra("mGeoPoint", mGeoPoint);
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                intent.putExtra("com", com_2);//任务后缀
                AddOrLookAddressActivity.this.setResult(RESULT_OK, intent);
                AddOrLookAddressActivity.this.finish();
            }
        });

    }


    /**
     * 初始化界面
     */
    private void initView() {
        //有地址提示则显示，否则隐藏
        String addressText = getIntent().getStringExtra("addressText");
        boolean emptyAddressText = StringUtils.isEmpty(addressText);
        if (!emptyAddressText) {
            tvAddressHint.setVisibility(View.VISIBLE);
            tvAddressHint.setText(addressText);
        } else {
            tvAddressHint.setVisibility(View.GONE);
        }

        // A missing extra falls back to add mode.
        mode = getIntent().getIntExtra(CoordinateWidget.COORDINATE_VALUE,CoordinateWidget.ADD_ADDRESS_MODE);
        //判断是添加地址界面还是查看地址界面
        if (mode == CoordinateWidget.ADD_ADDRESS_MODE) {
            initTitleBar("添加地址", true);
            rootSpinner.setVisibility(View.VISIBLE);
            mBtnComfirm.setVisibility(View.VISIBLE);
            llCurAddress.setVisibility(View.VISIBLE);
        } else {
            initTitleBar("查看地址", true);
            rootSpinner.setVisibility(View.GONE);
            geoPoint = (GeoPoint) getIntent().getSerializableExtra("geoPoint");
            mBtnComfirm.setVisibility(View.GONE);
            llCurAddress.setVisibility(View.GONE);
            // Hides the hint even when the Intent supplied one, overriding the earlier check.
            tvAddressHint.setVisibility(View.GONE);
        }
        com_2 = getIntent().getStringExtra("com");
        int[] imageid = new int[]{R.drawable.address};
        String[] name = new String[]{"地址"};
        SpinnerImageAdapter spinnerImageAdapter = new SpinnerImageAdapter(name, imageid, this);
        mSpinner.setAdapter(spinnerImageAdapter);
        mBtnCancle.setVisibility(View.GONE);

        mIvTargetShow.setVisibility(View.GONE);


        //设置数据
        setData();
    }

    /**
     * 设置数据
     */
    private void setData() {
        //查看地址
        if (mode == CoordinateWidget.LOOK_ADDRESS_MODE) {
            if (geoPoint != null) {
                double[] coordinates = geoPoint.getBaidu().getCoordinates();
                // Swaps the stored GeoJSON order back into LatLng's latitude, longitude order:
                // [116.4, 39.9] becomes LatLng(39.9, 116.4).
                LatLng latLng = new LatLng(coordinates[1], coordinates[0]);
                MarkerOptions markOptions = new MarkerOptions();
                markOptions.position(latLng);
                markOptions.title(geoPoint.getAddress());
                markOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_customer_marker));
                Marker marker = mAmap.addMarker(markOptions);
                mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                // The info window shows the saved address set as the marker title.
                marker.showInfoWindow();
            }
        } else if (mode == CoordinateWidget.ADD_ADDRESS_MODE) {
            //添加地址，定位到定位点
            initLoc();
        }
    }


    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        super.onRegeocodeSearched(result, rCode);
        // Only the result code 1000 updates the fields; other codes leave the previous address,
        // province and city in place.
        if (rCode == 1000) {
            try {
                String string = result.getRegeocodeAddress().getFormatAddress();
                province = result.getRegeocodeAddress().getProvince();
                city = result.getRegeocodeAddress().getCity();
                tvCurAddress.setVisibility(View.VISIBLE);
                tvCurAddress.setText(string);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Only add mode tracks the target; in view mode the camera can move freely without
        // geocoding.
        if (mode == CoordinateWidget.ADD_ADDRESS_MODE) {
            currentLatLng = cameraPosition.target;
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(currentLatLng.latitude,
                    currentLatLng.longitude), 1.0f, GeocodeSearch.AMAP);
            mGeocodeSearch.getFromLocationAsyn(query);
        }
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Error code 0 is the only case accepted; failed fixes are ignored and no marker is
            // added.
            if (amapLocation.getErrorCode() == 0) {
                String address = amapLocation.getAddress();
                insertCurLocation(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), address);
            }
        }
    }

    /**
     * 插入当前位置
     *
     * @param latLng
     * @param address
     */
    private void insertCurLocation(LatLng latLng, String address) {
        MarkerOptions markOptions = new MarkerOptions();
        markOptions.position(latLng);
        markOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my_location));
        mAmap.addMarker(markOptions);
        tvCurAddress.setText(address);
        // Centres the map on the fix, so the marker marks where the user is rather than the picked
        // point.
        mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
    }

}
