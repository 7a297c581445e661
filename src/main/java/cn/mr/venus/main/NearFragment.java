/*
 * Shows tasks near the device's current position, both as numbered markers on an AMap map and as a
 * list that can be swapped for a detail panel. Enabling the map's my-location layer makes the map
 * call activate, which starts a single-shot location fix. Each successful fix reaches
 * MyLocationListenner, which calls loadNearTask; its response rebuilds the list, the markers and
 * the two maps keyed by task id. The marker title holds the task id, and preMarker tracks the
 * highlighted marker so every selection path can redraw its icon as unchecked first. The locate
 * button, the broadcasts and a 200 result from the detail screen all call initLoc again, which
 * reruns the fix-then-load cycle.
 */
package cn.mr.venus.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.dao.TermTableDao;
import cn.mr.venus.dto.MobileNativeTaskDto;
import cn.mr.venus.dto.MobileTerminologyDto;
import cn.mr.venus.dto.PointDto;
import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.nearbytask.ItemRemoveRecyclerView;
import cn.mr.venus.nearbytask.NearbyTaskAdapter;
import cn.mr.venus.nearbytask.OnItemClickListener;
import cn.mr.venus.taskdetails.TaskDetailActivity;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ImageUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.BaseFragment;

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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the map's location source (activate and deactivate), its marker tap handler, and the
 * target of the EasyPermissions callbacks raised by the locate button's permission request.
 */
public class NearFragment extends BaseFragment implements LocationSource, AMap.OnMarkerClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Holds the single shared instance handed out by getInstance for the life of the process.
     */
    private static NearFragment fragment;
    public static final String TASK_ID = "task_id";
    /**
     * Request code for both ways of opening the detail screen; onActivityResult reloads only when
     * this code comes back with result code 200.
     */
    public static final int TASK_NEED_REFRESH = 0x5555;
    /**
     * Request code passed to EasyPermissions; the granted and denied callbacks do not check it.
     */
    private static int RC_LACTION_PM = 0x111;
    private MapView mMapView;
    private AMap mAmap;
    private ImageButton mBtnCurLoc;
    private ImageButton mBtnZoomUp;
    private ImageButton mBtnZoomDown;
    private ItemRemoveRecyclerView mRvNearbyTask;
    private TextView mTvNoTask;
    private LinearLayout mLlMapSettings;

    private LinearLayout mLlTaskDetails;
    private TextView mTvVisitingTime;
    private TextView mTvFinishTime;
    private TextView mTvAddress;
    private TextView mTvName;
    private TextView mTvTelephoneNumber;
    private ImageView mIvTelephone;
    private TextView mTvDeal;
    private TextView mTvTaskName;
    private ImageView mIvClose;
    private LinearLayout ll_list;
    private Button mBtnShowList;

    private NearbyTaskAdapter mAdapterNearbyTask;
    private List<MobileNativeTaskDto> mListNearbyTask;

    /**
     * Listener the map passes to activate, used to move the blue location dot. deactivate sets it
     * to null, and location fixes are ignored while it is null.
     */
    public LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient aMapLocationClient;
    private AMapLocationClientOption mLocationOption;

    /**
     * One listener instance is attached to each new location client and detached in
     * stopConstantLocate.
     */
    public MyLocationListenner locationListensr = new MyLocationListenner();

    /**
     * Marker currently drawn with the checked icon. Every selection path redraws it as unchecked
     * before highlighting another, and each reload sets it to null.
     */
    private Marker preMarker;
    /**
     * Maps task id to task for every task in the latest response, including tasks without
     * coordinates. Lookups use a marker's title to recover the task's list position.
     */
    private HashMap<String, MobileNativeTaskDto> taskInfoMap = new HashMap<>();
    /**
     * Maps task id to marker, only for tasks whose latitude and longitude are both nonzero.
     */
    private HashMap<String, Marker> markerMap = new HashMap<>();
    /**
     * Set by checkPermission and read by onPermissionsGranted to check that every permission in
     * this array was granted.
     */
    private String[] needPerms;
    private BroadcastReceiver receiver;
    /**
     * Marker for the cached current position, replaced on each reload.
     */
    private Marker locationMarker;

    /**
     * Creates the instance lazily; the second null check inside the lock stops two racing callers
     * from each creating one.
     */
    public static NearFragment getInstance() {
        if (fragment == null) {
            synchronized (NearFragment.class) {
                if (fragment == null) {
                    fragment = new NearFragment();
                }
            }
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_near;
    }

    /**
     * Called at the end of initView, after mMapView.onCreate. It hides the built-in controls,
     * which the custom buttons in mLlMapSettings replace. The location source is set before
     * my-location is enabled, so enabling it makes the map call activate, which starts the first
     * fix.
     */
    private void initMapView() {
        if (mAmap == null) {
            mAmap = mMapView.getMap();
        }
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.strokeWidth(0f);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my_location));
        UiSettings settings = mAmap.getUiSettings();
        settings.setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示，非必需设置。
        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        // 将自定义的 myLocationStyle 对象添加到地图上
        mAmap.setMyLocationStyle(myLocationStyle);
        mAmap.setLocationSource(this);// 设置定位监听
        // 设置为true表示系统定位按钮显示并响应点击，false表示隐藏，默认是false
        mAmap.setMyLocationEnabled(true);
        // 设置定位的类型为定位模式，可以由定位、跟随或地图根据面向方向旋转几种
        mAmap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        // Sends marker taps to onMarkerClick.
        mAmap.setOnMarkerClickListener(this);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        //注册广播
        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_lauch_task_success");
        filter.addAction("action_task_status_change");
        // Registered here and unregistered in onDestroy. Both actions lead to a new location fix,
        // and so to a reload.
        mActivity.registerReceiver(receiver, filter);
        mMapView = view.findViewById(R.id.mv_antl_nearbytaskmap);
        mRvNearbyTask = view.findViewById(R.id.rv_antl_nearbytaskcontent);
        mTvNoTask = view.findViewById(R.id.tv_antl_notask);

        mLlTaskDetails = view.findViewById(R.id.ll_antl_taskdetails);
        // Brought to front so the detail panel draws over the map view.
        mLlTaskDetails.bringToFront();
        mLlTaskDetails.setAlpha(0.9f);

        mTvVisitingTime = view.findViewById(R.id.tv_antl_visitingtime);
        mTvFinishTime = view.findViewById(R.id.tv_antl_finishtime);
        mTvAddress = view.findViewById(R.id.tv_antl_address);
        mTvName = view.findViewById(R.id.tv_antl_name);
        mTvTelephoneNumber = view.findViewById(R.id.tv_antl_telephonenumber);
        mIvTelephone = view.findViewById(R.id.iv_antl_telephone);
        mTvDeal = view.findViewById(R.id.tv_antl_deal);
        mTvTaskName = view.findViewById(R.id.tv_antl_taskname);
        mIvClose = view.findViewById(R.id.iv_antl_close);
        ll_list = view.findViewById(R.id.ll_list);
        ll_list.setAlpha(0.9f);
        mBtnShowList = view.findViewById(R.id.btn_antl_showlist);
        mBtnShowList.setAlpha(0.9f);
        View yinying = view.findViewById(R.id.view_antl_yinying);
        yinying.setAlpha(0.2f);
        mLlMapSettings = view.findViewById(R.id.ll_antl_mapsetting);
        // The locate and zoom buttons come from a separate layout that is added to the settings
        // container. They stand in for the built-in controls hidden in initMapView.
        LinearLayout viewLayout = (LinearLayout) UIUtils.inflate(R.layout.layout_map_zoom_loc);
        mBtnCurLoc = viewLayout.findViewById(R.id.btn_map_loc);
        mBtnZoomUp = viewLayout.findViewById(R.id.btn_map_zoom_up);
        mBtnZoomDown = viewLayout.findViewById(R.id.btn_map_zoom_down);
        mLlMapSettings.addView(viewLayout);
        mLlMapSettings.bringToFront();
        mAdapterNearbyTask = new NearbyTaskAdapter(mActivity);
        mRvNearbyTask.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvNearbyTask.setAdapter(mAdapterNearbyTask);
        // The MapView must get onCreate, with the saved state, before initMapView calls getMap.
        mMapView.onCreate(savedInstanceState);
        initMapView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initData() {
        TermTableDao dao = new TermTableDao();
        MobileTerminologyDto task = dao.queryTerm("任务");
        String strName = "任务";
        if (task != null) {
            String selfDefineName = task.getSelfDefineName();
            strName = StringUtils.isEmpty(selfDefineName) ? task.getDefaultName() : selfDefineName;
        }
        initTitleBar("附近" + strName, false);
    }


    @Override
    protected void initListener() {
        mRvNearbyTask.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The list index doubles as the task's marker number, because loadNearTask stores
                // each task's index as its position.
                final MobileNativeTaskDto nativeTaskDto = mListNearbyTask.get(position);
                // Redraws the previous marker as unchecked, keeping its own stored number so its
                // label does not change.
                if (preMarker != null) {
                    MobileNativeTaskDto preTaskDto = taskInfoMap.get(preMarker.getTitle());
                    preMarker.setIcon(BitmapDescriptorFactory.fromBitmap(getWaterMarkerBitmap(preTaskDto.getPosition(), R.drawable.task_uncheck)));
                }
                // 没有坐标的任务在地图上没有marker
                Marker marker = markerMap.get(nativeTaskDto.getId());
                // With no marker for this task, preMarker ends up null, so the next selection has
                // nothing to reset.
                if (marker != null) {
                    marker.setToTop();
                    // Here position equals the task's stored position. For example, the third list
                    // item, index 2, redraws its marker with the label "3".
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(getWaterMarkerBitmap(position, R.drawable.task_checked)));
                }
                preMarker = marker;
                // Switches to detail mode: the list is hidden, and the detail panel and the
                // show-list button appear.
                mBtnShowList.setVisibility(View.VISIBLE);
                mRvNearbyTask.setVisibility(View.GONE);
                mLlTaskDetails.setVisibility(View.VISIBLE);
                fillInTakView(mListNearbyTask.get(position));
                double lat = nativeTaskDto.getAddress().getLatitude();
                double lng = nativeTaskDto.getAddress().getLongitude();
                // A zero latitude or longitude counts as no coordinates, the same test used when
                // markers are created, so the camera stays where it is.
                if (lat != 0 && lng != 0) {
                    LatLng latLngTemp = new LatLng(lat, lng);
                    mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLngTemp));
                }
            }

            @Override
            public void onDeleteClick(int position) {
                if (mListNearbyTask != null) {
                    MobileNativeTaskDto nativeTaskDto = mListNearbyTask.get(position);
                    intentSubmitTask(nativeTaskDto.getId(), nativeTaskDto.getGatherDate());
                }
            }
        });
        mBtnShowList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preMarker != null) {//此时还有marker，则切换为未选中图标
                    MobileNativeTaskDto nativeTaskDto = taskInfoMap.get(preMarker.getTitle());
                    preMarker.setIcon(BitmapDescriptorFactory.fromBitmap(getWaterMarkerBitmap(nativeTaskDto.getPosition(), R.drawable.task_uncheck)));
                }
                // Returns to list mode. preMarker is left set, so a later selection redraws it as
                // unchecked again.
                mBtnShowList.setVisibility(View.GONE);
                mLlTaskDetails.setVisibility(View.GONE);
                mRvNearbyTask.setVisibility(View.VISIBLE);
            }
        });
        mBtnCurLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the permission check; if every permission is already held, initLoc
                // runs at once for a new fix and reload.
                checkPermission();
            }
        });
        mBtnZoomUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAmap.moveCamera(CameraUpdateFactory.zoomIn());
            }
        });
        mBtnZoomDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAmap.moveCamera(CameraUpdateFactory.zoomOut());
            }
        });
    }

    /**
     * Every permission in the array must already be held to locate at once. Otherwise
     * EasyPermissions asks for them with a rationale, and the answer comes back through
     * onRequestPermissionsResult.
     */
    private void checkPermission() {
        needPerms = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
        if (EasyPermissions.hasPermissions(mActivity, needPerms)) {
            initLoc();
        } else {
            EasyPermissions.requestPermissions(this, "地图需要定位权限", RC_LACTION_PM, needPerms);
        }
    }

    /**
     * Opens the detail screen with the task id and gather date; the result comes back to
     * onActivityResult under TASK_NEED_REFRESH.
     */
    private void intentSubmitTask(String id, String gatherDate) {
        Intent intent = new Intent(mActivity, TaskDetailActivity.class);
        intent.putExtra(TASK_ID, id);
        intent.putExtra("gatherDate", gatherDate);
        startActivityForResult(intent, TASK_NEED_REFRESH);
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        initLoc();
    }

    /**
     * 初始化定位
     */
    private void initLoc() {
        // The client is built once and then reused until deactivate or stopConstantLocate destroys
        // it. It uses high accuracy, requests an address, takes one fix per start, scans Wi-Fi
        // actively and disallows mock locations.
        if (aMapLocationClient == null) {
            aMapLocationClient = new AMapLocationClient(UIUtils.getContext());
            aMapLocationClient.setLocationListener(locationListensr);
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度模式
            mLocationOption.setNeedAddress(true);
            // Because each start gives only one fix, every refresh path has to call initLoc again.
            mLocationOption.setOnceLocation(true);
            mLocationOption.setWifiActiveScan(true);
            mLocationOption.setMockEnable(false);
            aMapLocationClient.setLocationOption(mLocationOption);
        }
        // 单次定位，需要再次调用该方法才能重新定位
        aMapLocationClient.startLocation();
    }


    @Override
    public void deactivate() {
        mListener = null;
        if (aMapLocationClient != null) {
            aMapLocationClient.stopLocation();
            aMapLocationClient.onDestroy();
        }
        aMapLocationClient = null;
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        String title = marker.getTitle();
        if (title != null) {
            // The title holds a task id, so its info window is kept hidden.
            marker.hideInfoWindow();
            if (preMarker != null) {
                MobileNativeTaskDto nativeTaskDto = taskInfoMap.get(preMarker.getTitle());
                preMarker.setIcon(BitmapDescriptorFactory.fromBitmap(getWaterMarkerBitmap(nativeTaskDto.getPosition(), R.drawable.task_uncheck)));
            }
            // The marker title is the task id, so this lookup recovers the task and its list
            // position.
            MobileNativeTaskDto nativeTaskDto = taskInfoMap.get(marker.getTitle());
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(getWaterMarkerBitmap(nativeTaskDto.getPosition(), R.drawable.task_checked)));
            preMarker = marker;
            mRvNearbyTask.setVisibility(View.GONE);
            mBtnShowList.setVisibility(View.VISIBLE);
            mLlTaskDetails.setVisibility(View.VISIBLE);
            fillInTakView(nativeTaskDto);
        }

        return true;
    }

    /**
     * 网络请求,获取附近的任务列表
     */
    private void loadNearTask(final double lat, final double lng) {
        HashMap<String, Object> map = HttpUtil.initBaseRequest();
        PointDto pointDto = new PointDto();
        pointDto.setLatitude(lat);
        pointDto.setLongitude(lng);
        map.put("address", pointDto);
        // The request is tagged with this fragment, so HttpUtil.cancel in onDestroy can cancel it
        // if it is still pending.
        SendRequeUtil.getInstance().sendPostRequest("http://service.example/task/mobile/core/taskQuery/listNearByTasks.do", map, new ReqSuccess() {
            @Override
            public void success(Object result) {
                // Any old selection is about to be discarded, so the detail panel and the
                // show-list button are hidden first.
                mBtnShowList.setVisibility(View.GONE);
                mLlTaskDetails.setVisibility(View.GONE);
                Type taskType = new TypeToken<ResponseData<List<MobileNativeTaskDto>>>() {
                }.getType();
                // If parsing yields null, getData below throws inside the try. The error is only
                // printed, and the old markers stay on the map.
                ResponseData<List<MobileNativeTaskDto>> responseData = GsonUtils.getGson().fromJson((String) result, taskType);
                try {
                    mListNearbyTask = responseData.getData();
                    // The true argument keeps the map's own location overlay while every marker is
                    // removed.
                    mAmap.clear(true);
                    // The maps and preMarker are reset together with the map so that no entry
                    // points at a removed marker.
                    markerMap.clear();
                    taskInfoMap.clear();
                    preMarker = null;
                    GeolocationCache geolocationCache = UIUtils.getContext().getGeolocationCache();
                    // A latitude of zero is treated as no cached position.
                    if (geolocationCache != null && geolocationCache.getLatitude() != 0) { //获取位置不为空且返回的定位坐标不为0
                        LatLng latLng = new LatLng(geolocationCache.getLatitude(), geolocationCache.getLongitude());
                        // Removed first so that only one location marker exists.
                        if (locationMarker != null) {
                            locationMarker.remove();
                        }
                        MarkerOptions curMarkerOption = new MarkerOptions();
                        curMarkerOption.position(latLng);
                        locationMarker = mAmap.addMarker(curMarkerOption);
                        locationMarker.setToTop();
                        locationMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location));
                    }
                    if (mListNearbyTask != null && mListNearbyTask.size() > 0) {
                        mTvNoTask.setVisibility(View.GONE);
                        mRvNearbyTask.setVisibility(View.VISIBLE);
                        //设置标签
                        mAdapterNearbyTask.setmList(mListNearbyTask);
                        mAdapterNearbyTask.notifyDataSetChanged();
                        // Each task gets its index as its position, which is the number drawn on
                        // its marker and used for later redraws. For example, with three tasks
                        // where the second has latitude 0, the map shows markers "1" and "3" while
                        // the list shows all three.
                        for (int i = 0; i < mListNearbyTask.size(); i++) {
                            MobileNativeTaskDto task = mListNearbyTask.get(i);
                            task.setPosition(i);
                            taskInfoMap.put(task.getId(), task);
                            double lat = task.getAddress().getLatitude();
                            double lng = task.getAddress().getLongitude();
                            if (lat != 0 && lng != 0) {
                                LatLng latLng = new LatLng(lat, lng);
                                MarkerOptions markerOption = new MarkerOptions();
                                // Centers the icon on the coordinate.
                                markerOption.anchor(0.5f, 0.5f);
                                markerOption.position(latLng);
                                // The title carries the task id, which links a tapped marker back
                                // to taskInfoMap.
                                markerOption.title(task.getId());
                                markerOption.icon(BitmapDescriptorFactory.fromBitmap(getWaterMarkerBitmap(i, R.drawable.task_uncheck)));
                                markerMap.put(task.getId(), mAmap.addMarker(markerOption));
                            }
                        }
                    } else {
                        // A null or empty list shows the no-task text instead of the list.
                        mTvNoTask.setVisibility(View.VISIBLE);
                        mRvNearbyTask.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, true);
        mAmap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 16));
    }

    /**
     * 销毁定位
     */
    public void stopConstantLocate() {
        if (aMapLocationClient != null) {
            aMapLocationClient.unRegisterLocationListener(locationListensr);
            aMapLocationClient.stopLocation();
            aMapLocationClient.onDestroy();
            aMapLocationClient = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView needs the fragment's resume and pause forwarded to it.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map's state so that mMapView.onCreate in initView can restore it.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down in this order: the location client, the map, any pending requests tagged with
        // this fragment, and finally the receiver registered in initView.
        stopConstantLocate();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        HttpUtil.cancel(this);
        mActivity.unregisterReceiver(receiver);
    }

    /**
     * 填充地图上点击后弹出的详情信息的详细内容
     */
    private void fillInTakView(final MobileNativeTaskDto task) {
        mTvVisitingTime.setText(task.getDispatchDate());
        mTvFinishTime.setText(task.getRequiredEndTime());
        mTvAddress.setText(task.getAddress().getAddress());
        mTvName.setText(task.getContacts());
        mTvTaskName.setText(task.getName());
        mTvTelephoneNumber.setText(task.getContactNumber());
        //打电话
        mIvTelephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent();
                // The CALL action dials the contact number directly instead of opening the dialer.
                intent1.setAction("android.intent.action.CALL");
                intent1.setData(Uri.parse("tel:" + (task.getContactNumber())));
                startActivity(intent1);
            }
        });
        //处理
        mTvDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, TaskDetailActivity.class);
                intent.putExtra(TASK_ID, task.getId());
                intent.putExtra("gatherDate", task.getGatherDate());
                startActivityForResult(intent, TASK_NEED_REFRESH);
            }
        });
        //关闭
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the highlighted marker's icon and returns to list mode.
                if (preMarker != null) {
                    MobileNativeTaskDto nativeTaskDto = taskInfoMap.get(preMarker.getTitle());
                    preMarker.setIcon(BitmapDescriptorFactory.fromBitmap(getWaterMarkerBitmap(nativeTaskDto.getPosition(), R.drawable.task_uncheck)));
                }
                mLlTaskDetails.setVisibility(View.GONE);
                mBtnShowList.setVisibility(View.GONE);
                mRvNearbyTask.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 200 result from the detail screen triggers a refresh. The panel is closed, the
        // list is shown, and initLoc runs a new fix, which reloads the tasks.
        if (requestCode == TASK_NEED_REFRESH && resultCode == 200) {
            //提交任务成功，刷新数据
            mBtnShowList.setVisibility(View.GONE);
            mLlTaskDetails.setVisibility(View.GONE);
            mRvNearbyTask.setVisibility(View.VISIBLE);
            initLoc();
        }
    }

    /***
     *在marker标记上绘制文字方法
     *@param position 在marker上标记的序号
     * @param drawableId marker的图标
     */
    public Bitmap getWaterMarkerBitmap(int position, int drawableId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        return ImageUtils.drawTextToBubbleCenter(mActivity, bitmap, StringUtils.toString(position + 1), 10, Color.WHITE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (perms.size() == needPerms.length) {
            initLoc();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);
        // 拒绝
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ToastUtils.showStr("缺少定位所需的部分权限");
                    }
                });

        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI makes the settings page open for this app.
                        Uri uri = Uri.parse("package:" + UIUtils.getContext().getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    //定位监听
    public class MyLocationListenner implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (mListener != null && aMapLocation != null) {
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                    double latitude = aMapLocation.getLatitude();
                    double longitude = aMapLocation.getLongitude();
                    loadNearTask(latitude, longitude);

                } else {
                    String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                    Log.e("AmapErr", errText);
                    ToastUtils.showStr("定位失败,请重新定位");
                }
            }
        }
    }

    //广播接收器
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Either action starts a new fix, and its result reloads the nearby tasks.
            if ("action_lauch_task_success".equals(action) || "action_task_status_change".equals(action)) {
                initLoc();
            }
        }
    }
}
