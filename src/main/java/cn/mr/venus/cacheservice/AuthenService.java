/*
 * Singleton for account and session work: it opens the global and per-user SQLite helpers and
 * registers them on the application context, and it reads and updates login account rows through
 * one DAO. exitApp runs a fixed logout sequence. It cancels the three timer alarms, stops the
 * timer and XMPP services, and posts a logout request without waiting for the reply. It then
 * writes a "logout" account record filled from the cached UserInfo JSON, finishes all activities
 * and kills the process.
 */
package cn.mr.venus.cacheservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import cn.mr.venus.InitApplication;
import cn.mr.venus.dao.UserAccountTableDao;
import cn.mr.venus.dto.AccountInfoModel;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.storage.GlobalDataDBHelper;
import cn.mr.venus.storage.UserPrivateSqliteOpenHelper;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.UIUtils;

import com.orhanobut.logger.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AuthenService {
	
	/**
	 * One DAO instance serves every account query and update, because the class is a singleton.
	 */
	private final UserAccountTableDao mUserAccountTableDao = new UserAccountTableDao();
	
	private AuthenService() {
		super();
	}
	
	private static AuthenService instance;
	
	/**
	 * The lock covers creation, so concurrent first calls still build only one instance.
	 */
	public static AuthenService getInstance() {
		synchronized (AuthenService.class) {
			if(null == instance) {
				instance = new AuthenService();
			}
		}
		
		return instance;
	}
	
	public void initGlobalDataDb() {
		GlobalDataDBHelper sGlobalDataDBHelper = new GlobalDataDBHelper(UIUtils.getContext());
		// Getting the database opens it, which creates or upgrades it before the helper is shared
		// through the context.
		sGlobalDataDBHelper.getReadableDatabase();
		UIUtils.getContext().setGlobalDataDBHelper(sGlobalDataDBHelper);
	}
	
	public void initUserDataDb(String userId) {
		// The helper is built per user id, and the log line shows the resulting name, e.g. user 42
		// gives venus_42.
		UserPrivateSqliteOpenHelper userPrivateSqliteOpenHelper = 
				new UserPrivateSqliteOpenHelper(UIUtils.getContext(), userId);
		userPrivateSqliteOpenHelper.getReadableDatabase();
		UIUtils.getContext().setUserPrivateSqliteOpenHelper(userPrivateSqliteOpenHelper);
		Logger.d("用户私有数据库初始化成功,数据库名称：venus_" + userId);
	}
	
	public AccountInfoModel fetchCurrentAccount() {
		return mUserAccountTableDao.queryCurrentAccount();
	}
	
	public AccountInfoModel fetchLoginAccount(String accountName) {
		return mUserAccountTableDao.queryLoginAccountByLoginName(accountName);
	}
	
	public void updateLoginAccountInfo(AccountInfoModel accountInfo) {
		mUserAccountTableDao.updateLoginAccountInfo(accountInfo);
	}
	
	/**
	 * 获取用户数据库名称
	 */
	public String getCurrentUserDataDbName(String userId) {
		// For userId "42" this gives "venus_42.db".
		return new StringBuffer().append("venus_").append(userId).append(".db").toString();
	}

    // 注销退出
    public void exitApp() {
        // Each alarm is cancelled by rebuilding a matching PendingIntent for the timer service
        // with the given action.
        cancelServiceAlarm("obtain_gps");
        cancelServiceAlarm("task_auto_sign_in");
        cancelServiceAlarm("send_gps");
        // Both constants are used as intent actions, then resolved to explicit intents before
        // stopping.
        stopService(TIMER_ACTION);
        stopService(XMPP_ACTION);

        HashMap<String, Object> params = HttpUtil.initBaseRequest();
        String url = "http://app.example/mobileUserMgmt/logout.do";
        // The callback is empty, so logout does not depend on the server reply; the process is
        // killed below in any case.
        SendRequeUtil.getInstance().sendPostRequest(url, params, new ReqSuccess() {
            @Override
            public void success(Object result) {

            }
        }, this, false);

        AccountInfoModel accountInfoModel = new AccountInfoModel();
        accountInfoModel.setAuthenStatus("logout");
        accountInfoModel.setLogoutTime(StringUtils.dateFormat.format(new Date()));
        // Requires the context to still hold the logged-in user, or this throws before the record
        // is saved.
        accountInfoModel.setUserId(UIUtils.getContext().getUserInfo().getUserId());

        JsonCacheService jsonCacheService = new JsonCacheService();
        String userJson = jsonCacheService.queryCacheData(CacheType.UserInfo.name());
        // Gson returns null when there is no cached UserInfo JSON, which is why the next line
        // checks for null.
        MobileLoginUserDto userInfo = GsonUtils.getGson().fromJson(userJson, MobileLoginUserDto.class);
        if (userInfo != null) {
            accountInfoModel.setMobile(userInfo.getMobile());
            accountInfoModel.setEmail(userInfo.getEmail());
        }

        AuthenService.getInstance().updateLoginAccountInfo(accountInfoModel);

        // All activities are finished first; killing the process ends everything, so no code
        // placed after this runs.
        InitApplication.finishiAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    private static final String TIMER_ACTION = "cn.mr.venus.service.TimerExecuteService";
    private static final String XMPP_ACTION = "cn.mr.venus.xmpp.core.XMPPService";

    private void cancelServiceAlarm(String actionStr) {
        Intent intent = new Intent();
        intent.setClassName(UIUtils.getContext(), TIMER_ACTION);
        intent.setAction(actionStr);
        intent.putExtra(actionStr, true);
        // Request code 0 and the same component and action must match the alarm's original
        // PendingIntent; AlarmManager matches by intent filter equality, which ignores extras.
        PendingIntent pendingIntent = PendingIntent.getService(UIUtils.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) UIUtils.getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        Log.i("dev", "cancel service alarm: " + TIMER_ACTION);
    }
    // 停止服务
    private void stopService(String ACTION) {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        // Newer Android versions reject implicit intents for services, so the action is first
        // resolved to a concrete component.
        Intent intent1 = new Intent(getExplicitIntent(intent));
        UIUtils.getContext().stopService(intent1);
    }
    private Intent getExplicitIntent(Intent implicitIntent) {
        PackageManager pm = UIUtils.getContext().getPackageManager();
        List<ResolveInfo> services = pm.queryIntentServices(implicitIntent, 0);
        // Resolution succeeds only if exactly one service handles the action; zero or several
        // matches give null.
        if(services == null || services.size() != 1){
            return null;
        }
        ResolveInfo serviceInfo = services.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        // The copy keeps the action and extras of the implicit intent and adds the resolved
        // package and class.
        Intent explicitInent= new Intent(implicitIntent);
        explicitInent.setComponent(component);
        return explicitInent;
    }
}
