/*
 * Runs background location and task work, with boolean extras on each start intent choosing the
 * work: store the current cached location in local tables, upload pending stored locations and
 * refresh online time, and auto-sign location-bound tasks when the device is within range. On
 * creation it requests the server time and fetches the current user's unfinished tasks, keeping
 * sign-in candidates through TaskSignInDao. The HTTP services report back through mHandler, which
 * deletes or resets uploaded rows, records the server-time offset and saves online duration. On
 * API 19 and above, each start re-arms a wakeup alarm that delivers the same intent again.
 */
package cn.mr.venus.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import cn.mr.venus.InitApplication;
import cn.mr.venus.amap.AMapDBOpenHelper;
import cn.mr.venus.attendance.AttendanceHttpService;
import cn.mr.venus.cacheservice.AuthenService;
import cn.mr.venus.dao.GeoloctionTableDao;
import cn.mr.venus.dao.TaskSignInDao;
import cn.mr.venus.dto.AccountInfoModel;
import cn.mr.venus.dto.PointDto;
import cn.mr.venus.geo.GPSCache;
import cn.mr.venus.geo.GeolocationAmapObtain;
import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.geo.GeolocationHttpService;
import cn.mr.venus.http.RequestData;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.MyHttpBuilder;
import cn.mr.venus.http.myRetrofit.interfaces.ReqError;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.patrol.db.PatrolLocHelper;
import cn.mr.venus.storage.StorageDBHelper;
import cn.mr.venus.storage.StorageValue;
import cn.mr.venus.storage.value.OnlineTime;
import cn.mr.venus.taskdetails.dto.MobileTaskListDto;
import cn.mr.venus.taskdetails.dto.TaskCandidateRespDto;
import cn.mr.venus.taskdetails.dto.TaskSignInDto;
import cn.mr.venus.utils.AmapUtil;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.PhoneUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.UIUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TimerExecuteService extends BaseService {

	/**
	 * When true, sendLocation skips the network-break notice while offline; the toast message is
	 * still posted.
	 */
	public static boolean IS_PHONE_CALLING = false;

	/**
	 * Message code that mHandler turns into a "network unavailable" toast; sendLocation posts it
	 * whenever it finds no connection.
	 */
	public static final int NETWORK_DISCONNECTED = 2080;

	private GeolocationHttpService geoHttpService;
	private AttendanceHttpService attenHttpService;
	private GeolocationAmapObtain mLocationObtain;

	private InitApplication initApplication;

	/**
	 * Last online-duration string saved from the server, so the handler can skip rewriting storage
	 * when the value is unchanged.
	 */
	private String hmsCache = "00:00:00";
	private GeoloctionTableDao geoloctionTableDao;
	private PatrolLocHelper patrolLocHelper;

	/**
	 * Rows sent in the latest upload batch, kept so message 770 can reset their upload flag to 0
	 * when the server reports failure.
	 */
	private List<GeolocationCache> listGeo;
	/**
	 * Reused upload buffer, cleared at the start of each uploadGeoLocation call.
	 */
	private ArrayList<GPSCache> listGpsUploading;

	@Override
	public void onCreate() {
		super.onCreate();

		mLocationObtain = GeolocationAmapObtain.getInstance(this, null);

		if (geoloctionTableDao == null) {
			geoloctionTableDao = new GeoloctionTableDao();
		}
		
		patrolLocHelper = PatrolLocHelper.getInstance(this);

		// Both HTTP services get mHandler, so their results arrive as messages handled below
		// rather than as return values.
		geoHttpService = new GeolocationHttpService(this, mHandler);
		attenHttpService = new AttendanceHttpService(this, mHandler);
		// The reply arrives as message 771, which records the offset between server and device
		// time used later by CommonUtil.checkTime.
		geoHttpService.getServerTime();
		initApplication = (InitApplication) getApplication();
		listGpsUploading = new ArrayList<>();
		initUnSignUpTask();
	}

	/**
	 * 获取未完成的定位签到任务
	 */
	private void initUnSignUpTask() {
		// Asks the server for unfinished tasks with personalTaskStatus "3". For each task, it
		// finds the candidate entry whose userId matches the logged-in user. If that entry's
		// latest operation type is 5 or 8, it stores the task id, the target coordinates and the
		// required finish time as a pending auto sign-in. Exceptions thrown while walking the
		// lists are only printed.
		AccountInfoModel model = AuthenService.getInstance().fetchCurrentAccount();
		HashMap<String, Object> map = new HashMap<>();
		map.put("userId", model.getUserId());
		map.put("clientId", model.getClientId());
		map.put("personalTaskStatus", "3");
		SendRequeUtil.getInstance().sendPostRequest("http://app.example/task/mobile/core/taskQuery/listUnFinishedTasks.do", map, new ReqSuccess() {
			@Override
			public void success(Object response) {
				Type type1 = new TypeToken<ResponseData<List<MobileTaskListDto>>>() {
				}
						.getType();
				ResponseData<List<MobileTaskListDto>> data = GsonUtils
						.getGson()
						.fromJson((String) response, type1);

				try {
					if (data.isSuccess()) {
						List<MobileTaskListDto> dataList = data.getData();
						String userId = UIUtils.getContext().getUserInfo().getUserId();

						for (int i = 0; i < dataList.size(); i++) {
							List<TaskCandidateRespDto> candidates = dataList.get(i).getCandidates();
							for (int j = 0; j < candidates.size(); j++) {
								if (userId.equals(candidates.get(j).getUserId())) {
									TaskCandidateRespDto dto = candidates.get(j);
									if (dto.getLatestOperationType() == 5 || dto.getLatestOperationType() == 8) {
										if (dataList.get(i).getAddress() == null) {
											// A task without an address is stored with empty
											// longitude and latitude strings.
											TaskSignInDao.getInstance().insertTaskSignIn(dataList.get(i).getDataId(), "", "", dataList.get(i).getRequiredFinishTime());
										} else {
											TaskSignInDao.getInstance().insertTaskSignIn(dataList.get(i).getDataId(), StringUtils.toString(dataList.get(i).getAddress().getLongitude()), StringUtils.toString(dataList.get(i).getAddress().getLatitude()), dataList.get(i).getRequiredFinishTime());

										}
									}

								}

							}


						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, this, false);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// All flags default to false, so a null intent does no location or task work and also
		// skips rescheduling below.
		boolean uploadEmergent = false;
		boolean locate = false;
		boolean sendLocate = false;
		if (intent != null) {
			uploadEmergent = intent.getBooleanExtra("task_auto_sign_in", false);
			locate = intent.getBooleanExtra("obtain_gps", false);
			sendLocate = intent.getBooleanExtra("send_gps", false);
			intent.getBooleanExtra("online_time", false);
		}

		if (locate) {
			mLocationObtain.startLocationFromAmap();

			// The "coordinate" setting gates local storage: the location is saved when the setting
			// is absent or parses to 0, and skipped for any other number.
			StorageValue value = StorageDBHelper.getInstance(getApplicationContext()).query("coordinate");

			if (value != null) {
				int coordinate_level = Integer.parseInt(value.getValue());
				if (coordinate_level == 0) {
					saveGPSForLocus();
				}
			} else {
				saveGPSForLocus();
			}
		}


		if (sendLocate) {
			sendLocation();
			// Attendance time is fetched only while the app process is foreground or visible.
			boolean onForeground = isActivityForeground();
			if (onForeground) {//在线时统计考勤时长
				getAttendanceTimes();
			}
		}

		if (uploadEmergent) {
			List<TaskSignInDto> list = TaskSignInDao.getInstance().queryTaskSignIn();

				// The live GPS list is uploaded once whenever any sign-in is pending, before the
				// per-task loop runs.
				if (list.size() > 0) {
					upLoadGPSsignUp();
					//过期的直接删除

					for (int i = 0; i < list.size(); i++) {
						// Tasks submitted more than 90 whole days ago are deleted instead of
						// signed.
						if (isExpire(list.get(i).getSubmitDate())) {
							TaskSignInDao.getInstance().deleteTaskSignIn(list.get(i).getDataId());
						}else{
							GeolocationCache cache = initApplication.getGeolocationCache();
							// The task is signed only when the cached location has an address and
							// both coordinates, and lies within CommonUtil.getRangeMax() of the
							// task's stored point.
							if (cache != null && !StringUtils.isEmpty(cache.getAddress()) &&
									cache.getLatitude() != null && cache.getLongitude() != null &&
									AmapUtil.isInTheRange(cache.getLongitude(), cache.getLatitude(), list.get(i).getLongitude(), list.get(i).getLatitude(), CommonUtil.getRangeMax())) {
								PointDto dto = new PointDto();
								dto.setLatitude(cache.getLatitude());
								dto.setLongitude(cache.getLongitude());
								dto.setAddress("");
								signTask(dto, list.get(i).getDataId(), getApplicationContext());
							}

						}

					}

			}
		}


		// The alarm fires between interval and interval + 200 ms from now; with the default 60000
		// ms it fires within 60000 to 60200 ms. Because the same intent with request code 0 and
		// FLAG_UPDATE_CURRENT yields the same PendingIntent, setting it again replaces the earlier
		// alarm instead of adding a second one.
		if (Build.VERSION.SDK_INT >= 19 && intent != null) {
			intent.getStringExtra("serviceClassName");
			intent.getStringExtra("action");
			intent.getIntExtra("firstInterval", 0);
			int interval = intent.getIntExtra("interval", 60 * 1000);

			PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			//WINDOW_DELTIME窗口的增量
			final int WINDOW_DELTIME = 200;
			alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, WINDOW_DELTIME, pi);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// *************定位工作逻辑**********
	// 1.通过高德定位GPS位置，更新APP的本地缓存
	// 2.保存GPS至本地数据库表
	// 3.定位的GPS批量上传
	// *********************************

	// 针对签到任务
	private void signTask(final PointDto gpsCacheDto, final String dataId, final Context context) {
		// Sends the task id and the current point to the sign endpoint, with the params wrapped in
		// RequestData and serialized to JSON under "reqJson". On success, it deletes the pending
		// record and broadcasts action_task_auto_signin so listeners can refresh. Errors are
		// ignored, so the record stays and is retried on a later start.
		final AccountInfoModel model = AuthenService.getInstance().fetchCurrentAccount();
		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", model.getUserId());
		params.put("clientId", model.getClientId());
		params.put("taskId", dataId);
		params.put("signAddress", gpsCacheDto);
		RequestData requestData = new RequestData<>();
		requestData.setData(params);
		new MyHttpBuilder("http://app.example/task/mobile/core/taskMgmt/signTask.do")
				.params("reqJson", GsonUtils.getGson().toJson(requestData))
				.tag(this)
				.success(new ReqSuccess() {
							 @Override
							 public void success(Object response) {
								 Type type2 = (new TypeToken<ResponseData<String>>() {
								 }).getType();
								 ResponseData<String> data2 = GsonUtils.getGson().fromJson((String) response, type2);

								 try {
									 if (data2.isSuccess()) {
										 // The record deleted is the one whose id the server
										 // returns in data, not the dataId that was sent.
										 TaskSignInDao.getInstance().deleteTaskSignIn(data2.getData());
										 Intent intent = new Intent();
										 intent.setAction("action_task_auto_signin");
										 sendBroadcast(intent);
									 }
								 } catch (Exception e) {
									 e.printStackTrace();
								 }
							 }
						 }
				)
				.error(new ReqError() {
					@Override
					public void error(String errorMsg) {
					}
				})
				.post(false);


	}

	/**
	 * Created with the no-argument constructor during service construction, so messages are
	 * handled on the thread that built the service.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResponseData state;
			switch (msg.what) {
				// Upload result: on success the rows marked as uploaded are deleted; on failure
				// the batch in listGeo is flagged 0 again, so the next uploadGeoLocation picks it
				// up.
				case 770:
					try {
						state = (ResponseData) msg.obj;

						if (state.isSuccess()) {
							geoloctionTableDao.deleteUploaded();
						} else {
							geoloctionTableDao.updateUpload(listGeo, 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 771:
					try {
						String dateReturn = (String) msg.obj;

						// If the server time does not parse, diffTime is not called and the
						// earlier offset is kept.
						Date serverNow = StringUtils.dateFormat.parse(dateReturn);
						// 服务器时间与系统时间的差值
						CommonUtil.diffTime(TimerExecuteService.this, serverNow);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					break;

				case AttendanceHttpService.GET_ATTENDANCE_TIMES:
					try {
						ResponseData timesResponse = (ResponseData) msg.obj;
						if (timesResponse != null) {
							String times = (String) timesResponse.getData();
							// Storage is written only when the server's duration string differs
							// from the last one saved.
							if (!hmsCache.equals(times)) {
								saveOnlineHms(times);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case NETWORK_DISCONNECTED:
					Toast.makeText(getApplicationContext(), "当前网络连接不可用，请检查网络环境", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};


	/**
	 * Stamps the shared cached location in place with device time and corrected server time. It
	 * sets the coordinate type to 1 when longitude is nonzero and online, 2 when nonzero and
	 * offline, and 3 when longitude is 0. It then saves the location to the geolocation table, the
	 * patrol table and today's map track. For example, 116.4/39.9 while online becomes type 1 and
	 * goes into all three.
	 */
	private void saveGPSForLocus() {
		GeolocationCache cache = initApplication.getGeolocationCache();

		if (cache != null) {
			cache.setMobileTime(StringUtils.dateFormat.format(new Date()));

			// 当前服务器时间
			Date correctTime = CommonUtil.checkTime(getApplicationContext());
			cache.setCorrectedTime(StringUtils.dateFormat.format(correctTime));

			if (cache.getLongitude() != 0) {
				if (PhoneUtils.isNetworkConnected(getApplicationContext())) {
					cache.setCoordinateType(1);
				} else {
					cache.setCoordinateType(2);
				}
			} else {
				cache.setCoordinateType(3);
			}

			geoloctionTableDao.insert(cache);


			//巡检的逻辑
			saveGPSForPatrol(cache);
			//地图轨迹缓存入库逻辑
			Date date = new Date();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String todatString = simpleDateFormat.format(date);
			// Bounds are exclusive and positive, so points on the axes or in the western or
			// southern hemispheres never reach the track table.
			if (cache.getLongitude() > 0.0d && cache.getLongitude() < 180.0d && cache.getLatitude() > 0.0d && cache.getLatitude() < 90.0d) {
				AMapDBOpenHelper.getInstance(this).saveTodayGPSCachesInfo(cache.getCorrectedTime(), GsonUtils.getGson().toJson(cache), todatString);
			}
		}
	}

	/**
	 * 巡检的保存逻辑
	 */
	private void saveGPSForPatrol(GeolocationCache cache) {
		// Runs only while some patrol is started. The cache's buzId is set to a JSON array of
		// those ids even when the zero-coordinate check then keeps the row out of the patrol
		// table.
		List<String> listNeedRec = initApplication.getPatrolLocDBHelper().queryPatrolStartList();
		if (listNeedRec.size() > 0) {
			cache.setBuzId(patrolLocHelper.getGson().toJson(listNeedRec));
			if (cache.getLongitude() != 0d && cache.getLatitude() != 0d) {
				patrolLocHelper.insert(cache);
			}
		}

	}

	/**
	 * Adds one second to today's stored online time, or restarts at one second when the day
	 * changed or nothing is stored. For example, stored 3599 for the same day becomes 3600 and
	 * "01:00:00".
	 */
	private void onlineTime(Date date) {

		StorageValue value = bStorageDBHelper.query("online_time");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

		String day = dateFormat.format(date);
		if (value == null) {
			initOnlineStart(day);
		} else {
			String jsonSeconds = value.getValue();
			OnlineTime oldTime = bStorageDBHelper.getGson().fromJson(jsonSeconds,
					OnlineTime.class);

			if (day.equals(oldTime.getDateDay())) {
				long newS = oldTime.getSeconds() + 1;
				oldTime.setSeconds(newS);
				oldTime.setHms(convertHms(newS));
				value.setValue(bStorageDBHelper.getGson().toJson(oldTime));
				bStorageDBHelper.save(value);
			} else {
				initOnlineStart(day);
			}
		}

	}


	/**
	 * 在线时长从服务器获得
	 *
	 * @param hms
	 */
	private void saveOnlineHms(String hms) {
		StorageValue value = new StorageValue();
		value.setParam("online_time");

		OnlineTime time = new OnlineTime();
		time.setSeconds(1L);
		time.setHms(hms);

		value.setFormat("json");
		value.setValue(bStorageDBHelper.getGson().toJson(time));
		bStorageDBHelper.save(value);

		hmsCache = hms;
	}

	private void initOnlineStart(String day) {
		StorageValue value = new StorageValue();
		value.setParam("online_time");

		OnlineTime time = new OnlineTime();
		time.setDateDay(day);
		time.setSeconds(1L);
		time.setHms("00:00:01");

		value.setFormat("json");
		value.setValue(bStorageDBHelper.getGson().toJson(time));
		bStorageDBHelper.save(value);
	}

	/**
	 * Splits seconds into hh:mm:ss with two-digit padding. Long division already truncates, so
	 * floor changes nothing. For example, 3725 gives 1 h, 2 min, 5 s, which is "01:02:05". Hours
	 * of 100 or more print with more digits.
	 */
	private String convertHms(long s) {
		int hour, minute, second;

		hour = (int) Math.floor(s / 3600);

		minute = (int) Math.floor((s % 3600) / 60);

		second = (int) (s - hour * 3600 - minute * 60);

		StringBuilder sb = new StringBuilder();
		if (hour < 10)
			sb.append(0);
		sb.append(hour).append(":");

		if (minute < 10)
			sb.append(0);
		sb.append(minute).append(":");

		if (second < 10)
			sb.append(0);
		sb.append(second);

		return sb.toString();
	}

	private void sendLocation() {
		boolean isNetworkConnected = isNetworkConnected(getApplicationContext());

		// Being online clears a manual close of the break notice, so the next outage notifies
		// again.
		if (isNetworkConnected) {
			if (NetworkBreakNotify.getInstance(this).isManualClose()) {
				NetworkBreakNotify.getInstance(this).setManualClose(false);
			}
			uploadGeoLocation();
		} else {
			if (!IS_PHONE_CALLING) {
				if (!NetworkBreakNotify.getInstance(this).isManualClose()) {
					NetworkBreakNotify.getInstance(this).noticeNetworkBreak();
				}
			}
			mHandler.sendEmptyMessage(NETWORK_DISCONNECTED);
		}
	}

	private void uploadGeoLocation() {
		// Converts every pending row into a GPSCache and treats status 0 as 1. The
		// "gps_coordinate" setting then decides: absent or 0 marks the rows uploading (1) and
		// sends them, and any other value sends nothing and leaves the rows pending. Message 770
		// resolves the marked rows.
		listGeo = geoloctionTableDao.queryUpload();

		if (listGeo != null && listGeo.size() > 0) {
			listGpsUploading.clear();

			for (GeolocationCache cache : listGeo) {
				GPSCache gps = new GPSCache();
				gps.setLatitude(cache.getLatitude());
				gps.setLongitude(cache.getLongitude());
				gps.setCorrectedDate(cache.getCorrectedTime());
				gps.setMobileDate(cache.getMobileTime());
				gps.setCoordinateStatus(cache.getCoordinateType());
				gps.setSourceType(cache.getSource());  // 设置定位来源
				if (gps.getCoordinateStatus() == 0) {
					gps.setCoordinateStatus(1);
				}
				listGpsUploading.add(gps);
			}
			StorageValue value = StorageDBHelper.getInstance(this).query("gps_coordinate");

			if (value != null) {
				int mode = Integer.parseInt(value.getValue());

				switch (mode) {
					case 0:
						geoloctionTableDao.updateUpload(listGeo, 1);
						geoHttpService.uploadGeolocation(listGpsUploading);
						break;
				}
			} else {
				geoloctionTableDao.updateUpload(listGeo, 1);
				geoHttpService.uploadGeolocation(listGpsUploading);
			}
		}
	}

	private void getAttendanceTimes() {
		attenHttpService.getAttendanceTimes();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mLocationObtain.close();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		return info != null && info.isConnected();
	}

	/**
	 * 是否在前台
	 */
	public boolean isActivityForeground() {
		boolean result = false;

		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = manager
				.getRunningAppProcesses();

		// True only when a process named after this package is foreground or visible; no match
		// returns false.
		for (ActivityManager.RunningAppProcessInfo process : appProcesses) {
			if (process.processName.equals(getPackageName())) {
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						|| process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Both times are cut to minute precision in "yyyy-MM-dd HH:mm". A task is expired only when
	 * more than 90 whole days have passed: 91 days gives true, while 90 days and 23 hours
	 * truncates to 90 and gives false. A null date, a future date or an unparsable date returns
	 * false.
	 */
	public boolean isExpire(String submitDate) {
		Long last;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String currentTime = simpleDateFormat.format(new Date());
		try {
			Long now = simpleDateFormat.parse(currentTime).getTime();
			if (null != submitDate) {
				last = now - simpleDateFormat.parse(submitDate).getTime();

			} else {

				return false;
			}
			if (last > 0) {
				int dayc = (int) (last / 1000 / 60 / 60 / 24);
				if (dayc > 90) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}

		} catch (ParseException e) {
			return false;
		}
	}
	/**
	 * Consecutive failures of upLoadGPSsignUp; only a success sets it back to 0.
	 */
	private int signUpCount = 0;
	private void upLoadGPSsignUp() {
		List<GPSCache> list = UIUtils.getContext().getCurrentGps();

		if (list != null) {
			AccountInfoModel model = AuthenService.getInstance().fetchCurrentAccount();

			HashMap<String, Object> params = new HashMap<>();
			params.put("userId", model.getUserId());
			params.put("clientId", model.getClientId());

			// Unlike the locus upload, this batch is always sent as type 2 and flagged real-time.
			final int coordinateType = 2;

			params.put("coordinateType", coordinateType);
			params.put("coords", list);
			params.put("isRealTime", true);


			RequestData requestData = new RequestData<>();
			requestData.setData(params);
			new MyHttpBuilder("http://app.example/location/mobile/coordinate/coordMaintain/uploadCoords.do")
					.params("reqJson", GsonUtils.getGson().toJson(requestData))
					.tag(this)
					.success(new ReqSuccess() {
						@Override
						public void success(Object response) {
							signUpCount = 0;//上传成功后重置count
						}
					}).error(new ReqError() {
				@Override
				public void error(String errorMsg) {

					// Failures retry immediately while the count is at most 3, so one call makes
					// up to four attempts. Later calls make a single attempt each until a success
					// resets the count.
					signUpCount++;
					if (signUpCount <= 3) {
						upLoadGPSsignUp();
					}
				}
			}).postIncludeError();
		}


	}


}
