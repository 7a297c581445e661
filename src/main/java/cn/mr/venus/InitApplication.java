/*
 * Sets up app-wide services when the process starts and holds shared state, reached through the
 * static getContext. onCreate opens the local database helpers, the image loader, the HTTP client
 * singleton and the QR scanner display settings. The class caches the last location and pushes it
 * to registered location observers, and pushes the message count to message observers. It lazily
 * builds the system term and login user info from storage, and it keeps a static list of open
 * activities so that finishiAll can close them.
 */
package cn.mr.venus;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.support.v4.app.FragmentActivity;

import cn.mr.venus.attach.AttachmentDBHelper;
import cn.mr.venus.cacheservice.AuthenService;
import cn.mr.venus.dao.MessageTableDao;
import cn.mr.venus.dao.StorageTableDao;
import cn.mr.venus.dto.AccountInfoModel;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.geo.GPSCache;
import cn.mr.venus.geo.GeoJsonPoint;
import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.geo.GeolocationDBHelper;
import cn.mr.venus.geo.GeolocationObserver;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.main.message.MessageObserver;
import cn.mr.venus.patrol.db.PatrolLocHelper;
import cn.mr.venus.storage.GlobalDataDBHelper;
import cn.mr.venus.storage.StorageDBHelper;
import cn.mr.venus.storage.StorageValue;
import cn.mr.venus.storage.UserPrivateSqliteOpenHelper;
import cn.mr.venus.storage.value.SystemTerm;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ImageLoaders;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.UIUtils;

import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InitApplication extends Application {

	private static final String tag = Application.class.getSimpleName();
	private String curAddress;
	private GeoJsonPoint mGeoJsonPoint;
	public GeolocationCache geolocationCache;
	private StorageDBHelper storageDBHelper;
	private GeolocationDBHelper geoDBHelper;
	private AttachmentDBHelper attDBHelper;
	private PatrolLocHelper patrolLocDBHelper;

	private UserPrivateSqliteOpenHelper userPrivateSqliteOpenHelper;

	private static InitApplication mContext;
	public static ArrayList<FragmentActivity> activities = new ArrayList<FragmentActivity>();

	private ArrayList<GeolocationObserver> listGeoObserver;
	private GlobalDataDBHelper globalDataDBHelper;
	public List<MessageObserver> messageObservers = new ArrayList<MessageObserver>();
	private MobileLoginUserDto loginUserInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		// mContext is assigned before anything else, so getContext returns this instance to code
		// that runs during the rest of onCreate.
		mContext = this;
		// activities is replaced here with a new empty list, so any activity added before onCreate
		// is dropped.
		activities = new ArrayList<>();
		initDatabase();
		initBaiduEngine();
		listGeoObserver = new ArrayList<>();
		ImageLoaders.initImageLoader(this);
        initRetrofit();
        ZXingLibrary.initDisplayOpinion(this);
	}

	private void initRetrofit() {
        new HttpUtil.SingletonBuilder(this,"http://backend.example").build();
    }

    /**
	 * 应用终结
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Only the storage, geolocation and attachment helpers are closed here; the patrol and
		// global-data helpers stay open.
		if(getStorageDBHelper() != null) {
			getStorageDBHelper().close();
		}
		if(getGeoDBHelper() != null) {
			getGeoDBHelper().close();
		}
		if(getAttDBHelper() != null) {
			getAttDBHelper().close();
		}

	}

	public static InitApplication getContext() {
		return mContext;
	}

	private String getBaiduKey() {
		String key = "";
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			key = appInfo.metaData.getString("com.baidu.lbsapi.API_KEY");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return key;
	}

	private void initBaiduEngine() {
	}

	private void initDatabase() {
		storageDBHelper = StorageDBHelper.getInstance(this);
		// Calling getReadableDatabase opens each database now, so any creation or upgrade happens
		// at startup instead of on the first query.
		storageDBHelper.getReadableDatabase();
		geoDBHelper = GeolocationDBHelper.getInstance(this);
		geoDBHelper.getReadableDatabase();
		attDBHelper = AttachmentDBHelper.getInstance(this);
		attDBHelper.getReadableDatabase();
		patrolLocDBHelper = PatrolLocHelper.getInstance(this);
		patrolLocDBHelper.getReadableDatabase();
		// This helper is built directly with new instead of a getInstance call.
		// getGlobalDataDBHelper rebuilds it if the field is later null.
		globalDataDBHelper=new GlobalDataDBHelper(UIUtils.getContext());
		globalDataDBHelper.getReadableDatabase();
}

	public StorageDBHelper getStorageDBHelper() {
		return storageDBHelper;
	}

	public GeolocationDBHelper getGeoDBHelper() {
		return geoDBHelper;
	}

	public AttachmentDBHelper getAttDBHelper() {
		return attDBHelper;
	}

	public PatrolLocHelper getPatrolLocDBHelper() {
		return patrolLocDBHelper;
	}

	public String getCurAddress() {
		return curAddress;
	}

	public void setCurAddress(String curAddress) {
		this.curAddress = curAddress;
	}

	public GeoJsonPoint getmGeoJsonPoint() {
		return mGeoJsonPoint;
	}

	public void setmGeoJsonPoint(GeoJsonPoint mGeoJsonPoint) {
		this.mGeoJsonPoint = mGeoJsonPoint;
	}

	public GeolocationCache getGeolocationCache() {
		// The cache is loaded once, from the storage table under the key geoCache, and parsed from
		// JSON; any exception during the lookup or the parse falls back to an empty
		// GeolocationCache. If the stored data parses to null, the field stays null and the next
		// call tries the load again.
		if (geolocationCache == null) {
			try {
				String data = StorageTableDao.getInstance().queryData("geoCache");
				geolocationCache = GsonUtils.getGson().fromJson(data, GeolocationCache.class);
			} catch (Exception e) {
				geolocationCache = new GeolocationCache();
			}
		}
		return geolocationCache;
	}

	public void setGeolocationCache(GeolocationCache geolocationCache) {
		this.geolocationCache = geolocationCache;
		// Setting a new cache pushes it at once to every registered observer.
		notifyObservers();
	}

	public void addGeoObserver(GeolocationObserver geolocationObserver) {
		listGeoObserver.add(geolocationObserver);
		// Adding an observer notifies it right away with the current cache, and every earlier
		// observer is notified again too.
		notifyObservers();
	}

	public void removeGeoObserver(GeolocationObserver observer) {
		// Only the first matching entry is removed, so an observer that was added twice stays
		// registered once.
		int index = listGeoObserver.indexOf(observer);
		if (index >= 0) {
			listGeoObserver.remove(index);
		}
	}

	private void notifyObservers() {
		for (GeolocationObserver observer : listGeoObserver) {
			observer.updateLocation(getGeolocationCache());
		}
	}

	public void addNoticeObserver(MessageObserver geolocationObserver) {
		messageObservers.add(geolocationObserver);
		// Adding an observer queries the message count again and pushes it to all registered
		// observers.
		updateNoticeNum();
	}

	public void removeNoticeObserver(MessageObserver observer) {
		messageObservers.remove(observer);
	}

	public void updateNoticeNum() {
		int msgCount = MessageTableDao.getInstance().queryMessageCount();
		for (MessageObserver messageObserver : messageObservers) {
			messageObserver.updateNoticeNum(msgCount);
		}
	}

	/**
	 * 系统相关值
	 */
	private static SystemTerm term;
	/**
	 * When no system_term value is stored, term becomes a default SystemTerm. Because term is then
	 * non-null, later calls return that default without querying storage again, even though
	 * isWebTerm stays false.
	 */
	private static boolean isWebTerm; // 标识是否已从存储加载系统值
	public SystemTerm getSystemTerm() {
		if (term == null && !isWebTerm) {
			StorageValue sv = storageDBHelper.query("system_term");
			if (sv != null) {
				term = storageDBHelper.getGson().fromJson(
						sv.getValue(), SystemTerm.class);
				isWebTerm = true;
			} else {
				term = new SystemTerm();
			}
		}
		return term;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs in attachBaseContext so that the secondary dex files are loaded
		// before onCreate uses any class from them.
		MultiDex.install(this);
	}

	public List<GPSCache> getCurrentGps(){
		// Builds a one-element list from the cached coordinates. The entry is stamped with the
		// device time, the time from CommonUtil.checkTime, coordinate status 1 and source type 2.
		// The method returns null when there is no cache.
		GeolocationCache cache = UIUtils.getContext().getGeolocationCache();
		List<GPSCache> gpsList = null;
		if(cache!=null){
			gpsList = new ArrayList<GPSCache>();
			GPSCache gps = new GPSCache();
			gps.setLongitude(cache.getLongitude());
			gps.setLatitude(cache.getLatitude());
			gps.setMobileDate(StringUtils.dateFormat.format(new Date()));
			gps.setCorrectedDate(StringUtils.dateFormat.format(CommonUtil.checkTime(mContext)));
			gps.setCoordinateStatus(1);
			gps.setSourceType("2");
			gpsList.add(gps);
		}
		return gpsList;

	}

	public UserPrivateSqliteOpenHelper getUserPrivateSqliteOpenHelper() {
		return userPrivateSqliteOpenHelper;
	}

	public void setUserPrivateSqliteOpenHelper(UserPrivateSqliteOpenHelper userPrivateSqliteOpenHelper) {
		this.userPrivateSqliteOpenHelper = userPrivateSqliteOpenHelper;
	}

	public MobileLoginUserDto getUserInfo(){
		// The user info is built once from the current account. If no account is found, the empty
		// DTO is still cached, and later calls return it until setLoginUserInfo replaces it.
		if(this.loginUserInfo==null){
			AccountInfoModel mAccountInfo= AuthenService.getInstance().fetchCurrentAccount();
			this.loginUserInfo=new MobileLoginUserDto();
			if(mAccountInfo!=null){
				this.loginUserInfo.setClientId(mAccountInfo.getClientId());
				this.loginUserInfo.setUserId(mAccountInfo.getUserId());
				this.loginUserInfo.setMobile(mAccountInfo.getMobile());
				this.loginUserInfo.setEmail(mAccountInfo.getEmail());
			}
		}
		return loginUserInfo;
	}

	public void setLoginUserInfo(MobileLoginUserDto loginUserInfo) {
		this.loginUserInfo = loginUserInfo;
	}

	public GlobalDataDBHelper getGlobalDataDBHelper() {
		if(globalDataDBHelper==null){
			globalDataDBHelper=new GlobalDataDBHelper(this);
		}
		return globalDataDBHelper;
	}

	public void setGlobalDataDBHelper(GlobalDataDBHelper globalDataDBHelper) {
		this.globalDataDBHelper = globalDataDBHelper;
	}

	public static void addActivity(FragmentActivity activity) {
		activities.add(activity);
	}

	public static void removeActivity(FragmentActivity activity) {
		activities.remove(activity);
	}

	public static void finishiAll() {
		// Activities are only asked to finish, and any already finishing are skipped. They are not
		// removed from the list here; removal relies on removeActivity.
		for (int i = 0; i < activities.size(); i++) {
			FragmentActivity tActivity = activities.get(i);
			if (!tActivity.isFinishing()) {
				tActivity.finish();
			}
		}
	}
}
