/*
 * Shows today's date, the working hours and a map centred on one fresh high-accuracy location fix,
 * and loads the user's attendance configuration. onCreate sets up the map and geocoder, then calls
 * the validity check, which blocks with a progress dialog. It then reads the cached plan version
 * for the current user and asks AttendanceHttpService for the plan. The reply reaches mHandler: a
 * non-null configuration is shown and persisted on a background thread, and a null one falls back
 * to the copy stored earlier. Each location fix moves the blue dot and the camera, records the
 * address on the app context and starts a reverse geocode whose result is only logged.
 */
package cn.mr.venus.attendance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import cn.mr.venus.InitApplication;
import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.AttendCfgDto;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqError;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.storage.StorageDBHelper;
import cn.mr.venus.storage.StorageValue;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.UIUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 考勤管理首页
 */
public class AttendanceMainActivity extends AttendanceBaseActivity implements
		GeocodeSearch.OnGeocodeSearchListener, LocationSource, AMapLocationListener {

	protected static final int UPDATE_ATTENDANCE_PLAN_VIEW = 0x102;

	private MapView mMapView;
	private AMap aMap;
	private GeocodeSearch geocoderSearch;
	private TextView workTime;
	private TextView todatDate;

	OnLocationChangedListener mListener;
	AMapLocationClient mlocationClient;
	AMapLocationClientOption mLocationOption;

	/**
	 * Latest configuration, either from the network reply or from the stored JSON copy.
	 */
	private AttendCfgDto attendCfg;
	private MobileLoginUserDto userInfo;
	private SharedPreferences spf;

	private AttendanceOperFragment operateFragment;

	/**
	 * handler更新页面显示
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AttendanceHttpService.GET_ATTENDANCE_PLAN:
				// A null payload means the service returned no configuration, so the else branch
				// falls back to the stored copy.
				attendCfg = (AttendCfgDto) msg.obj;
				if (attendCfg != null) {
					// Views are only filled while the operation fragment is resumed; the
					// configuration is still kept and saved when it is not.
					if (operateFragment.isResumed()) {
						operateFragment.initData(attendCfg.getOnTime(), attendCfg.getOffTime());
						initData(attendCfg.getOnTime(), attendCfg.getOffTime());
					}
					// The database write and the preference write run off the main thread, and
					// they run after the views are updated.
					new Thread(){
						@Override
						public void run() {
							StorageDBHelper storageDBHelper = ((InitApplication) getApplication()).getStorageDBHelper();
							StorageValue storageValue = new StorageValue();
							storageValue.setParam("attendCfg");
							storageValue.setFormat("json");
							// Stored under the key "attendCfg" with the helper's own Gson, which
							// getAttendanceCfg reads back with the same Gson.
							storageValue.setValue(storageDBHelper.getGson().toJson(attendCfg));
							storageDBHelper.save(storageValue);

							// Also records the user id beside the version, so getVersionCode
							// reuses this version only for the same user.
							saveVersionCode(attendCfg.getVersion());
						}
					}.start();
				} else {
					// getAttendanceCfg is called twice here, so the stored JSON is read and parsed
					// twice.
					if (getAttendanceCfg() != null) {
						attendCfg = getAttendanceCfg();
						if (operateFragment.isResumed()) {
							operateFragment.initData(attendCfg.getOnTime(), attendCfg.getOffTime());
							initData(attendCfg.getOnTime(), attendCfg.getOffTime());
						}
					}
				}
				break;
			}
		};
	};

	private AttendanceHttpService attenHttp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_attendance_main);

		mMapView = (MapView) findViewById(R.id.mapview);
		// MapView needs each lifecycle call forwarded; onResume, onPause, onSaveInstanceState and
		// onDestroy below do the same.
		mMapView.onCreate(savedInstanceState);// 此方法必须重写

		if (aMap == null) {
			aMap = mMapView.getMap();
		}

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		setAmap();

		initTitleBar("考勤管理", true);
		findView();

		// Runs before spf and attenHttp exist, which is fine because it uses neither of them.
		getAttendancePlan();

		userInfo = ((InitApplication) getApplication()).getUserInfo();
		// Mode 0 is Context.MODE_PRIVATE.
		spf = getSharedPreferences("iwaiqin",0);
		attenHttp = new AttendanceHttpService(this, mHandler);

		operateFragment = (AttendanceOperFragment) getSupportFragmentManager().findFragmentById(
				R.id.checkoper_fragment);

		// Must follow the userInfo and spf assignments, and must come before syncAttendancePlan so
		// that the request carries the cached version.
		getVersionCode();
		syncAttendancePlan();
	}

	/**
	 * 设置amap显示
	 */
	private void setAmap() {
		if (aMap != null) {
			aMap.setLocationSource(this);
			// Enabling the location layer makes the map call activate on this LocationSource.
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		}
	}

	/**
	 * 系统定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// Called by the map once the location layer is enabled; the client is created only when
		// none exists.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();

			// One fix only, waiting for the most recent result, with the cache disabled, so the
			// map gets a fresh position rather than a stored one.
			mLocationOption.setOnceLocation(true);
			mLocationOption.setOnceLocationLatest(true);
			mLocationOption.setLocationCacheEnable(false);
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();

		}
	}

	@Override
	public void deactivate() {
		// Nulling the client lets a later activate build a new one, since the destroyed one cannot
		// be reused.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;

	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (mListener != null && aMapLocation != null) {
			// An error code of 0 marks a successful fix; any other code is only logged.
			if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
				double latitude = aMapLocation.getLatitude();
				double longitude = aMapLocation.getLongitude();
				String address = aMapLocation.getAddress();

				Logger.d("latitude = " + latitude);
				Logger.d("longitude = " + longitude);
				Logger.d("address = " + address);
				String city = aMapLocation.getCity();// 城市信息
				String district = aMapLocation.getDistrict();// 城区信息
				String street = aMapLocation.getStreet();// 街道信息
				String streetNum = aMapLocation.getStreetNum();// 街道门牌号信息
				Logger.d("getCity = " + city + "\n getDistrict = " + district + "\n getStreet = "
						+ street + "\n getStreetNum = " + streetNum);

				// Makes the current address available app-wide through the application context.
				UIUtils.getContext().setCurAddress(address);
				// 中心点
				LatLng centerPoint = new LatLng(latitude, longitude);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerPoint, 16)); // 设定地图的缩放
																						// 0~20,越来越详细
				LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
				RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1, GeocodeSearch.AMAP);// 第一个参数是经纬度,第二个参数表示范围多少米,高德坐标
				geocoderSearch.getFromLocationAsyn(query);
			} else {
				String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	private void findView() {

		workTime = (TextView) findViewById(R.id.work_time);
		todatDate = (TextView) findViewById(R.id.date_today);
		// Month, day and short weekday name in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 E");
		todatDate.setText(sdf.format(new Date()));
	}

	/**
	 * 更新页面显示
	 * 
	 * @param onTime
	 * @param offTime
	 */
	public void initData(String onTime, String offTime) {
		// Each string must hold a space before its last colon, or substring throws. A value ending
		// in " 09:00:00" yields " 09:00" with the leading space kept, giving "上班时间： 09:00~ 18:00".
		String time = "上班时间：" + onTime.substring(onTime.lastIndexOf(" "), onTime.lastIndexOf(":"))
				+ "~" + offTime.substring(offTime.lastIndexOf(" "), offTime.lastIndexOf(":"));
		workTime.setText(time);
	}

	public void getAttendancePlan() {
		final ProgressDialog dialog = new ProgressDialog(this.mContext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在获取考勤方案,请稍等..");
		// The dialog cannot be dismissed by touching outside it, so the screen stays blocked until
		// success or error dismisses it.
		dialog.show();
		HashMap<String, Object> paramss = HttpUtil.initBaseRequest();
		SendRequeUtil.getInstance().sendPostRequestIncludeError(
				"http://attendance-service.example/attendance/attendancecfg/mobile/attendancecfg/isValidAttendance.do",
				paramss, new ReqSuccess() {

					@SuppressWarnings("unused")
					@Override
					public void success(Object response) {
						dialog.dismiss();
						Type type = new TypeToken<ResponseData<String>>() {
						}.getType();
						ResponseData<String> responseData;
						try {
							// Parse failures are printed and otherwise ignored.
							responseData = GsonUtils.getGson().fromJson((String) response, type);
							String value = responseData.getData();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ReqError() {

					@Override
					public void error(String response) {
						dialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("提示");
						// An empty error body is replaced by the message that no attendance plan
						// applies to the user.
						String tip = StringUtils.isEmpty(response) ? "您没有适用的考勤方案" : response;
						builder.setMessage(tip);
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Confirming the dialog closes this activity, so the user cannot
								// stay on the page without a plan.
								finish();
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}, this, false);
	}

	/**
	 * Returns null when nothing has been stored under "attendCfg".
	 */
	private AttendCfgDto getAttendanceCfg() {
		StorageDBHelper storageDBHelper = ((InitApplication) getApplication()).getStorageDBHelper();
		StorageValue storageValue = storageDBHelper.query("attendCfg");
		if (storageValue == null)
			return null;
		return ((InitApplication) getApplication()).getStorageDBHelper().getGson()
				.fromJson(storageValue.getValue(), AttendCfgDto.class);
	}

	private void saveVersionCode(String version) {
		spf.edit().putString("version", version).putString("userId",userInfo.getUserId()).apply();
	}

	/**
	 * Cached plan version; it stays null unless a version was saved for the currently logged-in
	 * user.
	 */
	private String version = null;

	private void getVersionCode() {
		String userId = spf.getString("userId" ,null);
		if (TextUtils.equals(userId, userInfo.getUserId())) {
			version = spf.getString("version", null);
		}
	}

	private void syncAttendancePlan(){
		// Passes the cached version (possibly null) along; the reply arrives in mHandler as
		// GET_ATTENDANCE_PLAN.
		attenHttp.getAttendancePlan(version);
	}

	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// The client may already be null if deactivate ran or the location layer never activated.
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
		}
	};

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
	 * 此方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 1000 is the search services' success code; other codes are ignored.
		if (rCode == 1000) {
			try {
				Logger.d("----" + result.getRegeocodeAddress().getFormatAddress());
			} catch (Exception e) {

			}
		}
	}
}
