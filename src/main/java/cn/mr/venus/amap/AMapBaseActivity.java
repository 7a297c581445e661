/*
 * Base map screen. onCreate inflates a shared layout, passes lifecycle calls on to the MapView,
 * opens the coordinate database, hides optional controls, then sets up the map and starts a
 * high-accuracy location client that polls every 5 seconds. The first good fix is stored in
 * pointLat and pointLng, notifies the finish listener and stops polling. currentLocation prefers
 * the application's cached geolocation and restarts the client only when that cache is missing or
 * has zero latitude. Today's track is read from the database, trimmed to the latest 10000 points,
 * summarised as point count, distance and average speed, and drawn as a polyline with start and
 * end markers fitted to the view.
 */
package cn.mr.venus.amap;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.dao.GpsTrailTableDao;
import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.widget.CommonAMapAmsActionBar;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.List;

/**
 * AMapBaseActivity
 */
public class AMapBaseActivity extends BaseVenusActivity implements LocationSource {

	/**
	 * Created lazily by getGsonInstance and shared with AMapDBOpenHelper, which uses it to parse
	 * stored JSON rows.
	 */
	private static Gson gson = null;

	// 获取数据库操作对象，实为单例模式
	public AMapDBOpenHelper aMapDBOpenHelper;

	// 顶部导航
	protected ImageButton mBtnZoomUp, mBtnZoomDown, mBtnCurLoc;
	protected ImageButton mOptMapLayer, mOptMapSearch, mOptResLayer;
	protected ImageView mOptLocation; // 定位
	protected LinearLayout mLayoutInfoView, mLayoutFooterView; // 定位详细信息区域
	protected LinearLayout mLayoutRightFooter, mLayoutLeftFooter;
	protected LinearLayout mLayoutNavArea, mLayoutLayerArea;
	private Button mOptNavPrev, mOptNavNext; // 左右导航
	public Button mBtnConfirm;

	// 高德地图
	public AMap mAmap;
	protected MapView mMapView;
	/**
	 * Follows the LocationSource contract: activate stores the map's listener and deactivate
	 * clears it.
	 */
	public OnLocationChangedListener mListener;
	public AMapLocationClient aMapLocationClient;
	/**
	 * Kept as one instance so that stopConstantLocate and currentLocation can unregister exactly
	 * the object that initMap registered.
	 */
	public MyLocationListenner locationListensr = new MyLocationListenner();
	/**
	 * When set, it is told after each fix, whether the fix came from the location client or from
	 * the cache in currentLocation. When null, currentLocation places its own marker instead.
	 */
	protected LoactionFinshedListener locateFinishedListener; // 定位完成回调监听器
	public CommonAMapAmsActionBar mMapTitleBar; // 自定义ActionBar
	/**
	 * Kept so that currentLocation removes the previous marker before adding a new one, which
	 * leaves at most one such marker on the map.
	 */
	protected Marker mCurLocationMarker;

	// 记录当前位置的维度与经度
	public Double pointLat;
	/**
	 * Both fields are boxed Doubles, so they stay null until the first fix or cache read fills
	 * them.
	 */
	public Double pointLng;

	public static Gson getGsonInstance() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acty_common_baseamap);
		mMapView = (MapView) findViewById(R.id.mv_base_common_mapView);
		// The MapView must receive onCreate with the saved state before initMap calls getMap on
		// it.
		mMapView.onCreate(savedInstanceState);
		// initData runs first so that aMapDBOpenHelper exists before any track query. initMap
		// depends on mMapView, which is assigned above.
		initData();
		initView();
		initMap();
		initListener();
	}

	/**
	 * 获取数据对象
	 */
	private void initData() {
		// 初始化sqlite连接
		aMapDBOpenHelper = AMapDBOpenHelper.getInstance(this);
	}

	/**
	 * 初始界面对象
	 */
	private void initView() {
		mMapTitleBar = (CommonAMapAmsActionBar) findViewById(R.id.common_amap_action_bar_title);

		// 顶部导航
		mLayoutInfoView = (LinearLayout) findViewById(R.id.llayout_base_common_info_show);
		mLayoutLayerArea = (LinearLayout) findViewById(R.id.llayout_base_common_layer_area);
		mLayoutNavArea = (LinearLayout) findViewById(R.id.llayout_base_common_navBtnArea);
		mLayoutFooterView = (LinearLayout) findViewById(R.id.llayout_base_common_rootView);
		mLayoutRightFooter = (LinearLayout) findViewById(R.id.llayout_base_common_right_footer);
		mLayoutLeftFooter = (LinearLayout) findViewById(R.id.llayout_base_common_left_footer);
		// 工具按钮
		mOptLocation = (ImageView) findViewById(R.id.imgBtn_base_common_customLocation);
		mOptMapLayer = (ImageButton) findViewById(R.id.imgBtn_base_common_searchButton);
		mOptMapSearch = (ImageButton) findViewById(R.id.imgBtn_base_common_searchButton);
		mOptResLayer = (ImageButton) findViewById(R.id.imgBtn_base_common_res_layerButton);
		// 导航按钮区域
		mOptNavPrev = (Button) findViewById(R.id.btn_base_common_nav_pre);
		mOptNavNext = (Button) findViewById(R.id.btn_base_common_nav_next);
		// 最下方和右下角的按钮
		mBtnConfirm = (Button) findViewById(R.id.btn_base_common_confirm);

		mBtnConfirm.setVisibility(View.GONE);
		mLayoutLayerArea.setVisibility(View.GONE);
		mLayoutRightFooter.setVisibility(View.GONE);
		mOptLocation.setVisibility(View.GONE);
	}

	/**
	 * 初始化地图
	 */
	public void initMap() {
		// This guard keeps the first map object and its zoom level of 16 if initMap runs again.
		// The location style and the location client below are rebuilt on every call.
		if (mAmap == null) {
			// 地图初始化
			mAmap = mMapView.getMap();
			// 地图缩放
			mAmap.moveCamera(CameraUpdateFactory.zoomTo(16));
		}
		// 设置定位的图层
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// A fully transparent stroke and fill with zero width hide the accuracy circle drawn
		// around the my-location dot.
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
		myLocationStyle.strokeWidth(0.0f);
		mAmap.setMyLocationStyle(myLocationStyle);
		// 不显示地图上的缩放按钮
		mAmap.getUiSettings().setZoomControlsEnabled(false);
		mAmap.getUiSettings().setMyLocationButtonEnabled(false);

		// high-level定位
		if (aMapLocationClient != null) {
			// Any previous client is destroyed before it is replaced, so repeated initMap calls do
			// not leave two clients polling.
			aMapLocationClient.onDestroy();
		}
		aMapLocationClient = new AMapLocationClient(this);
		AMapLocationClientOption multMapLocationClientOption = new AMapLocationClientOption();
		aMapLocationClient.setLocationListener(locationListensr);
		multMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// The interval is in milliseconds, giving one fix every 5 s until stopConstantLocate runs;
		// the listener calls that after the first valid fix.
		multMapLocationClientOption.setInterval(5000);
		aMapLocationClient.setLocationOption(multMapLocationClientOption);
		// 开始定位
		aMapLocationClient.startLocation();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		if (aMapLocationClient != null) {
			aMapLocationClient.onDestroy();
		}
	}

	/**
	 * Draws today's track straight onto the map when at least two points are stored; otherwise it
	 * only shows a toast.
	 */
	protected void showTodayTrackDialog() {
		String todayDate = CommonUtil.getTodayDate();
		List<LatLng> list = aMapDBOpenHelper.getAllTodayCoordinatesRec(todayDate);
		if (list != null && list.size() >= 2) {
			// Example: 12500 stored points give subList(2500, 12500), which is the last 10000 in
			// coordinates_time order. subList is a view backed by the original list.
			if (list.size() > 10000) {
				// 只显示最新的10000个点
				list = list.subList(list.size() - 10000, list.size());
				Toast.makeText(getApplicationContext(), "轨迹点数过多，只显示部分轨迹!", Toast.LENGTH_SHORT).show();
			}
			// 拼接轨迹信息
			setTrackOnMap(list);
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.main_common_track_query_nothing), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置轨迹信息
	 * 
	 * @param list
	 */
	private void setTrackOnMap(List<LatLng> list) {
		double distance = getTotalDistance(list);

		// These times come from GpsTrailTableDao, not from the coordinates table that the points
		// were read from.
		List<String> trackTimes = GpsTrailTableDao.getInstance().getFirstAndLastGPSCacheTrackTime(CommonUtil.getTodayDate());

		StringBuilder sb = new StringBuilder();
		sb.append("您今天总共采集坐标：" + list.size() + "个,");
		sb.append("共行经：");
		// Above 1000 m the distance is shown in kilometres; for example, 2345.6 m is divided down
		// to 2.3456 before it is formatted.
		if (distance > 1000) {
			sb.append(CommonUtil.getDataWithThreeDecimals(distance / 1000) + "公里,");
		} else {
			sb.append(CommonUtil.getDataWithThreeDecimals(distance) + "米,");
		}
		sb.append("平均速度：");
		if (trackTimes != null && trackTimes.size() > 0) {
			try {
				long seconds = CommonUtil.getCoordinatesTimeDiff(trackTimes.get(0), trackTimes.get(1));
				// A duration of zero or less would divide by zero or give a negative speed, so it
				// is reported as unknown instead.
				if (seconds > 0) {
					if (distance > 1000) {
						// The speed unit follows the distance unit. For example, 3000 m over 1800
						// s is 3 km / 0.5 h = 6 km/h, and 3600.0 forces floating-point division.
						// Under 1000 m, 600 m over 300 s gives 2 m/s.
						sb.append(CommonUtil.getDataWithThreeDecimals((distance / 1000) / (seconds / 3600.0)) + " km/h");
					} else {
						sb.append(CommonUtil.getDataWithThreeDecimals(distance / seconds) + " m/s");
					}
				} else {
					sb.append("未知。");
				}
			} catch (ParseException e) {
				e.printStackTrace();
				sb.append("未知。");
			}
		} else {
			sb.append("未知。");
		}
		// The base setTracksOnMap only draws the track; it does not read sb.
		setTracksOnMap(list, sb);
	}

	/**
	 * 在地图上绘制轨迹
	 * 
	 * @param list
	 * @param sb
	 */
	protected void setTracksOnMap(List<LatLng> list, StringBuilder sb) {
		// The list must be non-empty. start and end are its first and last points, which are in
		// time order as loaded.
		LatLng start = list.get(0);
		double minLon = list.get(0).longitude;
		LatLng end = list.get(list.size() - 1);
		double maxLon = list.get(0).longitude;
		double maxLat = list.get(0).latitude;
		double minLat = list.get(0).latitude;

		// The bounding box starts at the first point and is widened by each later point, which is
		// why the loop begins at index 1.
		for (int i = 1, len = list.size(); i < len; i++) {
			LatLng latlng = list.get(i);
			if (minLon > latlng.longitude) {
				minLon = latlng.longitude;
			}
			if (maxLon < latlng.longitude) {
				maxLon = latlng.longitude;
			}
			if (maxLat < latlng.latitude) {
				maxLat = latlng.latitude;
			}
			if (minLat > latlng.latitude) {
				minLat = latlng.latitude;
			}
		}

		LatLng latlng1 = new LatLng(maxLat, maxLon);
		LatLng latlng2 = new LatLng(minLat, minLon);
		// The max and min corners given to the builder produce a box that contains every point.
		// Padding 0 lets the track reach the view edges.
		LatLngBounds bounds = new LatLngBounds.Builder().include(latlng1).include(latlng2).build();
		mAmap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
		// 起点
		MarkerOptions options = new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_st));
		// 终点
		MarkerOptions optionsTerminal = new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_en));
		PolylineOptions polylineOptions = new PolylineOptions().width(10).color(getResources().getColor(R.color.light_blue)).addAll(list);

		// Nothing here clears earlier overlays, so each call adds another polyline and another
		// pair of markers.
		mAmap.addPolyline(polylineOptions);
		mAmap.addMarker(options);
		mAmap.addMarker(optionsTerminal);
	}

	/**
	 * 计算总行经距离
	 * 
	 * @param list
	 * @return
	 */
	private double getTotalDistance(List<LatLng> list) {
		// Sums the straight-line metres between consecutive points; for example, three points 100
		// m and 50 m apart give 150. Lists of 0 or 1 points return 0 because size() - 1 bounds the
		// loop.
		double distance = 0;
		for (int i = 0; i < list.size() - 1; i++) {
			distance += (double) AMapUtils.calculateLineDistance(list.get(i), list.get(i + 1));
		}
		return distance;
	}

	// ================================ 定位接口(定位监听器) start ==================================//
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void deactivate() {
		mListener = null;
	}

	public class MyLocationListenner implements AMapLocationListener {
		@Override
		public void onLocationChanged(AMapLocation location) {
			// A fix with a nonzero error code, or one that arrives before the map exists, is
			// ignored. Polling keeps running, so the client tries again on the next interval.
			if (location == null || mAmap == null || location.getErrorCode() != 0) {
				return;
			}
			pointLat = location.getLatitude();
			pointLng = location.getLongitude();
			if (locateFinishedListener != null) {
				locateFinishedListener.locateFinish();
			}
			// Stopping after the first accepted fix makes this a one-shot locate. currentLocation
			// re-registers the listener and restarts the client.
			stopConstantLocate(); // 获取了定位则关闭定位..
		}
	}
	// ================================ 定位接口(定位监听器) end ==================================//

	/**
	 * 停止持续定位
	 */
	public void stopConstantLocate() {
		if (aMapLocationClient != null) {
			// The listener is removed as well as the client being stopped, so a later
			// startLocation delivers nothing until the listener is set again.
			aMapLocationClient.unRegisterLocationListener(locationListensr);
			aMapLocationClient.stopLocation();
		}
	}

	public void currentLocation() {
		GeolocationCache gCache = gInitApplication.getGeolocationCache();
		// A latitude of exactly 0 is treated as meaning there is no cached fix.
		if (gCache == null || gCache.getLatitude() == 0) {
			if (aMapLocationClient != null) {
				// Removing the listener before setting it keeps it registered only once before the
				// client restarts.
				aMapLocationClient.unRegisterLocationListener(locationListensr);
				aMapLocationClient.setLocationListener(locationListensr);
				aMapLocationClient.startLocation();
			}
		} else {
			pointLat = gCache.getLatitude();
			pointLng = gCache.getLongitude();

			// With a finish listener, the caller handles the display. Otherwise the map marks the
			// cached point and centres on it at the current zoom.
			if (locateFinishedListener != null) {
				locateFinishedListener.locateFinish();
			} else {
				// 设置当前地图显示为当前位置
				LatLng latLng = new LatLng(gCache.getLatitude(), gCache.getLongitude());
				MarkerOptions options = new MarkerOptions();
				options.position(latLng);

				if (mCurLocationMarker != null) {
					mCurLocationMarker.remove();
				}
				mCurLocationMarker = mAmap.addMarker(options);
				mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
			}
		}
	}

	// ===================================事件处理===开始==================================================//
	/**
	 * 顶部导航条相关事件
	 */
	public void zoomUp() {
		mAmap.moveCamera(CameraUpdateFactory.zoomIn());
	}

	public void zoomDown() {
		mAmap.moveCamera(CameraUpdateFactory.zoomOut());
	}

	/**
	 * ActionBar事件
	 * 
	 * @param resourceId
	 */
	protected void clickTitleAction(int resourceId) {
		// The left title button runs the backEvent hook before finishing the activity; the right
		// button does nothing here.
		if (R.id.btn_title_left == resourceId) {
			backEvent();
			finish();
		} else if (R.id.btn_title_right == resourceId) {
		}
	}

	private void initListener() {
	}

	/**
	 * 处理返回
	 */
	protected void backEvent() {
	}

	/**
	 * 处理定位完成监听器
	 */
	public void locateFinish() {
	}

	/**
	 * Called back once pointLat and pointLng have been set, either from a live fix or from the
	 * cache.
	 */
	public interface LoactionFinshedListener {
		public void locateFinish();
	}
}
