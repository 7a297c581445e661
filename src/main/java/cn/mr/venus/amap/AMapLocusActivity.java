/*
 * Shows a person's movement for the current day on an AMap map, together with optional task-target
 * and sign-in/sign-out markers. On creation the map is centred on the cached location, and an
 * attendance request goes through TrackHttpService. Each reply arrives on mHandler and flows into
 * showMapLayer. That method draws every server track twice: once as coloured segment polylines
 * (showPersonTrack) and once as a road-snapped TraceOverlay (showPersonTrack1, then traceGrasp),
 * whose MyTraceListener updates the overlay's status. The flags isOnlyTrack, isTargetRequest and
 * isSignRequest, set by the two checkboxes, decide which extra layer a reply adds, and
 * getInfoContents builds the marker popups from mapTargetTaskCache or signDto.
 * showTodayTrackDialog replaces everything with the locally stored GPS trail, and the slope/angle
 * helpers move a marker along mVirtureRoad on a background thread.
 */
package cn.mr.venus.amap;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.mr.venus.R;
import cn.mr.venus.amap.locus.MobileTaskAndAttendDto;
import cn.mr.venus.amap.locus.TrackHttpService;
import cn.mr.venus.amap.locus.TskTrgtForTrackDto;
import cn.mr.venus.amap.locus.TskTrgtForTsk;
import cn.mr.venus.attendance.dto.SignDto;
import cn.mr.venus.dao.GpsTrailTableDao;
import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.geo.track.CoordPoint;
import cn.mr.venus.geo.track.PersonTrackDto;
import cn.mr.venus.taskdetails.dto.PositionInfoDto;
import cn.mr.venus.storage.StorageDBHelper;
import cn.mr.venus.storage.StorageValue;
import cn.mr.venus.storage.value.OnlineTime;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.CommonAMapAmsActionBar;
import cn.mr.venus.widget.SimpleListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.amap.api.trace.TraceOverlay;
import com.orhanobut.logger.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * desc : 地图有关显示
 */
public class AMapLocusActivity extends AMapBaseActivity implements View.OnClickListener,
        GeocodeSearch.OnGeocodeSearchListener,
        AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, AMap.OnMapClickListener {

    /**
     * Header rows inflated in initView; touching either row sends a fresh task or attendance
     * request.
     */
    private RelativeLayout mRlTaskLocation;
    private RelativeLayout mRlAttendance;
    private TextView mTvTask;
    private TextView mTvAttendance;

    /**
     * Layer toggles; their listeners set the request flags before sending a request, so the flags
     * already hold the right values when the reply reaches showMapLayer.
     */
    private AppCompatCheckBox mCbTask;
    private AppCompatCheckBox mCbAtten;

    //右边footer
    private LinearLayout mLayoutTaskCompleted;
    /**
     * Legend entries in the right footer, shown and hidden in groups by showTaskIcon and
     * showAttenIcon when the checkboxes change.
     */
    private LinearLayout mLayoutTaskTodo;
    private LinearLayout mLayoutTaskMulti;
    private LinearLayout mLayoutSignIn;
    private LinearLayout mLayoutSignOut;

    //gps轨迹提示
    private LinearLayout mLayoutInfo;
    /**
     * Filled from two paths: showPersonTrack writes kilometres with three decimals, and
     * showLocusInfoPop writes a value with a metre or kilometre suffix; mTvTime gets either the
     * server's total time or the stored online time.
     */
    private TextView mTvDistance;
    private TextView mTvTime;

    /**
     * Built in initData with mHandler, which is where its replies are delivered.
     */
    private TrackHttpService trackHttpService;
    /**
     * Taken from the first reply that carries a non-null track list and kept afterwards; every
     * later reply redraws these same cached tracks rather than the reply's own.
     */
    private List<PersonTrackDto> personTracks;
    /**
     * Target markers currently on the map; removeTargetMarker walks this list to take them off.
     */
    private List<Marker> listTargetMarker;
    /**
     * Links each target marker to its task list so getInfoContents can build that marker's popup;
     * cleared and refilled by showTargetView.
     */
    private Map<Marker, List<TskTrgtForTsk>> mapTargetTaskCache;
    /**
     * Polyline and marker used by the animation helpers; moveLooper reads both from its own
     * thread.
     */
    private Polyline mVirtureRoad;
    private Marker mMoveMarker;

    /**
     * Passed to each request and set to false once a reply has delivered tracks.
     */
    private boolean needTrack = true;
    /**
     * Stays true until a checkbox is checked; while true, showMapLayer draws only tracks and the
     * total time. Checking one box clears the other request flag, so the next reply draws only the
     * layer that was checked last.
     */
    private boolean isOnlyTrack = true;
    private boolean isTargetRequest = false;
    private boolean isSignRequest = false;

    /**
     * Kept so the markers can be removed and their popups hidden; their titles select the popup
     * text in getInfoContents.
     */
    private Marker signInMarker;
    private Marker signOutMarker;
    private SignDto signDto;

    /**
     * Today's locally stored positions, reloaded from GpsTrailTableDao each time
     * showTodayTrackDialog runs.
     */
    private List<GeolocationCache> tracksCache = new ArrayList<>();

    /**
     * Storage key under which the online time is saved as JSON; read by showLocusInfoPop.
     */
    private static final String TIMER_FLAG_ONLINE_TIME = "online_time";

    protected StorageDBHelper bStorageDBHelper;
    /**
     * Marker titles that mark sign markers; target markers get the title "  ", so they never match
     * these.
     */
    private static final String TITLE_SIGN_IN = "signin";
    private static final String TITLE_SINGN_OUT = "signout";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run first because it creates trackHttpService, which findInfoForAtten
        // uses; initView must run before initListener because the listeners attach to views that
        // initView inflates.
        super.onCreate(savedInstanceState);

        initData();
        initView();
        initListener();
        GeolocationCache geolocationCache = gInitApplication.getGeolocationCache();
        if(geolocationCache != null){
            double lat=geolocationCache.getLatitude();
            // A latitude of 0 is treated as "no fix yet", so the camera keeps its default
            // position.
            if(lat!=0) {
                mAmap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(geolocationCache.getLatitude(), geolocationCache.getLongitude())));
            }
        }

        // The first request runs with isOnlyTrack still true, so its reply draws only the track
        // and the total time.
        findInfoForAtten();
    }

    /**
     * Lists and the service are created before any reply can arrive; mHandler already exists
     * because field initialisers run before onCreate.
     */
    private void initData(){
        listTargetMarker = new ArrayList<>();
        mapTargetTaskCache = new HashMap<>();
        trackHttpService = new TrackHttpService(this, mHandler);
        //删除过期的gps打点
        GpsTrailTableDao.getInstance().deleteOverdueGpsCache(CommonUtil.getTodayDate());
        bStorageDBHelper = StorageDBHelper.getInstance(this);
    }

    /**
     * Inflates the header, layer toggles, zoom and location buttons, footer legend and
     * distance/time card, and places them into containers provided by the base activity.
     */
    private void initView(){
        mMapTitleBar.setTitle("行动轨迹");
        mMapTitleBar.setTitleSize(getResources().getDimension(R.dimen.title_size));
        mMapTitleBar.setHeaderBackground(R.color.head_blue);
        mMapTitleBar.setRightMenuVisible(View.INVISIBLE);

        //顶部
        LinearLayout layoutTaskMapTitle = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_map_task_attendance, null);
        layoutTaskMapTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRlTaskLocation = (RelativeLayout) layoutTaskMapTitle.findViewById(R.id.ll_track_task);
        mRlAttendance = (RelativeLayout) layoutTaskMapTitle.findViewById(R.id.ll_track_attendance);
        mTvTask = (TextView) layoutTaskMapTitle.findViewById(R.id.tv_track_task);
        mTvAttendance = (TextView) layoutTaskMapTitle.findViewById(R.id.tv_track_attendance);

        //左边
        LinearLayout lvlayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_map_task_atten_checkbox, null);
        mCbTask = (AppCompatCheckBox) lvlayout.findViewById(R.id.cb_map_task);
        mCbAtten = (AppCompatCheckBox) lvlayout.findViewById(R.id.cb_map_atten);
        // Existing children are removed first, so only the two toggles occupy the layer area.
        mLayoutLayerArea.removeAllViews();
        mLayoutLayerArea.addView(lvlayout);
        mLayoutLayerArea.setVisibility(View.VISIBLE);

        //底部左边
        LinearLayout layLoc = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_map_zoom_loc, null);
        // These overwrite the base-class button fields with the buttons from the inflated layout,
        // so the listeners in initListener attach to the visible buttons.
        mBtnCurLoc = (ImageButton) layLoc.findViewById(R.id.btn_map_loc);
        mBtnZoomUp = (ImageButton) layLoc.findViewById(R.id.btn_map_zoom_up);
        mBtnZoomDown = (ImageButton) layLoc.findViewById(R.id.btn_map_zoom_down);
        mLayoutLeftFooter.addView(layLoc);

        //底部右边
        mLayoutRightFooter.setVisibility(View.VISIBLE);
        LinearLayout layoutTaskFooter = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_map_track_task, null);
        mLayoutTaskCompleted = (LinearLayout) layoutTaskFooter.findViewById(R.id.ll_map_task_completed);
        mLayoutTaskTodo = (LinearLayout) layoutTaskFooter.findViewById(R.id.ll_map_task_todo);
        mLayoutTaskMulti = (LinearLayout) layoutTaskFooter.findViewById(R.id.ll_map_task_multi);
        mLayoutSignIn = (LinearLayout) layoutTaskFooter.findViewById(R.id.ll_map_signin);
        mLayoutSignOut = (LinearLayout) layoutTaskFooter.findViewById(R.id.ll_map_signout);
        mLayoutRightFooter.addView(layoutTaskFooter);

        // Legends start hidden and appear only when their checkbox is checked.
        showTaskIcon(View.GONE);
        showAttenIcon(View.GONE);

        //底部消耗提示
        LinearLayout layoutLocInfo = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.layout_map_dis_time_info, null);
        layoutLocInfo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLayoutInfo = (LinearLayout) layoutLocInfo.findViewById(R.id.ll_locus_info_card);
        mTvDistance = (TextView) layoutLocInfo.findViewById(R.id.txt_distance);
        mTvTime = (TextView) layoutLocInfo.findViewById(R.id.txt_time);
        mLayoutFooterView.addView(layoutLocInfo);
        mBtnConfirm.setVisibility(View.GONE);
    }

    /**
     * Wires the title bar, the header rows, the map callbacks, the zoom and location buttons, and
     * the two checkboxes.
     */
    private void initListener(){
        mMapTitleBar.setOnActionMenuClickedListener(new CommonAMapAmsActionBar.OnActionMenuClickedListener() {
            @Override
            public void eventOccured(int b) {
                clickTitleAction(b);
            }
        });

        // Runs for every MotionEvent delivered to the row, not only for a completed tap, and
        // returns false so the event is not consumed.
        mRlTaskLocation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                findInfoForTask();
                return false;
            }
        });

        mRlAttendance.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                findInfoForAtten();
                return false;
            }
        });

        // The activity itself supplies the popup views and handles marker and map clicks.
        mAmap.setInfoWindowAdapter(this);
        mAmap.setOnMarkerClickListener(this);
        mAmap.setOnMapClickListener(this);

        //定位
        mBtnCurLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentLocation();
            }
        });
        mBtnZoomUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomUp();
            }
        });
        mBtnZoomDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomDown();
            }
        });

        // Checking sets the flags so the next reply draws targets and not sign markers. Unchecking
        // removes the markers and hides the legend but leaves the flags unchanged.
        mCbTask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isOnlyTrack = false;
                    isTargetRequest = true;
                    isSignRequest = false;
                    findInfoForTask();
                    showTaskIcon(View.VISIBLE);
                }else{
                    removeTargetMarker();
                    showTaskIcon(View.GONE);
                }
            }
        });

        // Mirrors the task toggle for sign-in and sign-out markers, clearing isTargetRequest so
        // the reply draws only the sign layer.
        mCbAtten.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSignRequest = isChecked;
                if(isChecked){
                    isOnlyTrack = false;
                    isTargetRequest = false;
                    isSignRequest = true;
                    findInfoForAtten();
                    showAttenIcon(View.VISIBLE);
                }else{
                    removeSignMarker();
                    showAttenIcon(View.GONE);
                }
            }
        });
    }

    private void findInfoForTask(){
        // Both filters are passed as null; needTrack decides whether tracks are asked for again.
        trackHttpService.findTodayTrackForTask(null, null, needTrack);
    }

    /**
     * Shows or hides all three task legend entries together; the argument is a View visibility
     * constant.
     */
    private void showTaskIcon(int isVisible){
        mLayoutTaskCompleted.setVisibility(isVisible);
        mLayoutTaskTodo.setVisibility(isVisible);
        mLayoutTaskMulti.setVisibility(isVisible);
    }

    private void showAttenIcon(int isVisible){
        mLayoutSignIn.setVisibility(isVisible);
        mLayoutSignOut.setVisibility(isVisible);
    }

    private void findInfoForAtten(){
        trackHttpService.findTodayTrackForAttend(null, null, needTrack);
    }

    /**
     * Both message codes carry a MobileTaskAndAttendDto and take the same path. Exceptions are
     * caught here so that a malformed reply does not break the UI thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 262914:
                    MobileTaskAndAttendDto attendDto = (MobileTaskAndAttendDto) msg.obj;
                    try {
                        showMapLayer(attendDto);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 262915:
                    MobileTaskAndAttendDto taskDto = (MobileTaskAndAttendDto) msg.obj;
                    try {
                        showMapLayer(taskDto);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * A null reply is ignored. Otherwise the tracks are drawn first, then targets or sign markers
     * depending on the flags, and finally the total time is always written.
     */
    private void showMapLayer(MobileTaskAndAttendDto data){
        if(data != null){
            if(personTracks == null){
                personTracks = data.getTrack();
            }
            if(personTracks != null){
                // Once tracks exist, later requests are sent with needTrack false.
                needTrack = false;
                for(PersonTrackDto track: personTracks){
                    // Each track is drawn as raw coloured segments and also sent for
                    // road-snapping, so both layers appear.
                    showPersonTrack(track);
                    showPersonTrack1(track);
                }
            }

            if(isTargetRequest && !isOnlyTrack){//任务请求
                List<TskTrgtForTrackDto> targetLists = data.getTskTrgts();
                showTargetView(targetLists);
            }

            if(isSignRequest && !isOnlyTrack){//签到签退请求
                signDto = data.getSignDto();
                showSignView(signDto);
            }

            String totalTime = data.getTotalTime();
            mTvTime.setText(totalTime);
        }
    }

    /**
     * Adds up the lengths of the track's segments. For example, segments of 1500 m and a single
     * point (0.1) give 1500.1, which is shown as "1.500". A total of 0 means no segment had
     * drawable points, so a toast is shown and the camera stays where it is.
     */
    private void showPersonTrack(PersonTrackDto track){
        if(track != null){
            List<PositionInfoDto> pointInfos = track.getTrack();
            float distance = 0;
            if(pointInfos != null){
                LatLngBounds.Builder boundsBuilder =new LatLngBounds.Builder();
                for(PositionInfoDto info: pointInfos){
                    List<CoordPoint> points = info.getPoint();
                    float distanceTem = showSubsectionLine(points, info.getType(), boundsBuilder);//展示线
                    distance += distanceTem;
                }
                if(distance == 0){
                    Toast.makeText(this, "后台还没有记录到轨迹", Toast.LENGTH_SHORT).show();
                }else{
                    // Converts metres to kilometres with three decimals, for example 2345.6
                    // becomes "2.346".
                    DecimalFormat df = new DecimalFormat("0.000");
                    String dis = df.format(distance/1000);
                    mTvDistance.setText(dis);
                    // Fits the camera to every point included by showSubsectionLine, with 30 px
                    // padding.
                    mAmap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 30));
                }
            }
        }
    }

    /**
     * Draws one segment and returns its length in metres. A single point becomes a marker and
     * counts as 0.1, so the caller does not treat the track as empty. For longer lists, points
     * with longitude 0 are skipped, and type 1, 2 or 3 selects the normal, no-network or no-GPS
     * colour (3 is also dotted); any other type uses the normal colour.
     */
    private float showSubsectionLine(List<CoordPoint> points, int type, LatLngBounds.Builder boundsBuilder){
        List<LatLng> latLngs;
        float distance = 0;
        if(points != null && points.size() > 0){
            if(points.size() == 1){
                showLinePoint(points.get(0), type);
                if(points.get(0) != null){
                    boundsBuilder.include(new LatLng(points.get(0).getLatitude(), points.get(0).getLongitude()));
                }
                distance = 0.1f;
            }else{
                latLngs = new ArrayList<>();
                for(CoordPoint point: points){
                    // A longitude of 0 is treated as an invalid fix and left out of both the line
                    // and the camera bounds.
                    if(point.getLongitude() != 0){
                        LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                        latLngs.add(latLng);
                        boundsBuilder.include(latLng);
                    }
                }
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.addAll(latLngs);
                polylineOptions.width(6);
                if(1 == type){
                    polylineOptions.color(getResources().getColor(R.color.person_track_normal));
                }else if(2 == type){
                    polylineOptions.color(getResources().getColor(R.color.person_track_nonetwork));
                }else if(3 == type){
                    polylineOptions.color(getResources().getColor(R.color.person_track_nogps));
                    polylineOptions.setDottedLine(true);
                }else{
                    polylineOptions.color(getResources().getColor(R.color.person_track_normal));
                }
                mAmap.addPolyline(polylineOptions);
                // Measures only the points that were kept, so a segment whose points all have
                // longitude 0 returns 0.
                distance = getDistance(latLngs);
            }
        }

        return distance;
    }

    /**
     * Marks an isolated point, with the icon chosen by the same type codes as the polylines; a
     * null point draws nothing.
     */
    private void showLinePoint(CoordPoint point, int type){
        if(point != null){
            LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            if(2 == type) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.person_point_nonetwork)));
            }else if(3 == type){
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.person_point_nogps)));
            }else{
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.person_point_normal)));
            }
            mAmap.addMarker(markerOptions);
        }
    }

    /**
     * Replaces all target markers. A target with exactly one task gets the to-do icon for status 2
     * or the completed icon for status 3, and any other status keeps the default marker icon. Two
     * or more tasks get the multi icon. An exception skips only that target, so the remaining
     * targets are still drawn.
     */
    private void showTargetView(List<TskTrgtForTrackDto> lists){
        if(lists != null){
            removeTargetMarker();
            mapTargetTaskCache.clear();
            for(TskTrgtForTrackDto currentItem: lists){
                try {
                    CoordPoint currentPoint = currentItem.getCoordinate();
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.title("  ");
                    markerOptions.position(new LatLng(currentPoint.getLatitude(), currentPoint.getLongitude()));
                    List<TskTrgtForTsk> targetInfoList = currentItem.getTskInfo();
                    if(targetInfoList.size() == 1){
                        TskTrgtForTsk targetInfo = targetInfoList.get(0);
                        if(2 == targetInfo.getTskStatue()){
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_task_todo)));
                        }else if(3 == targetInfo.getTskStatue()){
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_task_completed)));
                        }
                    }else{
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_task_multi)));
                    }
                    // The marker returned by the map is the key later used to look up the popup
                    // contents.
                    Marker marker = mAmap.addMarker(markerOptions);
                    mapTargetTaskCache.put(marker, targetInfoList);
                    listTargetMarker.add(marker);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Redraws the sign markers. A missing point or one with longitude 0 gets no marker. The camera
     * fits both points with 10 px padding when both exist, centres on sign-in when only sign-in
     * exists, and does not move when only sign-out exists.
     */
    private void showSignView(SignDto signDto){
        if(signDto != null){
            removeSignMarker();
            CoordPoint signInPoint = signDto.getSignInCoordinate();
            CoordPoint signOutPoint = signDto.getSignOutCoordinate();

            LatLng signInLatLng = null;
            LatLng signOutLatLng = null;
            if(signInPoint != null && signInPoint.getLongitude() != 0){
                MarkerOptions signInMarkerOptions = new MarkerOptions();
                signInMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_signin)));
                signInLatLng = new LatLng(signInPoint.getLatitude(), signInPoint.getLongitude());
                signInMarkerOptions.position(signInLatLng);
                signInMarkerOptions.title(TITLE_SIGN_IN);
                signInMarker = mAmap.addMarker(signInMarkerOptions);
            }

            if(signOutPoint != null && signOutPoint.getLongitude() != 0){
                MarkerOptions signOutMarkerOptions = new MarkerOptions();
                signOutMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_signout)));
                signOutLatLng = new LatLng(signOutPoint.getLatitude(), signOutPoint.getLongitude());
                signOutMarkerOptions.position(signOutLatLng);
                signOutMarkerOptions.title(TITLE_SINGN_OUT);
                signOutMarker = mAmap.addMarker(signOutMarkerOptions);
            }

            if(signInLatLng != null){
                if(signOutLatLng != null){
                    try {
                        LatLngBounds latLngBounds = LatLngBounds.builder().include(signInLatLng).include(signOutLatLng).build();
                        mAmap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 10));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    mAmap.moveCamera(CameraUpdateFactory.changeLatLng(signInLatLng));
                }
            }
        }
    }

    /**
     * 计算折线上相邻点之间距离的总和
     */
    private float getDistance(List<LatLng> points){
        // A list with fewer than two points gives 0, because the loop bound size-1 is then 0 or
        // -1.
        float distance = 0;
        for(int i = 0; i < (points.size() - 1); i++){
            LatLng start = points.get(i);
            LatLng end = points.get(i + 1);
            distance += AMapUtils.calculateLineDistance(start, end);
        }
        return distance;
    }

    /**
     * Removes each marker from the map and empties the list; mapTargetTaskCache is left as it is
     * until showTargetView clears it.
     */
    private void removeTargetMarker(){
        if(listTargetMarker != null){
            for(Marker marker: listTargetMarker){
                marker.remove();
            }
            listTargetMarker.clear();
        }
    }

    /**
     * The fields keep their references after removal, and onMapClick still calls hideInfoWindow on
     * them.
     */
    private void removeSignMarker(){
        if(signInMarker != null){
            signInMarker.remove();
        }
        if(signOutMarker != null){
            signOutMarker.remove();
        }
    }

    /**
     * Returning null lets the map keep its default popup frame and take the body from
     * getInfoContents.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * The last marker whose popup body was built; onMapClick hides its popup.
     */
    private Marker curShowMarker;

    @Override
    public View getInfoContents(Marker marker) {
        // Runs only while target markers exist. For a marker missing from mapTargetTaskCache, such
        // as a sign marker, the lookup gives null and the sort throws; the catch then lets control
        // fall through to the sign branch below.
        if(listTargetMarker.size() > 0){
            try {
                curShowMarker = marker;
                View view = getLayoutInflater().inflate(R.layout.layout_simple_list, null);
                List<TskTrgtForTsk> targetInfoList = mapTargetTaskCache.get(marker);
                List<Map<String, String>> listData = new ArrayList<>();

                // Orders the tasks by TskTrgtForTsk's own natural ordering before they are listed.
                Collections.sort(targetInfoList);
                for(TskTrgtForTsk data: targetInfoList){
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("title", "任务名称： " + data.getTskName());
                    dataMap.put("status", "任务状态： " + data.getStatusDesc());
                    listData.add(dataMap);
                }

                SimpleAdapter adapter = new SimpleAdapter(this,
                        listData,
                        R.layout.layout_two_line,
                        new String[]{"title", "status"},
                        new int[]{R.id.tv_line_one, R.id.tv_line_two});
                // Every bound TextView gets text size 14 (in sp, the unit TextView.setTextSize
                // uses by default); returning false lets the adapter still set the text itself.
                adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                    @Override
                    public boolean setViewValue(View view, Object data, String textRepresentation) {
                        if(view instanceof TextView){
                            ((TextView) view).setTextSize(14);
                        }
                        return false;
                    }
                });
                SimpleListView listView =(SimpleListView) view.findViewById(R.id.lv_list);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                return view;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(signDto != null){
            try {
                // The marker title decides between sign-in and sign-out text; a null sign location
                // throws, is caught, and the method returns null.
                if(TITLE_SIGN_IN.equals(marker.getTitle())){
                    View view = getLayoutInflater().inflate(R.layout.layout_two_line, null);
                    TextView firstLine = (TextView) view.findViewById(R.id.tv_line_one);
                    TextView secondLine = (TextView) view.findViewById(R.id.tv_line_two);
                    firstLine.setText("签到时间: " + signDto.getSignInTime());
                    secondLine.setText("签到位置: " + signDto.getSignInGeo().getAddress());
                    return view;
                }else if(TITLE_SINGN_OUT.equals(marker.getTitle())){
                    View view = getLayoutInflater().inflate(R.layout.layout_two_line, null);
                    TextView firstLine = (TextView) view.findViewById(R.id.tv_line_one);
                    TextView secondLine = (TextView) view.findViewById(R.id.tv_line_two);
                    firstLine.setText("签退时间: " + signDto.getSignOutTime());
                    secondLine.setText("签退位置: " + signDto.getSignOutGeo().getAddress());
                    return view;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null means no body for this marker, for example a sign marker when signDto is null.
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        // Returning false leaves the click unconsumed, so the map's own marker handling also runs.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Hides every popup this class can open: the last target popup and both sign popups.
        if (curShowMarker != null) {
            curShowMarker.hideInfoWindow();
        }

        if(signInMarker != null){
            signInMarker.hideInfoWindow();
        }

        if(signOutMarker != null){
            signOutMarker.hideInfoWindow();
        }
    }


    public GeocodeSearch geocoderSearch;
    /**
     * Result of the most recent geocode or reverse-geocode lookup.
     */
    private String selectedAddress = "";
    private LatLng selectedPoint;

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        // Only result code 1000 is handled as success. An empty address list throws when the first
        // item is read and ends in the same error toast.
        if (i == 1000) {
            try {
                selectedAddress = geocodeResult.getGeocodeAddressList().get(0).getFormatAddress();
                selectedPoint = new LatLng(geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint().getLatitude(),
                        geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint().getLongitude());
                //在图标上显示文字信息
                addMarker(selectedPoint, "");
                if (!TextUtils.isEmpty(selectedAddress))
                    Toast.makeText(this, selectedAddress, Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Toast.makeText(this, "抱歉无法获取地址信息，请重新选择！", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, "抱歉无法获取地址信息，请重新选择！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        if (i == 1000) {
            try {
                selectedAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                // The position comes from the query that was sent, not from the result; on any
                // failure the address is reset to an empty string.
                selectedPoint = new LatLng(regeocodeResult.getRegeocodeQuery().getPoint().getLatitude(),regeocodeResult.getRegeocodeQuery().getPoint().getLongitude());
                if (!TextUtils.isEmpty(selectedAddress))
                    Toast.makeText(this, selectedAddress, Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Toast.makeText(this, "抱歉无法获取地址信息，请重新选择！", Toast.LENGTH_LONG).show();
                selectedAddress = "";
            }
        } else {
            Toast.makeText(this, "抱歉无法获取地址信息，请重新选择！", Toast.LENGTH_LONG).show();
            selectedAddress = "";
        }
    }

    /**
     * Draws today's locally stored trail instead of the server data. Fewer than two stored points
     * gives a toast and no change. Otherwise the map is cleared, and only the newest 10000 points
     * are kept: for example, 12500 points become subList(2500, 12500).
     */
    @Override
    protected void showTodayTrackDialog() {
        if (tracksCache != null && tracksCache.size() > 0) {
            tracksCache.clear();
        }
        tracksCache = GpsTrailTableDao.getInstance().getAllTodayGpsCoordinates(CommonUtil.getTodayDate());

        if (tracksCache == null || tracksCache.size() < 2) {
            Toast.makeText(getApplicationContext(), getString(R.string.main_common_track_query_nothing), Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Removes everything already drawn, including server tracks and markers, so the local
            // trail stands alone.
            mAmap.clear();
            if (tracksCache.size() > 10000) {
                tracksCache = tracksCache.subList(tracksCache.size() - 10000, tracksCache.size());
                Toast.makeText(getApplicationContext(), "轨迹点数过多，只显示部分轨迹!", Toast.LENGTH_SHORT).show();
            }
            getPatrolTrackOnMapInfos(tracksCache);
            //画图
            setTodayTracksOnMap(convertGPSToGeoList(tracksCache));
            // 显示信息按钮
            showLocusInfoPop(tracksCache);
        }
    }

    /**
     * Shows the info card with the stored online time (parsed from JSON into OnlineTime) and
     * today's distance. A distance above 1000 m is divided by 1000 and suffixed with kilometres,
     * for example 1523.7 becomes 1.5237 before formatting; 1000 m or less stays in metres.
     */
    private void showLocusInfoPop(List<GeolocationCache> geolocationCaches) {
        StorageValue storageValue = bStorageDBHelper.query(TIMER_FLAG_ONLINE_TIME);
        if(storageValue != null){
            OnlineTime onlineTime = bStorageDBHelper.getGson().fromJson(storageValue.getValue(), OnlineTime.class);
            mTvTime.setText(onlineTime.getHms());
        }

        mLayoutInfo.setVisibility(View.VISIBLE);
        GpsTrailTableDao.getInstance().getFirstAndLastGPSCacheTrackTime(CommonUtil.getTodayDate());
        float dis = getTotalDistance(geolocationCaches);
        String distance = null;
        if (dis > 1000) {
            distance = CommonUtil.getDataWithThreeDecimals(dis / 1000) + "公里";
        } else {
            distance = CommonUtil.getDataWithThreeDecimals(dis) + "米";
        }
        mTvDistance.setText(distance);


    }

    /**
     * 在地图上添加marker
     */
    protected void addMarker(LatLng latlng, String msg) {
        // The marker is draggable and its popup is opened as soon as it is added.
        final MarkerOptions options = new MarkerOptions();
        options.position(latlng);
        options.draggable(true);
        options.title("当前位置");
        options.snippet(msg);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka));
        options.visible(true);
        mAmap.addMarker(options).showInfoWindow();
    }

    /**
     * 画图
     */
    private void setTodayTracksOnMap(List<LatLng> pts) {
        // Needs a non-empty list; the only caller passes at least two points. The first point gets
        // the start icon and the last point gets the end icon.
        LatLng pt = pts.get(0);
        //求最大和最小经纬度
        double minLong = pts.get(0).longitude;
        double maxLong = pts.get(0).longitude;
        double maxLatitu = pts.get(0).latitude;
        double minLatitu = pts.get(0).latitude;
        for (int i = 1; i < pts.size(); i++) {
            LatLng p = pts.get(i);
            if (minLong > p.longitude) {
                minLong = p.longitude;
            }
            if (maxLong < p.longitude) {
                maxLong = p.longitude;
            }

            if (maxLatitu < p.latitude) {
                maxLatitu = p.latitude;
            }

            if (minLatitu > p.latitude) {
                minLatitu = p.latitude;
            }
        }

        // include() only enlarges the box, so including the extreme corners gives the box of all
        // points, whichever variable holds which corner.
        LatLng minLatlng = new LatLng(maxLatitu, maxLong);
        LatLng maxLatlng = new LatLng(minLatitu, minLong);
        mAmap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(minLatlng).include(maxLatlng).build(), 30));

        MarkerOptions stOption = new MarkerOptions()
                .position(pt).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_st));

        pt = pts.get(pts.size() - 1);
        MarkerOptions enOption = new MarkerOptions()
                .position(pt).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_en));

        PolylineOptions polylineOptions = new PolylineOptions().width(10)
                .color(this.getResources().getColor(R.color.light_blue)).addAll(pts);

        mAmap.addMarker(stOption);
        mAmap.addMarker(enOption);
        mAmap.addPolyline(polylineOptions);
    }

    /**
     * Builds a summary with the point count, the distance and an average speed. Speeds are summed
     * (null speeds add nothing but still count), divided by the point count and multiplied by 3.6:
     * speeds 2.0 and 3.0 give 2.5 × 3.6 = 9.0 km/h. Negative results and NaN (0/0 on an empty
     * list) both become 0.
     */
    private StringBuilder getPatrolTrackOnMapInfos(List<GeolocationCache> geolocationCaches) {
        float dis = getTotalDistance(geolocationCaches);
        GpsTrailTableDao.getInstance().getFirstAndLastGPSCacheTrackTime(CommonUtil.getTodayDate());
        StringBuilder sb = new StringBuilder();
        sb.append("您今天总共采集坐标：" + geolocationCaches.size() + "个,");
        sb.append("共行经：");
        if (dis > 1000) {
            sb.append(CommonUtil.getDataWithThreeDecimals(dis / 1000) + "公里,");
        } else {
            sb.append(CommonUtil.getDataWithThreeDecimals(dis) + "米,");
        }

        float speed = 0.0f;
        sb.append("瞬时速度：");
        for (GeolocationCache entry : geolocationCaches) {
            if (null != entry.getSpeed()) {
                speed += entry.getSpeed();
            }
        }
        speed = (speed / (float) geolocationCaches.size()) * 3.6f;
        speed = (speed > 0.0f ? speed : 0.0f);
        sb.append(speed + " km/h");

        return sb;
    }

    /**
     * 坐标数据转换为地图坐标点
     *
     * @param list 坐标数据
     * @return 地图使用的坐标
     */
    private List<LatLng> convertGPSToGeoList(List<GeolocationCache> list) {
        // Keeps the input order, so the first and last entries become the start and end of the
        // drawn line.
        List<LatLng> points = new ArrayList<LatLng>();

        for (GeolocationCache gps : list) {
            points.add(new LatLng(gps.getLatitude(), gps.getLongitude()));
        }
        return points;
    }

    /**
     * 当天轨迹行走距离
     *
     * @param geolocationCaches 坐标数据
     * @return 距离（米）
     */
    private float getTotalDistance(List<GeolocationCache> geolocationCaches) {
        // Sums CommonUtil.getDistance over each adjacent pair, passing longitude before latitude;
        // fewer than two entries give 0.
        float dis = 0f;
        for (int i = 0; i < geolocationCaches.size() - 1; i++) {
            GeolocationCache st = geolocationCaches.get(i);
            GeolocationCache en = geolocationCaches.get(i + 1);
            dis += CommonUtil.getDistance(st.getLongitude(), st.getLatitude(), en.getLongitude(), en.getLatitude());
        }
        return dis;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the card's OK button is handled; it hides the distance and time card.
        if (id == R.id.btn_locus_ok) {
            mLayoutInfo.setVisibility(View.GONE);
        }
    }

    /**
     * 向移动轨迹追加点，首次调用时创建轨迹和移动图标
     */
    private void initRoadData(double lat, double lng) {
        // The first call creates the red line, a flat marker centred on the first point, and the
        // mover thread; later calls append the point to the list returned by getPoints().
        if (mVirtureRoad == null) {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.add(new LatLng(lat, lng));
            polylineOptions.width(10);
            polylineOptions.color(Color.RED);
            mVirtureRoad = mAmap.addPolyline(polylineOptions);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.setFlat(true);
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka));
            markerOptions.position(polylineOptions.getPoints().get(0));
            mMoveMarker = mAmap.addMarker(markerOptions);
            moveLooper();
        } else {
            mVirtureRoad.getPoints().add(new LatLng(lat, lng));
        }
    }

    /**
     * 制造环形轨迹
     */
    private void initCircleRoad(double lat, double lng) {
        // Builds a closed ring 0.02 degrees around (lat, lng). Each point is (lat − cos i·0.02,
        // lng + sin i·0.02), so the ring starts at (lat − 0.02, lng). Once i passes π the step is
        // enlarged, so the second half has fewer points. The start point is added again at the end
        // to close the ring, and the marker is turned toward the second point. The mover thread is
        // not started here.
        PolylineOptions polylineOptions = new PolylineOptions();
        double step = 0.08726646259971647;
        float radius = 0.02f;
        for (double i = 0; i < 2 * Math.PI; i += step) {
            float x = (float) (-Math.cos(i) * 0.02 + lat);
            float y = (float) (Math.sin(i) * 0.02 + lng);
            polylineOptions.add(new LatLng(x, y));
            if (i > Math.PI) {
                step = 0.5235987755982988;
            }
        }

        float x = (float) (-Math.cos(0) * 0.02 + lat);
        float y = (float) (Math.sin(0) * 0.02 + lng);
        polylineOptions.add(new LatLng(x, y));
        polylineOptions.width(10);
        polylineOptions.color(Color.RED);
        mVirtureRoad = mAmap.addPolyline(polylineOptions);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.setFlat(true);
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka));
        markerOptions.position(polylineOptions.getPoints().get(0));
        mMoveMarker = mAmap.addMarker(markerOptions);
        mMoveMarker.setRotateAngle((float) getAngle(0));
    }

    //计算每次偏移的角度
    private double getAngle(int startIndex) {
        // Requires startIndex+1 to be a valid index into the line's points; otherwise it throws a
        // RuntimeException.
        if ((startIndex + 1) >= mVirtureRoad.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
        LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);
        return getAngle(startPoint, endPoint);
    }

    /**
     * 根据点获取图标转的角度
     */
    private double getAngle(LatLng startPoint, LatLng endPoint) {
        // Treats latitude as y and longitude as x. A vertical segment gives 0 when heading north
        // and 180 otherwise. Other segments give atan(slope) in degrees minus 90, plus 180 when
        // the latitude change and the slope have opposite signs. For example, (0,0)→(1,1) gives 45
        // − 90 = −45, and (0,0)→(−1,−1) gives 45 + 180 − 90 = 135.
        double slope = getSlope(startPoint, endPoint);
        if (slope == Double.MAX_VALUE) {
            if (endPoint.latitude > startPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        if ((endPoint.latitude - startPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        double angle = 180 * (radio / Math.PI) + deltAngle - 90;
        return angle;
    }

    /**
     * 算取斜率
     */
    private double getSlope(LatLng startPoint, LatLng endPoint) {
        // Equal longitudes return Double.MAX_VALUE as a vertical-line marker, which getAngle,
        // getXMoveDistance and moveLooper test for. For example, (0,0)→(2,1), with latitude first,
        // gives 2.
        if (endPoint.longitude == startPoint.longitude) {
            return Double.MAX_VALUE;
        }
        double slope = ((endPoint.latitude - startPoint.latitude) / (endPoint.longitude - startPoint.longitude));
        return slope;
    }

    /**
     * 计算每次偏移的斜率
     */
    private double getSlope(int startIndex) {
        // Same bounds rule as getAngle(int), applied to the index of the segment's start point.
        if ((startIndex + 1) >= mVirtureRoad.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
        LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);
        return getSlope(startPoint, endPoint);
    }

    /**
     * 循环进行移动逻辑
     */
    public void moveLooper() {
        // Starts a thread that runs forever. Whenever the line has more than two points, it walks
        // each segment: the marker is placed at the start and rotated toward the end, then stepped
        // along the segment's latitude with a 200 ms pause between steps, and the longitude is
        // computed from the line equation.
        new Thread() {

            @Override
            public void run() {
                while (true) {

                    if (mVirtureRoad != null && mVirtureRoad.getPoints().size() > 2) {
                        for (int i = 0; i < mVirtureRoad.getPoints().size() - 1; i++) {
                            LatLng startPoint = mVirtureRoad.getPoints().get(i);
                            LatLng endPoint = mVirtureRoad.getPoints().get(i + 1);
                            mMoveMarker.setPosition(startPoint);
                            mMoveMarker.setRotateAngle((float) getAngle(startPoint, endPoint));
                            double slope = getSlope(startPoint, endPoint);
                            //是否向下移动
                            boolean isReverse = (startPoint.latitude > endPoint.latitude);

                            double intercept = getInterception(slope, startPoint);
                            // The step is subtracted from j, so it is positive for a southward
                            // segment (j decreases) and negative otherwise (j increases).
                            double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);

                            // The loop continues while (j > end) equals isReverse: northward it
                            // runs while j ≤ end latitude, southward while j > end latitude.
                            for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse); j = j - xMoveDistance) {
                                LatLng latLng = null;
                                if (slope != Double.MAX_VALUE) {
                                    // Solves lat = slope·lng + intercept for the longitude.
                                    latLng = new LatLng(j, (j - intercept) / slope);
                                } else {
                                    // On a vertical segment the longitude stays constant.
                                    latLng = new LatLng(j, startPoint.longitude);
                                }
                                mMoveMarker.setPosition(latLng);
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }
            }
        }.start();

    }

    /**
     * 根据点和斜率算取截距
     */
    private double getInterception(double slope, LatLng point) {
        // From lat = slope·lng + b: a point at lat 3, lng 1 with slope 2 gives b = 1.
        double interception = point.latitude - slope * point.longitude;
        return interception;
    }

    /**
     * 计算每次移动的距离
     */
    private double getXMoveDistance(double slope) {
        // Returns the latitude part of a unit-length step along the line, |slope|/√(1+slope²):
        // slope 1 gives about 0.7071, slope 0 gives 0, and a vertical line gives 1.0.
        if (slope == Double.MAX_VALUE) {
            return 1.0;
        }
        return Math.abs((1.0 * slope) / Math.sqrt(1 + slope * slope));
    }

    /**
     * 收集轨迹的全部坐标点并进行纠偏
     */
    private void showPersonTrack1(PersonTrackDto track) {
        // Flattens every segment's points into one list and sends it for road-snapping. Segments
        // with a null point list are skipped, but points with longitude 0 are kept, unlike in
        // showSubsectionLine.
        if (track != null) {
            List<PositionInfoDto> pointInfos = track.getTrack();
            if (pointInfos != null) {
                List<LatLng> latLngs = new ArrayList<>();
                for (int i = 0; i < pointInfos.size(); i++) {
                    List<CoordPoint> points = pointInfos.get(i).getPoint();
                    if (points == null) {
                        continue;
                    }
                    for (int j = 0; j < points.size(); j++) {
                        CoordPoint point = points.get(j);
                        latLngs.add(new LatLng(point.getLatitude(), point.getLongitude()));
                    }
                }
                traceGrasp(latLngs);
            }
        }
    }

    /**
     * Uses the same type-to-colour rules as showSubsectionLine, with a width of 6 dp converted to
     * pixels.
     */
    private void showCorrectTrack(List<LatLng> latLngs, int type) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(latLngs);
        polylineOptions.width(UIUtils.dip2px(6.0));
        if (1 == type) {
            polylineOptions.color(getResources().getColor(R.color.person_track_normal));
        } else if (2 == type) {
            polylineOptions.color(getResources().getColor(R.color.person_track_nonetwork));
        } else if (3 == type) {
            polylineOptions.color(getResources().getColor(R.color.person_track_nogps));
            polylineOptions.setDottedLine(true);
        } else {
            polylineOptions.color(getResources().getColor(R.color.person_track_normal));
        }
        mAmap.addPolyline(polylineOptions);
    }

    private LBSTraceClient mTraceClient;
    /**
     * Overlays keyed by the line ID that is passed to the trace client; the listener callbacks
     * look up their overlay by that ID.
     */
    private ConcurrentMap<Integer, TraceOverlay> mOverlayList = new ConcurrentHashMap<Integer, TraceOverlay>();

    /**
     * Not changed anywhere in this class, so one activity runs at most one correction; later calls
     * to traceGrasp only report its status.
     */
    private int mSequenceLineID = 1000;

    /**
     * 轨迹路线自动纠偏
     */
    private void correctTrack(List<LatLng> traceList, int index) {
        // Creates the client on first use, converts each point to a TraceLocation with only
        // latitude and longitude set, and sends the request with index as the line ID and type
        // argument 1.
        if (null == mTraceClient) {
            mTraceClient = new LBSTraceClient(UIUtils.getContext());
        }
        List<TraceLocation> locationList = new ArrayList<>();
        for (int i = 0; i < traceList.size(); i++) {
            TraceLocation location = new TraceLocation();
            location.setLatitude(traceList.get(i).latitude);
            location.setLongitude(traceList.get(i).longitude);
            locationList.add(location);
        }
        mTraceClient.queryProcessedTrace(index, locationList, 1, new MyTraceListener());
    }

    /**
     * If an overlay for the line ID already exists, zooms to it and toasts text for status 1 to 4
     * (in progress, done, failed, started); any other status produces an empty toast. Otherwise
     * creates the overlay, fits the camera to the points, and requests the snapped trace with a
     * new client.
     */
    private void traceGrasp(List<LatLng> traceList) {
        if (mOverlayList.containsKey(mSequenceLineID)) {
            TraceOverlay overlay = mOverlayList.get(mSequenceLineID);
            overlay.zoopToSpan();
            int status = overlay.getTraceStatus();
            String statusInfo = "";
            if (status == 1) {
                statusInfo = "该线路轨迹纠偏进行中...";
            } else if (status == 2) {
                statusInfo = "该线路轨迹已完成";
            } else if (status == 3) {
                statusInfo = "该线路轨迹失败";
            } else if (status == 4) {
                statusInfo = "该线路轨迹纠偏已经开始";
            }
            Toast.makeText(getApplicationContext(), statusInfo, Toast.LENGTH_SHORT).show();
            return;
        }
        TraceOverlay overlay = new TraceOverlay(mAmap);
        // Registered before the query is sent, so the listener's callbacks find the overlay under
        // this ID.
        mOverlayList.put(mSequenceLineID, overlay);
        overlay.setProperCamera(traceList);

        mTraceClient = new LBSTraceClient(getApplicationContext());

        mTraceClient.queryProcessedTrace(mSequenceLineID, getTraceList(traceList), 1, new MyTraceListener());
    }

    /**
     * 获取轨迹列表
     */
    private List<TraceLocation> getTraceList(List<LatLng> pathLinePoints) {
        // Same conversion as in correctTrack: only latitude and longitude are copied, in input
        // order.
        List<TraceLocation> locationList = new ArrayList<>();
        for (int i = 0; i < pathLinePoints.size(); i++) {
            TraceLocation location = new TraceLocation();
            location.setLatitude(pathLinePoints.get(i).latitude);
            location.setLongitude(pathLinePoints.get(i).longitude);
            locationList.add(location);
        }
        return locationList;
    }

    private void cleanFinishTrace() {
        // Removes overlays whose status is 2 or 3 (set by onFinished and onRequestFailed) from
        // both the map and the registry. ConcurrentHashMap iteration tolerates the removal without
        // a ConcurrentModificationException.
        for (Map.Entry<Integer, TraceOverlay> entry : mOverlayList.entrySet()) {
            Integer key = entry.getKey();
            TraceOverlay value = entry.getValue();
            if (value.getTraceStatus() == 2 || value.getTraceStatus() == 3) {
                value.remove();
                mOverlayList.remove(key);
            }
        }
    }

    /**
     * Turns trace callbacks into overlay statuses: 1 while segments arrive, 2 on finish with the
     * reported distance stored, and 3 on failure after the error text is toasted. Callbacks for
     * line IDs not in mOverlayList are ignored.
     */
    private class MyTraceListener implements TraceListener {
        @Override
        public void onRequestFailed(int lineID, String errorInfo) {
            Logger.d("onRequestFailed");
            ToastUtils.showStr(errorInfo);
            if (mOverlayList.containsKey(lineID)) {
                TraceOverlay traceOverlay = mOverlayList.get(lineID);
                traceOverlay.setTraceStatus(3);
            }
        }

        @Override
        public void onTraceProcessing(int lineID, int index, List<LatLng> segments) {
            // A callback without segments changes neither the status nor the overlay.
            if (segments == null) {
                return;
            }
            if (mOverlayList.containsKey(lineID)) {
                TraceOverlay traceOverlay = mOverlayList.get(lineID);
                traceOverlay.setTraceStatus(1);
                traceOverlay.add(segments);
            }
        }

        @Override
        public void onFinished(int lineID, List<LatLng> linepoints, int distance, int waitingtime) {
            Logger.d("轨迹纠偏成功");
            if (mOverlayList.containsKey(lineID)) {
                TraceOverlay traceOverlay = mOverlayList.get(lineID);
                traceOverlay.setTraceStatus(2);
                traceOverlay.setDistance(distance);
            }
        }
    }
}
