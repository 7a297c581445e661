/*
 * Shows an AMap map for picking, viewing or editing a location and returns the chosen point to the
 * caller. onCreate first reads the launch intent in initData: a JSON point payload, a read-only
 * status flag, or a single PointDto. initView then sets the title, visible controls and spinner
 * from the parsed status and customer id, and setViewAddress adds markers for the stored points
 * and fits the camera to them. While editing, each finished camera move records the centre or the
 * clicked marker's position, reverse-geocodes it into the current-address text, and may load the
 * customer's workplaces as deduplicated markers. The confirm button packs that address and a
 * GeoJSON-style [longitude, latitude] point into JSON and finishes with result code 200.
 */
package cn.mr.venus.amap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.mr.venus.R;
import cn.mr.venus.amap.dto.MobileWorkPlaceListDto;
import cn.mr.venus.dto.BaiduBean;
import cn.mr.venus.dto.PointDto;
import cn.mr.venus.dto.PointInfoBean;
import cn.mr.venus.dto.PointInfoDto;
import cn.mr.venus.geo.GeoJsonPoint;
import cn.mr.venus.geo.GeoPoint;
import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.UIUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址选择
 */
public class AMapFormActivity extends AMapFormCommonActivity {

    /**
     * Parsed from the context_value extra; when it is null, onCameraChangeFinish does nothing, so
     * only payload-driven screens track the map centre.
     */
    private PointInfoDto pointInfoDto;
    /**
     * Copied from pointInfoDto in initView: 1 hides the editing controls, while 0 and 2 show the
     * confirm button and the current-address row.
     */
    private int status;
    /**
     * Read from the customerId key of the context_value JSON. It stays empty when the key or the
     * payload is missing, which turns off workplace lookups and the second spinner entry.
     */
    private String customerId = "";
    /**
     * Holds the snippet of the last clicked marker, which handleCustomerAddress fills with a
     * workplace dataId; an empty or null snippet resets it to an empty string.
     */
    private String dataId = "";//点击地图上的点获取dataId

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inherited views and map fields used below are only touched after the superclass is
        // created. initData must run before initView because initView reads pointInfoDto and
        // customerId.
        super.onCreate(savedInstanceState);
        initData();
        initView();
        initListener();
        setViewAddress();
    }

    /**
     * Set from the lauchtask_point extra; when true, loadCustomerAddress recentres once on the
     * first stored point.
     */
    private boolean lauchtask_point;

    private void initData() {
        listTargetSelected = new ArrayList<>();
        mGeocodeSearch = new GeocodeSearch(this);
        // The same context_value string is parsed twice: into PointInfoDto here, and as a raw
        // JSONObject further down to get customerId.
        String contextValue = getIntent().getStringExtra("context_value");
        lauchtask_point = getIntent().getBooleanExtra("lauchtask_point", false);
        if (!StringUtils.isEmpty(contextValue)) {
            pointInfoDto = GsonUtils.getGson().fromJson(contextValue, PointInfoDto.class);
            tvAddressHint.setVisibility(View.VISIBLE);
        }
        PointDto pointInfo = (PointDto) getIntent().getSerializableExtra("operation");
        int intExtra = getIntent().getIntExtra("status", -1);
        // Without a payload, status 1 from the intent gives the same read-only layout that
        // initView applies to a payload with status 1.
        if (pointInfoDto == null && intExtra == 1) {
            initTitleBar("查看地址", true);
            llCurAddress.setVisibility(View.GONE);
            mBtnComfirm.setVisibility(View.GONE);
            rootSpinner.setVisibility(View.GONE);
            tvAddressHint.setVisibility(View.GONE);
        }

        // A lone PointDto is shown only when no payload exists. Any failure while reading it is
        // printed, and the screen continues without the marker.
        if (pointInfoDto == null && pointInfo != null) {
            try {
                tvAddressHint.setVisibility(View.GONE);
                double latitude = pointInfo.getLatitude();
                double longitude = pointInfo.getLongitude();
                String address = pointInfo.getAddress();
                LatLng latLng = new LatLng(latitude, longitude);
                insertSelectedCustomer(latLng,address);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (!StringUtils.isEmpty(contextValue)) {
                JSONObject jsonObject = new JSONObject(contextValue);
                // getString throws when the key is absent, so a payload without customerId leaves
                // it as the empty string.
                customerId = jsonObject.getString("customerId");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void initView() {
        if (pointInfoDto != null) {
            status = pointInfoDto.getStatus();
            if (status == 1) {
                initTitleBar("查看地址", true);
                llCurAddress.setVisibility(View.GONE);
                mBtnComfirm.setVisibility(View.GONE);
                rootSpinner.setVisibility(View.GONE);
                tvAddressHint.setVisibility(View.GONE);
            } else if (status == 0) {
                initTitleBar("添加地址", true);
                mBtnComfirm.setVisibility(View.VISIBLE);
                llCurAddress.setVisibility(View.VISIBLE);
            } else if (status == 2) {
                initTitleBar("修改地址", true);
                mBtnComfirm.setVisibility(View.VISIBLE);
                llCurAddress.setVisibility(View.VISIBLE);
            }
            //初始化提示文本
            if (null != pointInfoDto.getPointInfo()) {
                // Only the first stored point's address seeds the hint, so a non-null point list
                // is expected to hold at least one entry.
                tvAddressHint.setText(pointInfoDto.getPointInfo().get(0).getAddress());
            }
        }

        // images and types are parallel arrays: one entry without a customer, and two once
        // customerId is set, the second with the person icon.
        int[] images = {R.drawable.address};
        String[] types;
        if (StringUtils.isEmpty(customerId)) {
            types = new String[]{"地址"};
        } else {
            types = new String[]{"地址", "客户地点"};
            images = new int[]{R.drawable.address, R.drawable.person};
        }
        SpinnerImageAdapter adapter = new SpinnerImageAdapter(types, images, this);
        mSpinner.setAdapter(adapter);
        mBtnCancle.setVisibility(View.GONE);
        mIvTargetShow.setVisibility(View.GONE);
    }

    private void initListener() {
        mGeocodeSearch.setOnGeocodeSearchListener(this);

        mBtnComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is serialized as JSON with an address string and a baidu GeoJSON
                // point.
                Map<String, Object> result = new HashMap<>();
                GeoPoint point = new GeoPoint();
                GeoJsonPoint geoJsonPoint = new GeoJsonPoint();
                geoJsonPoint.setType("Point");
                double[] coordinates = new double[2];
                // If no centre has been recorded yet, coordinates remain [0.0, 0.0] while the
                // address still comes from the text view.
                if (currentLatLng != null) {
                    point.setAddress(tvCurAddress.getText().toString().trim());
                    // GeoJSON order puts longitude first: a centre at latitude 31.23, longitude
                    // 121.47 becomes [121.47, 31.23].
                    coordinates[0] = currentLatLng.longitude;
                    coordinates[1] = currentLatLng.latitude;
                }
                geoJsonPoint.setCoordinates(coordinates);
                point.setBaidu(geoJsonPoint);
                result.put("address", tvCurAddress.getText().toString().trim());
                result.put("baidu", geoJsonPoint);
                String resultJson = GsonUtils.getGson().toJson(result);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("context_result", resultJson);
                intent.putExtras(bundle);
                // The caller receives the JSON under the context_result key with result code 200.
                setResult(200, intent);
                finish();
            }
        });

    }

    private void setViewAddress() {
        try {
            // Stored points are drawn only for payloads whose type is Point. Any exception while
            // drawing is printed, and the screen still opens.
            if (pointInfoDto != null && "Point".equals(pointInfoDto.getType())) {
                if (1 == pointInfoDto.getStatus()) {
                    mBtnComfirm.setVisibility(View.GONE);
                }
                List<PointInfoBean> pointInfos = pointInfoDto.getPointInfo();
                insertSelectedCustomers(pointInfos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        super.onMapClick(latLng);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        super.onRegeocodeSearched(regeocodeResult, i);
        // 1000 is the AMap success code. On any other code, or if reading the address fails, the
        // current-address text is left unchanged.
        if (i == 1000) {
            try {
                String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                tvCurAddress.setVisibility(View.VISIBLE);
                tvCurAddress.setText(formatAddress);
            } catch (Exception e) {
            }
        }
    }

    private boolean isClicked = false;

    /**
     * Adds a draggable marker titled with the address, stores it as mLastAddressMarker and
     * recentres the camera on it.
     */
    protected void addMarker(LatLng latlng, String address, String latitude) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latlng);
        markerOptions.draggable(true);
        markerOptions.title(address);
        markerOptions.snippet("当前");
        markerOptions.visible(true);
        mLastAddressMarker = mAmap.addMarker(markerOptions);
        if ("" != latitude)
            mLastAddressMarker.showInfoWindow();
        mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Runs only when a payload exists and the screen is not read-only.
        if (pointInfoDto != null && pointInfoDto.getStatus() != 1) {
            // A marker click animates the camera and sets isClicked. That move therefore keeps the
            // marker position as currentLatLng instead of the camera target and skips reloading;
            // the flag is then cleared for the next move.
            if (!isClicked) {
                currentLatLng = cameraPosition.target;
                loadCustomerAddress();
            }
            isClicked = false;
            // Either way, the recorded point is reverse-geocoded with a radius of 1 and autonavi
            // coordinates; the answer arrives in onRegeocodeSearched.
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(currentLatLng.latitude, currentLatLng.longitude), 1f, "autonavi");
            mGeocodeSearch.getFromLocationAsyn(query);

            // When a cached device location exists, marker options with the my-location icon are
            // built at its coordinates.
            GeolocationCache location = UIUtils.getContext().getGeolocationCache();
            //当前位置图标选项
            if (location != null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                MarkerOptions options = new MarkerOptions();
                options.position(latLng);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my_location));
            }
        }
    }

    private void loadCustomerAddress() {
        // Asks the service for the customer's viewable workplaces, passing the request built by
        // getScreenLatLngRequest.
        if (!StringUtils.isEmpty(customerId)) {
            systemHttpService.listViewableWorkPlaceByCustomer(customerId, getScreenLatLngRequest());
        }
        if (pointInfoDto != null) {
            if (pointInfoDto.getPointInfo() != null) {
                if (lauchtask_point) {
                    // isLoc makes the recentring happen only once; later camera moves, including
                    // the one it triggers, skip this block.
                    if (isLoc) {
                    } else {
                        isLoc = true;
                        List<Double> coordinates = pointInfoDto.getPointInfo().get(0).getBaidu().getCoordinates();
                        if (coordinates != null && coordinates.size() > 0) {
                            // 坐标顺序为 [经度, 纬度]
                            LatLng latLng = new LatLng(coordinates.get(1), coordinates.get(0));
                            // Recentres on the first stored point, read as [longitude, latitude],
                            // so [121.47, 31.23] gives latitude 31.23.
                            mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                            final String address = pointInfoDto.getPointInfo().get(0).getAddress();

                            // The stored address is written one second later. The reverse-geocode
                            // result for the same move also writes tvCurAddress, so whichever
                            // arrives last is shown.
                            tvCurAddress.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tvCurAddress.setText(address);
                                }
                            }, 1000);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void handleCustomerAddress(List<MobileWorkPlaceListDto> workPlaces) {
        // Each workplace gets a new marker unless a marker on screen already carries its dataId
        // as the snippet.
        List<Marker> markers = mAmap.getMapScreenMarkers();
        // Markers are matched by snippet, so a workplace's dataId is also the key that
        // onMarkerClick later copies into dataId. A null marker list counts as no markers.
        for (int j = 0; j < workPlaces.size(); j++) {
            boolean exists = false;
            if (markers != null) {
                for (int i = 0; i < markers.size(); i++) {
                    if (workPlaces.get(j).getDataId().equals(markers.get(i).getSnippet())) {//遍历去掉重复的CustomerAddress
                        exists = true;
                        break;
                    }
                }
            }
            if (!exists) {
                MarkerOptions options = new MarkerOptions();
                PointDto pointDto = workPlaces.get(j).getAddress();
                LatLng latLng = new LatLng(pointDto.getLatitude(), pointDto.getLongitude());
                options.position(latLng);
                options.title(pointDto.getAddress());
                options.snippet(workPlaces.get(j).getDataId());
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_customer_marker)); //自定义图标
                mAmap.addMarker(options);
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Flags this move so onCameraChangeFinish keeps the marker position rather than the camera
        // target.
        isClicked = true;
        currentLatLng = marker.getPosition();
        mAmap.animateCamera(CameraUpdateFactory.changeLatLng(currentLatLng));
        if (StringUtils.isEmpty(marker.getSnippet())) {
            dataId = "";
        } else {
            dataId = marker.getSnippet();
        }
        // Returning true consumes the click, so the map does not apply its own marker-click
        // handling.
        return true;
    }

    //添加标记并设置地图中心点
    private void insertSelectedCustomer(LatLng latLng, String address) {
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.title(address);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_customer_marker));
        mAmap.addMarker(options);
        mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        // Registers a listener that toggles the clicked marker's info window; returning false
        // leaves the event to the map's own handling as well.
        mAmap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (!marker.isInfoWindowShown()) {
                    marker.showInfoWindow();
                } else {
                    marker.hideInfoWindow();
                }
                return false;
            }
        });
    }

    private void insertSelectedCustomers(List<PointInfoBean> pointInfos) {
        // Null entries are skipped. Each remaining point reads its coordinates as [longitude,
        // latitude] before a marker is added.
        for (int i = 0; i < pointInfos.size(); i++) {
            PointInfoBean pointDto = pointInfos.get(i);
            if (pointDto != null) {
                String address = pointDto.getAddress();
                BaiduBean baidu = pointDto.getBaidu();

                Double longitude = baidu.getCoordinates().get(0);
                Double latitude = baidu.getCoordinates().get(1);

                LatLng latLng = new LatLng(latitude, longitude);

                MarkerOptions options = new MarkerOptions();

                options.position(latLng);
                options.title(address);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_customer_marker));
                mAmap.addMarker(options);
            }
        }
        // After all markers are added, the camera is fitted to their bounding box.
        setZoom(pointInfos);
        // This is the same info-window toggle listener as in insertSelectedCustomer.
        mAmap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (!marker.isInfoWindowShown()) {
                    marker.showInfoWindow();
                } else {
                    marker.hideInfoWindow();
                }
                return false;
            }

        });
    }

    @Override
    protected void loadAllCustomerAddress(String keyName) {
        // The keyword search runs only when a customer is known; otherwise nothing is requested.
        if (!StringUtils.isEmpty(customerId)) {
            systemHttpService.listWorkPlaceByCustomer(customerId, keyName);
        }
    }

    /**
     * Guards the one-time recentre in loadCustomerAddress.
     */
    private boolean isLoc;
    /**
     * The point that the confirm button returns, set from the camera target or from a clicked
     * marker.
     */
    private LatLng currentLatLng;

    /**
     * 设置缩放级别，使所有点都在可视范围内
     */
    private void setZoom(List<PointInfoBean> pointDtos) {
        // x1 and x2 track the largest and smallest longitude, and y1 and y2 the largest and
        // smallest latitude, all seeded from the first point.
        if (pointDtos != null && pointDtos.size() > 0) {
            double x1 = pointDtos.get(0).getBaidu().getCoordinates().get(0);
            double x2 = pointDtos.get(0).getBaidu().getCoordinates().get(0);
            double y1 = pointDtos.get(0).getBaidu().getCoordinates().get(1);
            double y2 = pointDtos.get(0).getBaidu().getCoordinates().get(1);
            for (int i = 0; i < pointDtos.size(); i++) {
                double lon = pointDtos.get(i).getBaidu().getCoordinates().get(0);
                double lat = pointDtos.get(i).getBaidu().getCoordinates().get(1);
                if (lon > x1) {
                    x1 = lon;
                }
                if (lat > y1) {
                    y1 = lat;
                }
                if (lon < x2) {
                    x2 = lon;
                }
                if (lat < y2) {
                    y2 = lat;
                }
            }
            // For points (lon 120, lat 30) and (lon 121, lat 31), the corners are (31, 121) and
            // (30, 120).
            LatLng latLng;
            latLng = new LatLng(y1, x1);
            LatLng latLng1;
            latLng1 = new LatLng(y2, x2);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(latLng1);
            builder.include(latLng);
            // The bounds are fitted with 120 dp of padding converted to pixels; a null or empty
            // list leaves the camera as it was.
            mAmap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), UIUtils.dip2px(120.0)));
        }
    }
}
