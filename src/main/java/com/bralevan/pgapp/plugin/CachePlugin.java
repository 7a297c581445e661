/*
 * Bridges JavaScript calls from a Cordova web view to native account, user-database and cache
 * services. execute stores the call's argument array and callback in fields, then picks one
 * private handler by comparing the action string with thirteen constants, and afterwards sends a
 * kept-alive OK result. Each handler reads its inputs by position from the stored arguments and
 * calls AuthenService, CacheService or a newly built JsonCacheService, TermCacheService or
 * SysPropsCacheService. It answers through the stored callback with a message or JSON text. A
 * missing or mistyped argument raises JSONException, which the handlers that read arguments turn
 * into an error callback with a fixed message.
 */
package com.bralevan.pgapp.plugin;

import cn.mr.venus.cacheservice.AuthenService;
import cn.mr.venus.cacheservice.CacheService;
import cn.mr.venus.cacheservice.CacheType;
import cn.mr.venus.cacheservice.JsonCacheService;
import cn.mr.venus.cacheservice.SysPropsCacheService;
import cn.mr.venus.cacheservice.TermCacheService;
import cn.mr.venus.dto.AccountInfoModel;
import cn.mr.venus.dto.MobileLoginInfoDto;
import cn.mr.venus.dto.MobileTerminologyDto;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves every action, and the handlers share state only through the two fields
 * below, so each handler depends on execute having set them first.
 */
public class CachePlugin extends CordovaPlugin {
    private static final String INIT_USER_DATA_DB_ACTION = "initUserDataDb";
    private static final String FETCH_CURRENT_ACCOUNT_ACTION = "fetchCurrentAccount";
    private static final String FETCH_LOGIN_ACCOUNT_ACTION = "fetchLoginAccount";
    private static final String UPDATE_ACCOUNT_INFO_ACTION = "updateLoginAccountInfo";
    private static final String CURRENT_USER_DATA_DB_NAME_ACTION = "getCurrentUserDataDbName";
    private static final String INIT_CACHE_DATA = "initCacheData";
    private static final String INIT_CACHE_DATA_BY_VER_PAR = "initCacheDataByVersionParams";
    private static final String QUERY_JSON_CACHE_DATA = "queryJsonCacheData";
    private static final String QUERY_TERM_CACHE_DATA = "queryTermCacheData";
    private static final String QUERY_SYS_CACHE_DATA = "querySysPropsCacheData";
    private static final String UPDATE_JSON_CACHE_DATA = "updateJsonCacheData";
    private static final String EXIT_APP = "exitApp";
    private static final String UPDATE_JSON_CACHE_DATA_REAL_TIME = "updateJsonCacheDataRealTime";
    /**
     * Callback of the most recent execute call; every handler replies through it, so each new call
     * replaces the target of later replies.
     */
    private CallbackContext mCallbackContext;
    /**
     * Arguments of the most recent call, read by position: index 0 holds the first argument and
     * index 1 the second, for handlers that need two.
     */
    private JSONArray args;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Both fields are set before dispatch because the handlers take no parameters and read
        // their inputs from these fields instead.
        this.args = args;
        this.mCallbackContext = callbackContext;

        // Logged once per call, before it is known whether the action matches.
        Logger.d("调用插件");
        if (INIT_USER_DATA_DB_ACTION.equals(action)) {
            initUserDataDb();
        } else if (FETCH_CURRENT_ACCOUNT_ACTION.equals(action)) {
            fetchCurrentAccount();
        } else if (FETCH_LOGIN_ACCOUNT_ACTION.equals(action)) {
            fetchLoginAccount();
        } else if (UPDATE_ACCOUNT_INFO_ACTION.equals(action)) {
            updateLoginAccountInfo();
        } else if (CURRENT_USER_DATA_DB_NAME_ACTION.equals(action)) {
            getCurrentUserDataDbName();
        } else if (INIT_CACHE_DATA.equals(action)) {
            initCacheData();
        } else if (INIT_CACHE_DATA_BY_VER_PAR.equals(action)) {
            initCacheDataByVersionParams();
        } else if (QUERY_JSON_CACHE_DATA.equals(action)) {
            queryJsonCacheData();
        } else if (UPDATE_JSON_CACHE_DATA.equals(action)) {
            updateJsonCacheData();
        } else if (QUERY_TERM_CACHE_DATA.equals(action)) {
            queryTermCacheData();
        } else if (EXIT_APP.equals(action)) {
            exitApp();
        } else if (QUERY_SYS_CACHE_DATA.equals(action)) {
            querySysPropsCacheData();
        } else if (UPDATE_JSON_CACHE_DATA_REAL_TIME.equals(action)) {
            updateJsonCacheDataRealTime();
        } else {
            // An unknown action returns false without sending any result, and Cordova then reports
            // an invalid action to the caller.
            return false;
        }

        // This runs after every matched action. If the handler has already called success or
        // error, Cordova ignores this result. If the handler sent nothing, as on exitApp, this
        // keep-alive OK with no payload is the only reply.
        PluginResult result = new PluginResult(PluginResult.Status.OK);
        result.setKeepCallback(true);
        mCallbackContext.sendPluginResult(result);
        // Returning true means Cordova treats the matched action as handled.
        return true;
    }

    private void updateJsonCacheDataRealTime() {
        try {
            // Takes a single argument and passes it whole to the one-argument updateCacheData,
            // whereas updateJsonCacheData passes a key and a version string.
            String sysProps = this.args.getString(0);
            JsonCacheService jsonCacheService = new JsonCacheService();
            jsonCacheService.updateCacheData(sysProps);
            mCallbackContext.success("更新缓存数据成功");
        } catch (JSONException e) {
            e.printStackTrace();
            mCallbackContext.error("更新缓存数据错误");
        }
    }

    private void updateJsonCacheData() {
        try {
            // getString throws JSONException when index 0 or 1 is absent, so both arguments are
            // required before any update runs.
            String cacheKey = this.args.getString(0);
            String versionParas = this.args.getString(1);
            JsonCacheService jsonCacheService = new JsonCacheService();
            jsonCacheService.updateCacheData(cacheKey, versionParas);
            mCallbackContext.success("更新缓存数据成功");
        } catch (JSONException e) {
            e.printStackTrace();
            mCallbackContext.error("更新缓存数据错误");
        }
    }

    private void initCacheDataByVersionParams() {
        try {
            String jsonVersionParams = this.args.getString(0);
            Map<String, Integer> needUpdateMap = new HashMap<>();
            // An empty string skips the Gson parse, while a non-empty one is read as a map from
            // cache name to version number.
            if (!StringUtils.isEmpty(jsonVersionParams)) {
                // The anonymous TypeToken subclass carries the full Map<String, Integer> type,
                // which Gson cannot learn from a plain Map class literal.
                Type type = new TypeToken<Map<String, Integer>>() {
                }.getType();
                Map<String, Integer> versionParams = GsonUtils.getGson().fromJson(jsonVersionParams, type);
            }
            // The cache is initialised with no parameters, so this call runs the same way after
            // either outcome of the check above.
            CacheService.getInstance().initCacheData();
            this.mCallbackContext.success("初始化缓存数据");
        } catch (JSONException e) {
            e.printStackTrace();
            this.mCallbackContext.error("初始化缓存数据失败");
        }
    }

    private void initCacheData() {
        try {
            // The whole login payload arrives as one JSON string at index 0, and Gson maps it onto
            // MobileLoginInfoDto before the cache is filled from it.
            String cacheDataString = this.args.getString(0);
            Logger.json(cacheDataString);
            MobileLoginInfoDto cacheData = GsonUtils.getGson().fromJson(cacheDataString, MobileLoginInfoDto.class);
            CacheService.getInstance().initCacheData(cacheData);
            this.mCallbackContext.success("保存数据成功");
        } catch (JSONException e) {
            e.printStackTrace();
            this.mCallbackContext.error("保存数据失败");
        }
    }

    private void getCurrentUserDataDbName() {
        try {
            String cookieKey = this.args.getString(0);
            // The cookie key from index 0 selects the database name, and that name itself becomes
            // the success payload.
            String currentUserDataDbName = AuthenService.getInstance().getCurrentUserDataDbName(cookieKey);
            this.mCallbackContext.success(currentUserDataDbName);
        } catch (JSONException e) {
            e.printStackTrace();
            this.mCallbackContext.error("获取用户数据库名称失败");
        }
    }

    private void updateLoginAccountInfo() {
        try {
            String loginAccountJson = this.args.getString(0);
            AccountInfoModel currentLoginAccountInfo = new AccountInfoModel();
            // Malformed text throws JSONException here, and each getString or getJSONObject below
            // throws when its key is missing; either way the error callback runs and nothing is
            // saved.
            JSONObject accountJson = new JSONObject(loginAccountJson);

            String authenstatus = accountJson.getString("authenStatus");
            // Only the exact string login takes this branch; any other status falls to the else
            // branch, which records a logout time instead of a login time.
            if ("login".equals(authenstatus)) {
                currentLoginAccountInfo.setMobile(accountJson.getString("mobile"));
                currentLoginAccountInfo.setEmail(accountJson.getString("email"));
                // versionParams must be a JSON object, and it is stored as its string form.
                currentLoginAccountInfo.setVersionParams(accountJson.getJSONObject("versionParams").toString());
                currentLoginAccountInfo.setLoginTime(accountJson.getString("loginTime"));
            } else {
                // Each of the three cache types keeps its stored version, or -1 when the stored
                // map lacks it; for example, a stored {SystemSysProps=3} is saved as
                // SystemSysProps 3, ClientSysProps -1 and Permission -1.
                Map<String, Integer> versionParams = CacheService.getInstance().queryVersionInfo();
                Integer systemSysPropsVersion;
                if (versionParams.get(CacheType.SystemSysProps.name()) != null) {
                    systemSysPropsVersion = versionParams.get(CacheType.SystemSysProps.name());
                } else {
                    systemSysPropsVersion = -1;
                }
                Integer clientSysPropsVersion;
                if (versionParams.get(CacheType.ClientSysProps.name()) != null) {
                    clientSysPropsVersion = versionParams.get(CacheType.ClientSysProps.name());
                } else {
                    clientSysPropsVersion = -1;
                }
                Integer permissionVersion;
                if (versionParams.get(CacheType.Permission.name()) != null) {
                    permissionVersion = versionParams.get(CacheType.Permission.name());
                } else {
                    permissionVersion = -1;
                }
                // Only these three keys are written, so any other entries from the stored map are
                // not carried over.
                Map<String, Integer> versionParamsToSave = new HashMap<>();
                versionParamsToSave.put(CacheType.SystemSysProps.name(), systemSysPropsVersion);
                versionParamsToSave.put(CacheType.ClientSysProps.name(), clientSysPropsVersion);
                versionParamsToSave.put(CacheType.Permission.name(), permissionVersion);
                currentLoginAccountInfo.setVersionParams(GsonUtils.getGson().toJson(versionParamsToSave));
                // The logout time is the device's current time, formatted with the pattern of
                // StringUtils.dateFormat.
                currentLoginAccountInfo.setLogoutTime(StringUtils.dateFormat.format(new Date()));
            }

            // Status and userId are set on both branches, so userId is required even when the
            // status is not login.
            currentLoginAccountInfo.setAuthenStatus(authenstatus);
            currentLoginAccountInfo.setUserId(accountJson.getString("userId"));
            AuthenService.getInstance().updateLoginAccountInfo(currentLoginAccountInfo);
            this.mCallbackContext.success("更新用户登录信息成功");
        } catch (JSONException e) {
            e.printStackTrace();
            this.mCallbackContext.error("更新用户登录信息失败");
        }
    }

    private void fetchLoginAccount() {
        try {
            String userId = this.args.getString(0);
            // A missing account still goes to success, with an empty string, so the web side tells
            // not-found from failure by the payload rather than by which callback fires.
            AccountInfoModel accountInfoModel = AuthenService.getInstance().fetchLoginAccount(userId);
            if (accountInfoModel != null) {
                this.mCallbackContext.success(GsonUtils.getGson().toJson(accountInfoModel));
            } else {
                this.mCallbackContext.success("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.mCallbackContext.error("查询登录账号失败");
        }
    }

    /**
     * Reads no arguments, so there is no JSONException to catch, and both branches reply through
     * success.
     */
    private void fetchCurrentAccount() {
        AccountInfoModel accountInfoModel = AuthenService.getInstance().fetchCurrentAccount();
        if (accountInfoModel != null) {
            this.mCallbackContext.success(GsonUtils.getGson().toJson(accountInfoModel));
        } else {
            this.mCallbackContext.success("");
        }
    }

    private void initUserDataDb() {
        try {
            String userId = this.args.getString(0);
            // The user id at index 0 is passed to AuthenService to initialise that user's data
            // database, and success is reported once the call returns.
            AuthenService.getInstance().initUserDataDb(userId);
            this.mCallbackContext.success("初始化用户数据库成功");
        } catch (JSONException e) {
            e.printStackTrace();
            this.mCallbackContext.error("初始化用户数据库失败");
        }
    }

    private void queryJsonCacheData() {
        try {
            String cacheKey = this.args.getString(0);
            JsonCacheService jsonCacheService = new JsonCacheService();
            // The cached JSON text for the key is passed back as it is, without being parsed
            // again.
            String jsonCacheData = jsonCacheService.queryCacheData(cacheKey);
            this.mCallbackContext.success(jsonCacheData);
        } catch (JSONException e) {
            e.printStackTrace();
            this.mCallbackContext.error("查询缓存数据失败");
        }
    }

    private void queryTermCacheData() {
        try {
            // Reading index 0 makes the argument required; the list query below takes no
            // parameters, and Gson serialises its result to a JSON array.
            String termInfoType = this.args.getString(0);
            TermCacheService termCacheService = new TermCacheService();
            List<MobileTerminologyDto> mobileTerminologyDtoList = termCacheService.queryCacheType();
            String jsonTermCacheData = GsonUtils.getGson().toJson(mobileTerminologyDtoList);
            this.mCallbackContext.success(jsonTermCacheData);

        } catch (JSONException e) {
            e.printStackTrace();
            this.mCallbackContext.error("查询缓存数据失败");
        }
    }

    private void querySysPropsCacheData() {
        try {
            // Type and code both come from the arguments and together pick one property, whose
            // value is the success payload.
            String type = this.args.getString(0);
            String code = this.args.getString(1);
            SysPropsCacheService sysPropsCacheService = new SysPropsCacheService();
            String propInfo = sysPropsCacheService.queryCacheType(type, code);
            this.mCallbackContext.success(propInfo);

        } catch (JSONException e) {
            e.printStackTrace();
            this.mCallbackContext.error("查询缓存数据失败");
        }
    }

    private void exitApp() {
        // Takes no arguments and has nothing to catch; whatever the native exit does runs before
        // execute sends its OK.
        AuthenService.getInstance().exitApp();
    }
}
