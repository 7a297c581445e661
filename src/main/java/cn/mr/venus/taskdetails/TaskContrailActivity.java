/*
 * Shows a task's location and each candidate's movement tracks on an AMap map. onCreate reads the
 * intent extras, builds the views and the map, then asks TaskDetailService for the tracks. The
 * reply comes back through mHandler as a LIST_TASK_TRACKS message, which fills the horizontal
 * candidate strip, puts a labelled marker at each candidate's latest coordinate and calls
 * drawContrail to draw their polylines. The same index into ImageUtils.getColorArray() colours a
 * candidate's marker, strip icon and lines, so they match. The location button starts a one-shot
 * AMap fix, which MyLocationListenner hands to the listener the map registered through activate.
 */
package cn.mr.venus.taskdetails;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mr.venus.R;
import cn.mr.venus.geo.track.CoordPoint;
import cn.mr.venus.dto.PointDto;
import cn.mr.venus.taskdetails.dto.MobileTaskTrackDto;
import cn.mr.venus.geo.track.PersonTrackDto;
import cn.mr.venus.taskdetails.dto.PositionInfoDto;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ImageUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskContrailActivity extends Activity implements LocationSource {
    /**
     * Registered on the location client in initLoc and unregistered in stopConstantLocate, so the
     * same instance must be kept for the unregister to match.
     */
    public MyLocationListenner locationListensr = new MyLocationListenner();
    /**
     * Set by the map in activate and cleared in deactivate; MyLocationListenner only forwards
     * fixes while it is non-null.
     */
    public LocationSource.OnLocationChangedListener mListener;
    private MapView mMapView;
    private ImageButton mBtnCurLoc, mBtnZoomDown, mBtnZoomUp;//定位按钮，放大，缩小
    private ImageView mIvBack;
    private LinearLayout mLlMapSettings;
    private RecyclerView mRvCandidate;

    private AMap mAmap;
    /**
     * Created lazily on the first press of the location button and stays null until then, which is
     * why the stop and destroy paths check it.
     */
    private AMapLocationClient aMapLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Colour entries indexed by the candidate's position in the track list.
     */
    private int[] arrayColor;
    /**
     * Keyed by candidate id and parsed from the "task_is_signin" JSON extra; drawContrail reads it
     * to decide whether the end of a candidate's track gets a sign-in marker.
     */
    private Map<String, Boolean> signInMap;

    /**
     * 获取数据
     */
    private String taskId;
    /**
     * Task location from the "task_point" extra; it may be null, and onCreate then skips centring
     * the map and drawing the range circle.
     */
    private PointDto point;

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs on the UI thread where the map and RecyclerView may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TaskDetailService.LIST_TASK_TRACKS://获取列表
                    // msg.obj is expected to carry the track list that TaskDetailService posts.
                    List<MobileTaskTrackDto> mList = (List<MobileTaskTrackDto>) msg.obj;
                    // Any exception while building markers or lines is printed and swallowed, so
                    // whatever was drawn before it stays on the map.
                    try {
                        TaskContrailAdapter mAdapter = new TaskContrailAdapter(TaskContrailActivity.this);
                        mAdapter.setmList(mList);
                        mRvCandidate.setAdapter(mAdapter);

                        for (int i = 0; i < mList.size(); i++) {
                            MobileTaskTrackDto dto = mList.get(i);
                            double latitude = dto.getLatestCoordinate().getLatitude();
                            double longitude = dto.getLatestCoordinate().getLongitude();
                            String candidateName = dto.getCandidateName();

                            // A zero in either coordinate is taken as "no position", so that
                            // candidate gets no marker.
                            if (latitude != 0 && longitude != 0) {
                                LatLng latLng = new LatLng(latitude, longitude);
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.anchor(0.5f, 0.5f);
                                markerOptions.position(latLng);

                                // Names longer than two characters are cut to their last two, e.g.
                                // "ABCDE" becomes "DE"; shorter or empty names are passed on
                                // unchanged. Both branches draw the same bitmap, with smaller size
                                // arguments than the strip icons in the adapter.
                                if (!StringUtils.isEmpty(candidateName) && candidateName.length() > 2) {
                                    candidateName = candidateName.substring(candidateName.length() - 2, candidateName.length());
                                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.getSingleColorBitmap(arrayColor[i], candidateName, 30, 30, 15)));
                                } else {
                                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.getSingleColorBitmap(arrayColor[i], candidateName, 30, 30, 15)));
                                }
                                mAmap.addMarker(markerOptions);
                            }
                        }
                        // Runs once per response, after all latest-position markers are added.
                        drawContrail(mList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_task_contrail);

        // Order matters: initData fills arrayColor and signInMap, initView finds mMapView before
        // initMapView reads its map, and getContrailInfo comes last because its reply uses
        // mRvCandidate and mAmap.
        initData();
        initView();
        initMapView();
        // MapView needs its lifecycle forwarded; onResume, onPause and onDestroy forward the rest.
        mMapView.onCreate(savedInstanceState);// 此方法必须调用

        initListener();
        getContrailInfo();

        if (point != null) {
            if (point.getLongitude() != 0 && point.getLatitude() != 0) {
                LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                // Zoom level 16, the same level used when a location fix arrives.
                mAmap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                addMarkerInMap(point.getLatitude(), point.getLongitude(), R.drawable.task_light);
                // 绘制一个圆形
                mAmap.addCircle(new CircleOptions()
                        .center(latLng)
                        .radius(CommonUtil.getRangeMax())
                        .fillColor(Color.argb(33, 64, 175, 222))
                        .strokeColor(Color.argb(33, 64, 175, 222))
                        .strokeWidth(15));
            }
        }
    }

    // 定位
    private void initMapView() {
        // The map is fetched once from the MapView and reused for every marker, line and camera
        // move.
        if (mAmap == null) {
            mAmap = mMapView.getMap();
        }
        // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        // 自定义精度范围的圆形填充颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        // 自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(0);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.icon_my_location)); // 设置小蓝点的图标

        UiSettings settings = mAmap.getUiSettings();
        settings.setMyLocationButtonEnabled(false);
        // 禁止显示地图对应的控件(如放大缩小)
        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示

        // Registering this activity as the LocationSource makes the map pass its listener through
        // activate, which is how fixes from MyLocationListenner reach the location icon.
        mAmap.setMyLocationStyle(myLocationStyle);
        // 设置定位监听
        mAmap.setLocationSource(this);
        // 显示定位层
        mAmap.setMyLocationEnabled(true);
        mAmap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    private void initData() {
        Intent intent = getIntent();
        taskId = intent.getStringExtra("task_id");
        point = (PointDto) intent.getSerializableExtra("task_point");
        String signInfo = intent.getStringExtra("task_is_signin");
        // An anonymous TypeToken subclass keeps the generic Map<String, Boolean> type that Gson
        // needs at runtime.
        Type type = new TypeToken<Map<String, Boolean>>() {
        }.getType();
        signInMap = GsonUtils.getGson().fromJson(signInfo, type);
        arrayColor = ImageUtils.getColorArray();
    }

    private void initView() {
        mMapView = (MapView) findViewById(R.id.mv_atc_mapview);
        mIvBack = (ImageView) findViewById(R.id.iv_atc_back);

        LinearLayout mCandidateLayout = (LinearLayout) findViewById(R.id.ll_atc_candidatelayout);
        // Brought to the front at half opacity so the candidate strip draws over the map.
        mCandidateLayout.bringToFront();
        mCandidateLayout.setAlpha(0.5f);
        mRvCandidate = (RecyclerView) findViewById(R.id.rv_atc_candidate);
        LinearLayoutManager llmanager = new LinearLayoutManager(this);
        llmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvCandidate.setLayoutManager(llmanager);

        mLlMapSettings = (LinearLayout) findViewById(R.id.ll_atc_mapsetting);
        // Zoom and location buttons come from a shared layout inflated here and added into
        // mLlMapSettings.
        LinearLayout itemView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_map_zoom_loc, null);
        mBtnCurLoc = (ImageButton) itemView.findViewById(R.id.btn_map_loc);
        mBtnZoomUp = (ImageButton) itemView.findViewById(R.id.btn_map_zoom_up);
        mBtnZoomDown = (ImageButton) itemView.findViewById(R.id.btn_map_zoom_down);
        mLlMapSettings.addView(itemView);
        mLlMapSettings.bringToFront();
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskContrailActivity.this.finish();
            }
        });
        // Each press requests one fresh location fix.
        mBtnCurLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLoc();
            }
        });
        mBtnZoomUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAmap.moveCamera(CameraUpdateFactory.zoomIn());
            }
        });
        mBtnZoomDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAmap.moveCamera(CameraUpdateFactory.zoomOut());
            }
        });
    }

    /**
     * 获取轨迹信息
     */

    private void getContrailInfo() {
        // The service gets mHandler so the track list is posted back to handleMessage.
        TaskDetailService mService = new TaskDetailService(this, mHandler);
        mService.listTaskTracks(taskId);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Called by the map once this is its LocationSource and the location layer is enabled.
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        // Tears the client down completely, so the next initLoc builds a new one.
        mListener = null;
        if (aMapLocationClient != null) {
            aMapLocationClient.stopLocation();
            aMapLocationClient.onDestroy();
        }
        aMapLocationClient = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 销毁定位
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location is stopped before the MapView is destroyed.
        stopConstantLocate();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    /**
     * 停止连续定位监听，降低耗能
     */
    public void stopConstantLocate() {
        if (aMapLocationClient != null) {
            // Unregisters and stops but keeps the client; only deactivate destroys it.
            aMapLocationClient.unRegisterLocationListener(locationListensr);
            aMapLocationClient.stopLocation();
        }
    }

    /**
     * 获取当前最新位置
     */
    private void initLoc() {
        // Client and options are built once and reused; with setOnceLocation(true) each
        // startLocation call delivers a single fix.
        if (aMapLocationClient == null) {
            //初始化定位对象
            aMapLocationClient = new AMapLocationClient(getApplicationContext());
            //设置定位回调监听
            aMapLocationClient.setLocationListener(locationListensr);
            //声明定位参数对象
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //是否返回地址信息
            mLocationOption.setNeedAddress(true);
            //是否只定位一次
            mLocationOption.setOnceLocation(true);
            // 是否允许wifi定位
            mLocationOption.setWifiActiveScan(true);
            // 是否允许模拟位置
            mLocationOption.setMockEnable(false);
            // 设置定位参数
            aMapLocationClient.setLocationOption(mLocationOption);
        }
        //激活定位
        aMapLocationClient.startLocation();
    }

    /**
     * 在地图上添加marker
     */
    private void addMarkerInMap(double latitude, double longitude, int icon) {
        // Zero in either coordinate means no marker, matching the check in mHandler.
        if (latitude != 0 && longitude != 0) {

            LatLng latLng = new LatLng(latitude, longitude);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(icon));
            mAmap.addMarker(markerOptions);
        }
    }

    /**
     * Walks candidate, then PersonTrackDto list, then PositionInfoDto list, then CoordPoint list;
     * each non-empty coordinate list becomes its own polyline in the candidate's colour. A start
     * marker goes on the first point of the first segment. A sign-in marker goes on the last point
     * of the last segment if the candidate signed in: with 2 person tracks whose second has 3
     * positions, that is the last coordinate of position 2 in track 1. Because of the else-if, a
     * single-point track gets only the start marker.
     */
    private void drawContrail(List<MobileTaskTrackDto> list) {
        // Same source as the field, but here each entry goes through ContextCompat.getColor, so it
        // is used as a colour resource id.
        int[] arrayColor = ImageUtils.getColorArray();
        for (int i = 0; i < list.size(); i++) {
            List<PersonTrackDto> dtoList = list.get(i).getTrack();  //trackList
            if (dtoList != null && dtoList.size() > 0) {
                // Looked up by candidate id in the sign-in map parsed in initData.
                boolean isSignOn = signInMap.get(list.get(i).getCandidateId());
                for (int m = 0; m < dtoList.size(); m++) {
                    List<PositionInfoDto> positionList = dtoList.get(m).getTrack();  //positionInfoList
                    if (positionList != null && positionList.size() > 0) {
                        for (int n = 0; n < positionList.size(); n++) {
                            List<CoordPoint> coordList = positionList.get(n).getPoint(); //coord
                            if (coordList != null && coordList.size() > 0) {
                                ArrayList<LatLng> arrayList = new ArrayList<LatLng>();
                                for (int k = 0; k < coordList.size(); k++) {
                                    if (m == 0 && n == 0 && k == 0) { //第一个点添加起点图标
                                        addMarkerInMap(coordList.get(k).getLatitude(), coordList.get(k).getLongitude(), R.drawable.start_mark);
                                    } else if (m == dtoList.size() - 1 && n == positionList.size() - 1 && isSignOn && k == coordList.size() - 1) {  //已签到时最后一个点添加签到图标
                                        addMarkerInMap(coordList.get(k).getLatitude(), coordList.get(k).getLongitude(), R.drawable.sign_mark);
                                    }

                                    // Only longitude is checked here, so a point with zero
                                    // longitude is left out of the line, while the start and sign
                                    // markers skip it through addMarkerInMap's own check.
                                    if (coordList.get(k).getLongitude() != 0) {
                                        LatLng latLng = new LatLng(coordList.get(k).getLatitude(), coordList.get(k).getLongitude());
                                        arrayList.add(latLng);
                                    }
                                }
                                // One polyline of width 6 per coordinate list, so separate
                                // segments are not joined.
                                PolylineOptions options = new PolylineOptions();
                                options.addAll(arrayList);
                                options.width(6);
                                options.color(ContextCompat.getColor(this, arrayColor[i]));
                                mAmap.addPolyline(options);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes successful fixes to the map's location layer and recentres the camera.
     */
    public class MyLocationListenner implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Fixes are ignored while the location layer is inactive; error code 0 means success,
            // and any other code shows a retry toast.
            if (mListener != null && aMapLocation != null) {
                if (aMapLocation != null
                        && aMapLocation.getErrorCode() == 0) {
                    mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                    mAmap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 16));
                } else {
                    ToastUtils.showStr("定位失败,请重新定位");
                }
            }
        }
    }
}
