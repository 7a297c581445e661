/*
 * Shows the tasks near the device's current position both as a list and as numbered map markers,
 * with a detail panel for whichever task is selected. A location fix from the AMap client reaches
 * MyLocationListenner, which feeds the map's location layer, asks NearbyTaskHttpService for nearby
 * tasks and recenters the camera. The service's reply arrives in mHandler, which rebuilds the
 * markers and the adapter's list. Selection state lives in preMarker, markerMap and taskInfoMap,
 * and each marker's title holds its task id so a tapped marker can be traced back to its task.
 * onCreate must run initView before initMapView and initListener, since both use views that
 * initView finds.
 */
package cn.mr.venus.nearbytask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.dao.TermTableDao;
import cn.mr.venus.dto.MobileNativeTaskDto;
import cn.mr.venus.dto.MobileTerminologyDto;
import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.taskdetails.TaskDetailActivity;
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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NearbyTaskListActivity extends BaseVenusActivity implements LocationSource, AMap.OnMarkerClickListener {

    /**
     * Request code for every TaskDetailActivity launch; onActivityResult refreshes only when this
     * code comes back with result code 200.
     */
    public static final int TASK_NEED_REFRESH = 0x5555;//提交成功，返回列表刷新数据
    /**
     * Intent extra key that carries the chosen task's id to TaskDetailActivity.
     */
    public static final String TASK_ID = "task_id";
    private ItemRemoveRecyclerView mRvNearbyTask;
    private NearbyTaskAdapter mAdapterNearbyTask;
    private TextView mTvNoTask;
    private List<MobileNativeTaskDto> mListNearbyTask;//附近任务列表
    private MapView mMapView;
    private AMap mAmap;
    /**
     * Callback the map hands to activate; the location listener acts only while this is non-null,
     * so fixes that arrive after deactivate are ignored.
     */
    public OnLocationChangedListener mListener;
    private AMapLocationClient aMapLocationClient;
    public MyLocationListenner locationListensr = new MyLocationListenner();
    private AMapLocationClientOption mLocationOption;
    /**
     * preMarker is the task marker currently drawn with the checked icon, so the next selection,
     * close or show-list action can switch it back to unchecked.
     */
    private Marker locationMarker, preMarker;  //自己的标记，之前标记
    /**
     * Maps a task id to its task, so a marker's title can be turned back into the task and its
     * list position.
     */
    private HashMap<String, MobileNativeTaskDto> taskInfoMap = new HashMap<>();
    private HashMap<String, Marker> markerMap = new HashMap<>();//任务id和Marker的映射
    private LinearLayout mLlTaskDetails;//任务详情
    private TextView mTvVisitingTime, mTvAddress, mTvName, mTvTelephoneNumber, mTvTaskName, mTvFinishTime, mTvDeal;
    private ImageView mIvTelephone, mIvClose;
    private Button mBtnShowList;
    private LinearLayout ll_list;
    private NearbyTaskHttpService nearbyTaskHttpService;
    private LinearLayout mLlMapSettings;
    private ImageButton mBtnCurLoc, mBtnZoomUp, mBtnZoomDown;

    /**
     * Created with the no-argument constructor on the thread that builds the activity, so
     * handleMessage runs on that thread's looper and may update views directly.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //请求附近任务列表
            if (msg.what == 9880){
                // Any new result returns the screen to the list: the show-list button and the
                // detail panel are hidden first.
                mBtnShowList.setVisibility(View.GONE);
                mLlTaskDetails.setVisibility(View.GONE);
                // The response data is cast unchecked to the task list; any exception during the
                // rebuild is only printed, which can leave the screen partly updated.
                ResponseData responseData = (ResponseData) msg.obj;
                try {
                    mListNearbyTask = (List<MobileNativeTaskDto>) responseData.getData();
                    // Both maps and preMarker are reset along with the map, so no task id keeps
                    // pointing at a marker that has just been removed.
                    mAmap.clear(true);
                    markerMap.clear();
                    taskInfoMap.clear();
                    preMarker = null;
                    //自己的点
                    GeolocationCache gcache = gInitApplication.getGeolocationCache();
                    // A cached latitude of 0 is treated as no known position, and no own-position
                    // marker is drawn.
                    if (gcache!=null&&gcache.getLatitude()!=0) {
                        LatLng latLng = new LatLng(gcache.getLatitude(), gcache.getLongitude());
                        // Removes the previous own-position marker so repeated results do not
                        // stack copies of it.
                        if (locationMarker!=null)
                            locationMarker.remove();
                        MarkerOptions options = new MarkerOptions();
                        options.position(latLng);
                        locationMarker=mAmap.addMarker(options);
                        // Drawn on top so the own-position marker is not hidden by task markers
                        // added after it.
                        locationMarker.setToTop();
                        locationMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location));
                    }

                    // A null or empty list shows the no-task text and hides the list.
                    if (mListNearbyTask!=null&&mListNearbyTask.size()>0){
                        //有附近任务的情况
                        mTvNoTask.setVisibility(View.GONE);
                        mRvNearbyTask.setVisibility(View.VISIBLE);
                        mAdapterNearbyTask.setmList(mListNearbyTask);
                        mAdapterNearbyTask.notifyDataSetChanged();

                        for (int i=0;i<mListNearbyTask.size();i++){
                            MobileNativeTaskDto task=mListNearbyTask.get(i);
                            // The index is stored on the task so that marker numbers always match
                            // list rows; for example, the task at index 2 is labelled "3" both
                            // here and when it is later restyled.
                            task.setPosition(i);
                            taskInfoMap.put(task.getId(),task);
                            double latitude = task.getAddress().getLatitude();
                            double longitude = task.getAddress().getLongitude();
                            // A task with either coordinate equal to 0 gets no marker but still
                            // appears in the list and in taskInfoMap, so markerMap can hold fewer
                            // entries than the list.
                            if (latitude==0 || longitude ==0){
                                continue;
                            }
                            LatLng latLng = new LatLng(latitude,longitude);
                            //在地图添加标记
                            MarkerOptions options = new MarkerOptions();
                            // Centers the numbered bubble on the task's coordinates.
                            options.anchor(0.5f,0.5f);
                            options.position(latLng);//地址经纬度
                            // The title is the task id; onMarkerClick and the restore paths look
                            // up the task by it, and the own-position marker has no title.
                            options.title(task.getId());//任务id
                            options.icon(BitmapDescriptorFactory.fromBitmap(getWaterMarkerBitmap(i,R.drawable.task_uncheck)));
                            markerMap.put(task.getId(),mAmap.addMarker(options));
                        }
                    }else {
                        //处理没有列表数据情况
                        mTvNoTask.setVisibility(View.VISIBLE);
                        mRvNearbyTask.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_task_list);
        initData();
        initView();
        initMapView();
        // The MapView needs the activity lifecycle forwarded to it; onResume, onPause and
        // onDestroy do the same.
        mMapView.onCreate(savedInstanceState);
        initListener();
    }

    /**
     * The built-in my-location and zoom buttons are hidden because initView adds its own. Making
     * this activity the location source and enabling the location layer leads the map to call
     * activate, which starts the first fix.
     */
    private void initMapView() {
        if (mAmap == null) {
            mAmap = mMapView.getMap();
        }
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        // A fully transparent accuracy circle with no border, so only the location icon is
        // visible.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my_location));

        UiSettings mUiSettings=mAmap.getUiSettings();
        mUiSettings.setMyLocationButtonEnabled(false); //隐藏"我的位置"按钮
        mUiSettings.setZoomControlsEnabled(false);//隐藏缩放按钮
        mUiSettings.setMyLocationButtonEnabled(false);

        mAmap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        mAmap.setLocationSource(this);//设置定位监听，这里要实现LocationSource接口
        mAmap.setMyLocationEnabled(true);// 显示定位层并可触发定位
        // Locate mode shows the position from a fix and moves the camera to it.
        mAmap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);//设置定位的类型为定位模式
        mAmap.setOnMarkerClickListener(this);//设置点击marker事件监听器
    }

    /**
     * Passes mHandler to the service, which is how the list reply reaches handleMessage.
     */
    private void initData(){
        mListNearbyTask = new ArrayList<>();
        nearbyTaskHttpService = new NearbyTaskHttpService(this,mHandler);
    }

    /**
     * The title uses the user's term for "任务" from TermTableDao, so it follows any custom wording.
     */
    private void initView(){
        //动态设置标题
       TermTableDao termTableDao=new TermTableDao();
       MobileTerminologyDto mobileTerminologyDto=termTableDao.queryTerm("任务");
        String term="任务";
        if(mobileTerminologyDto!=null){
            // A non-empty custom name wins; otherwise the default name is used even if that is
            // empty; with no entry at all the literal term stays.
            if(!StringUtils.isEmpty(mobileTerminologyDto.getSelfDefineName())){
                term=mobileTerminologyDto.getSelfDefineName();
            }else {
                term=mobileTerminologyDto.getDefaultName();
            }
        }
        initTitleBar("附近"+term, true);

        //地图view的初始化
        mMapView = (MapView) findViewById(R.id.mv_antl_nearbytaskmap);

        mRvNearbyTask = (ItemRemoveRecyclerView) findViewById(R.id.rv_antl_nearbytaskcontent);
        mTvNoTask = (TextView) findViewById(R.id.tv_antl_notask);

        mLlTaskDetails=(LinearLayout)findViewById(R.id.ll_antl_taskdetails);
        // Brought to the front so the detail panel draws over the map.
        mLlTaskDetails.bringToFront();
        mLlTaskDetails.setAlpha(0.9f);
        //任务详情控件
        mTvVisitingTime=(TextView)findViewById(R.id.tv_antl_visitingtime);//上门时间
        mTvFinishTime=(TextView)findViewById(R.id.tv_antl_finishtime);//完结时间
        mTvAddress=(TextView)findViewById(R.id.tv_antl_address);//地址
        mTvName=(TextView)findViewById(R.id.tv_antl_name);//人名
        mTvTelephoneNumber=(TextView)findViewById(R.id.tv_antl_telephonenumber);//电话号码
        mIvTelephone=(ImageView)findViewById(R.id.iv_antl_telephone);//电话
        mTvDeal=(TextView)findViewById(R.id.tv_antl_deal);//处理按钮
        mTvTaskName=(TextView)findViewById(R.id.tv_antl_taskname);//任务名称
        mIvClose=(ImageView)findViewById(R.id.iv_antl_close);//关闭标志

        //收回列表
        ll_list=(LinearLayout)findViewById(R.id.ll_list);
        ll_list.setAlpha(0.9f);
        mBtnShowList=(Button)findViewById(R.id.btn_antl_showlist);
        mBtnShowList.setAlpha(0.9f);
        findViewById(R.id.view_antl_yinying).setAlpha(0.2f);

        //地图设置
        mLlMapSettings = (LinearLayout) findViewById(R.id.ll_antl_mapsetting);
        // The custom locate and zoom buttons come from a separate layout placed in the settings
        // container and raised above the map.
        LinearLayout layoutMapZoomLoc = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_map_zoom_loc, null);
        mBtnCurLoc = (ImageButton) layoutMapZoomLoc.findViewById(R.id.btn_map_loc);
        mBtnZoomUp = (ImageButton) layoutMapZoomLoc.findViewById(R.id.btn_map_zoom_up);
        mBtnZoomDown = (ImageButton) layoutMapZoomLoc.findViewById(R.id.btn_map_zoom_down);
        mLlMapSettings.addView(layoutMapZoomLoc);
        mLlMapSettings.bringToFront();

        //设置此activity适配器
        mAdapterNearbyTask=new NearbyTaskAdapter(this);
        mRvNearbyTask.setLayoutManager(new LinearLayoutManager(this));
        mRvNearbyTask.setAdapter(mAdapterNearbyTask);

    }

    /**
     * Wires the list rows, the show-list button and the custom map buttons. The detail panel's
     * buttons are wired separately in fillInTakView, because they depend on the task being shown.
     */
    private void initListener(){
        mRvNearbyTask.setOnItemClickListener(new OnItemClickListener(){

            @Override
            public void onItemClick(View view, int position) {
                // The row position is the same index the handler stored on the task, so the label
                // drawn below matches the row.
                final MobileNativeTaskDto task=mListNearbyTask.get(position);
                // Switches the previous selection back to its unchecked numbered icon, using the
                // position stored on its task.
                if(preMarker!=null){
                    //恢复上一个
                    Log.d("preMarker----title0",preMarker.getTitle());
                    MobileNativeTaskDto taskDto=taskInfoMap.get(preMarker.getTitle());
                    preMarker.setIcon(BitmapDescriptorFactory.fromBitmap(getWaterMarkerBitmap(taskDto.getPosition(),R.drawable.task_uncheck)));
                }
                //设置当前标记为选中状态（无坐标的任务没有标记）
                Marker marker=markerMap.get(task.getId());
                if (marker!=null){
                    marker.setToTop();

                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(getWaterMarkerBitmap(position,R.drawable.task_checked)));

                    // Only a task that has a marker becomes preMarker; selecting one without
                    // coordinates leaves the earlier marker recorded.
                    preMarker=marker;//赋值给上一个选中的marker
                    Log.d("preMarker----title1",preMarker.getTitle());
                }
                //展示详情面板
                mBtnShowList.setVisibility(View.VISIBLE);
                mRvNearbyTask.setVisibility(View.GONE);
                mLlTaskDetails.setVisibility(View.VISIBLE);

                fillInTakView(task);

                //修改地图中心点
                double latitude = task.getAddress().getLatitude();
                double longitude = task.getAddress().getLongitude();
                // Without coordinates the panel is still shown, but the camera stays where it is.
                if (latitude==0 || longitude ==0){
                    return;
                }
                LatLng latLng = new LatLng(latitude,longitude);
                mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            }

            @Override
            public void onDeleteClick(int position) {
                if (mListNearbyTask!=null){
                    MobileNativeTaskDto task=mListNearbyTask.get(position);
                    intentSubmitTask(task.getId());
                }
            }
        });

        //收回列表
        mBtnShowList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecks the selected marker before going back to the list; preMarker itself is
                // kept.
                if(preMarker!=null){
                    Log.d("preMarker----title2",preMarker.getTitle());
                    MobileNativeTaskDto taskDto=taskInfoMap.get(preMarker.getTitle());
                    preMarker.setIcon(BitmapDescriptorFactory.fromBitmap(getWaterMarkerBitmap(taskDto.getPosition(),R.drawable.task_uncheck)));
                }

                mBtnShowList.setVisibility(View.GONE);
                mLlTaskDetails.setVisibility(View.GONE);
                mRvNearbyTask.setVisibility(View.VISIBLE);
            }
        });

        mBtnCurLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new single fix, which through the listener re-requests nearby tasks and
                // recenters the map.
                initLoc();
            }
        });

        mBtnZoomUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom steps move the camera at once, without animation.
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

    private void intentSubmitTask(String taskId){
        //启动提交界面
        Intent intent = new Intent(this, TaskDetailActivity.class);
        intent.putExtra(TASK_ID,taskId);
        startActivityForResult(intent,TASK_NEED_REFRESH);
    }

    /**
     * Called by the map once the location layer is enabled; stores the callback and then starts a
     * fix.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener=onLocationChangedListener;
        initLoc();
    }

    /**
     * The client and its options are built lazily and reused until deactivate destroys them.
     * Because once-location is set, each call starts a single fix, giving at most one listener
     * callback and one task request.
     */
    private void initLoc() {
        //初始化定位
        if (aMapLocationClient == null) {
            aMapLocationClient = new AMapLocationClient(getApplicationContext());
            //设置定位回调监听
            aMapLocationClient.setLocationListener(locationListensr);
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //返回地址信息
            mLocationOption.setNeedAddress(true);
            //只定位一次
            mLocationOption.setOnceLocation(true);
            //强制刷新WIFI
            mLocationOption.setWifiActiveScan(true);
            //不允许模拟位置
            mLocationOption.setMockEnable(false);
            //给定位客户端对象设置定位参数
            aMapLocationClient.setLocationOption(mLocationOption);
        }
        //启动定位
        aMapLocationClient.startLocation();
    }

    /**
     * Stops and destroys the client and clears it, so the next initLoc builds a new one.
     */
    @Override
    public void deactivate() {
        mListener=null;
        if (aMapLocationClient!=null){
            aMapLocationClient.stopLocation();
            aMapLocationClient.onDestroy();
        }
        aMapLocationClient=null;
    }
    /**
     * Markers without a title, such as the own-position marker, are ignored. Returning true
     * consumes every tap, so the map's default marker handling does not run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        //获取绑定的信息
        if (marker.getTitle() != null) {
            //隐藏信息窗体
            marker.hideInfoWindow();
            //恢复上一个标记
            if (preMarker!=null){
                // The previous marker's task is found through its title, which gives the number
                // for its unchecked icon.
                MobileNativeTaskDto task=taskInfoMap.get(preMarker.getTitle());
                preMarker.setIcon(BitmapDescriptorFactory.fromBitmap(getWaterMarkerBitmap(task.getPosition(),R.drawable.task_uncheck)));
            }
            //得到信息，显示信息
            MobileNativeTaskDto task=taskInfoMap.get(marker.getTitle());
            //设置图标
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(getWaterMarkerBitmap(task.getPosition(),R.drawable.task_checked)));
            //赋值preMarker
            preMarker=marker;

            //切换展示列表和详情
            mRvNearbyTask.setVisibility(View.GONE);
            mBtnShowList.setVisibility(View.VISIBLE);
            mLlTaskDetails.setVisibility(View.VISIBLE);
            fillInTakView(task);
        }
        return true;
    }

    /**
     * Reacts only while the map's callback is set and the fix is non-null.
     */
    public class MyLocationListenner implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (mListener != null ){
                if (aMapLocation != null ){
                    // An error code of 0 means the fix succeeded.
                    if (aMapLocation.getErrorCode() == 0 ){
                        mListener.onLocationChanged(aMapLocation);
                        //根据经纬度去查询列表
                        nearbyTaskHttpService.listNearByTasks(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                        // Centers on the fix at zoom level 16.
                        mAmap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude()),16));
                    }else {
                        // Failures log the AMap error code and text, but show the user only a
                        // general retry message.
                        String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                        Log.e("AmapErr",errText);
                        ToastUtils.showStr("定位失败,请重新定位");
                    }
                }
            }
        }
    }

    //暂停连续定位
    public void stopConstantLocate(){
        if(aMapLocationClient != null){
            aMapLocationClient.unRegisterLocationListener(locationListensr); // 注销掉监听
            aMapLocationClient.stopLocation(); // 停止定位
        }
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

    //销毁监听
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopConstantLocate();
        if (mMapView!=null){
            mMapView.onDestroy();
        }
    }

    //把任务信息填充到控件上
    private void fillInTakView(final MobileNativeTaskDto task){
        mTvVisitingTime.setText(task.getDispatchDate());
        mTvFinishTime.setText(task.getRequiredEndTime());
        mTvAddress.setText(task.getAddress().getAddress());
        mTvName.setText(task.getContacts());//姓名
        mTvTaskName.setText(task.getName());//任务名
        mTvTelephoneNumber.setText(task.getContactNumber());//电话

        //打电话
       mIvTelephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The call action dials the contact number directly instead of opening the dialer,
                // which needs the CALL_PHONE permission.
                intent.setAction("android.intent.action.CALL");
                intent.setData(Uri.parse("tel:" + task.getContactNumber()));
                startActivity(intent);
                }
        });

        //处理
        mTvDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //启动提交界面
                Intent intent = new Intent(NearbyTaskListActivity.this, TaskDetailActivity.class);
                intent.putExtra(TASK_ID,task.getId());
                // Uses the same request code as intentSubmitTask, so a successful submit from
                // either path refreshes the screen.
                startActivityForResult(intent,TASK_NEED_REFRESH);
            }
        });

        //关闭
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the panel restores the selected marker's unchecked icon and returns to
                // the list.
                if(preMarker!=null){
                    //恢复上一个
                    Log.d("preMarker----title5",preMarker.getTitle());
                    MobileNativeTaskDto taskDto=taskInfoMap.get(preMarker.getTitle());
                    preMarker.setIcon(BitmapDescriptorFactory.fromBitmap(getWaterMarkerBitmap(taskDto.getPosition(),R.drawable.task_uncheck)));
                }
                mLlTaskDetails.setVisibility(View.GONE);
                mBtnShowList.setVisibility(View.GONE);
                mRvNearbyTask.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Only a result of 200 for TASK_NEED_REFRESH refreshes the screen; any other result leaves it
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TASK_NEED_REFRESH && resultCode == 200){
            //刷新当前页面
            mBtnShowList.setVisibility(View.GONE);
            mLlTaskDetails.setVisibility(View.GONE);
            mRvNearbyTask.setVisibility(View.VISIBLE);
            // A new fix re-requests tasks, and the handler then rebuilds the list and markers.
            initLoc();
        }
    }
    //生成带编号的标记图
    public Bitmap getWaterMarkerBitmap(int position,int resource) {
        return ImageUtils.drawTextToBubbleCenter(this, BitmapFactory.decodeResource(getResources(), resource),StringUtils.toString(position+1), 10, Color.WHITE);
    }
}
