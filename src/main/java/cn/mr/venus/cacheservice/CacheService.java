/*
 * Singleton that fills and syncs the local caches after login. The login-time initCacheData stores
 * the user on the context and writes the permission, user and client JSON and the system
 * properties. It records their versions, then asks the server for dictionary and terminology data,
 * sending the stored versions, or -1 where none is stored. fetchLatestCacheData is asynchronous.
 * Its callback rewrites each category present in the reply through the service that
 * AbstractCacheService.fetchCacheService picks, and saves the new versions last. The no-argument
 * initCacheData runs only that sync step with every stored version.
 */
package cn.mr.venus.cacheservice;

import cn.mr.venus.dao.VersionTableDao;
import cn.mr.venus.dto.MobileDictionaryDto;
import cn.mr.venus.dto.MobileLoginInfoDto;
import cn.mr.venus.dto.MobileSysPropsDto;
import cn.mr.venus.dto.MobileTerminologyListDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.UIUtils;

import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheService {
	
	/**
	 * Shared by both sync paths: versions are read to build the request and written after data is
	 * stored.
	 */
	private VersionTableDao versionTableDao = new VersionTableDao();
	
	private CacheService() {
		super();
	}
	
	private static CacheService instance;
	
	public static CacheService getInstance() {
		synchronized (CacheService.class) {
			if(null == instance) {
				instance = new CacheService();
			}
		}
		
		return instance;
	}
	
	/**
	 * 分类缓存初始化
	 */
	public void initCacheData(MobileLoginInfoDto mobileLoginInfoDto) {
		//init login user info
		UIUtils.getContext().setLoginUserInfo(mobileLoginInfoDto.getUserInfo());
		
		//init cache data
		Map<String, Object> cacheDatas = mobileLoginInfoDto.getCacheData();
		
		// Starts a new mutable map that holds only Permission, if present. User and client JSON
		// are added to it, so one JsonCacheService call replaces all three keys.
		Map<String, String> jsonCacheDatas = handlePermisionData(cacheDatas);
		if(null != mobileLoginInfoDto.getUserInfo()) {
			jsonCacheDatas.put(CacheType.UserInfo.name(), GsonUtils.getGson().toJson(mobileLoginInfoDto.getUserInfo()));
		}
		if(null != mobileLoginInfoDto.getClientInfo()) {
			jsonCacheDatas.put(CacheType.ClientInfo.name(), GsonUtils.getGson().toJson(mobileLoginInfoDto.getClientInfo()));
		}
		// If the map ended up empty, the JSON service only shows a toast and stores nothing.
		initJsonCacheService(jsonCacheDatas);
		
		// Holds only the sysprops kinds present in the login data; an empty map stores nothing.
		Map<String, MobileSysPropsDto> sysPropsMap = handleSysPropsData(cacheDatas);
		initSysPropsCacheService(sysPropsMap);
		
		
		
		// Only categories written above get a version here; dictionary and terminology versions
		// come from the sync reply.
		Map<String, Integer> versions = new HashMap<>();
		
		try {
			// The permission JSON must carry an integer "version"; if it is missing, getInt
			// throws, the catch logs it and no permission version is recorded, but login
			// continues.
			if(!StringUtils.isEmpty(jsonCacheDatas.get(CacheType.Permission.name()))) {
				JSONObject permissionJsonObject =
						new JSONObject(jsonCacheDatas.get(CacheType.Permission.name()));
				int permissionVersion = permissionJsonObject.getInt("version");
				versions.put(VersionType.Permission.name(), permissionVersion);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.d("解析出错");
		}
		
		MobileSysPropsDto sysPropsSystem = sysPropsMap.get(CacheType.SystemSysProps.name());
		if(null != sysPropsSystem) {
			int sysPropsSystemversion = sysPropsSystem.getVersion();
			versions.put(VersionType.SystemSysProps.name(), sysPropsSystemversion);
		}
		
		MobileSysPropsDto sysPropsClient = sysPropsMap.get(CacheType.ClientSysProps.name());
		if(null != sysPropsClient) {
			int sysPropsSystemversionClient = sysPropsClient.getVersion();
			versions.put(VersionType.ClientSysProps.name(), sysPropsSystemversionClient);
		}
		
		initVersionInfo(versions);
		
		//sync data
		Map<String, Integer> keyAndVersions1 = versionTableDao.queryVersionInfo();
		// Missing entries become -1, e.g. a first login with no stored dictionary or terminology
		// rows sends -1 for all three keys.
		Integer systemDicVersion = keyAndVersions1.get(CacheType.SystemDictionary.name()) == null ? -1 :keyAndVersions1.get(CacheType.SystemDictionary.name());
		Integer clientDicVersion = keyAndVersions1.get(CacheType.ClientDictionary.name()) == null ? -1 :keyAndVersions1.get(CacheType.ClientDictionary.name());
		Integer termVersion = keyAndVersions1.get(CacheType.Terminology.name()) == null ? -1 :keyAndVersions1.get(CacheType.Terminology.name());
		
		Map<String, Integer> keyvalues = new HashMap<>();
		keyvalues.put(CacheType.SystemDictionary.name(), systemDicVersion);
		keyvalues.put(CacheType.ClientDictionary.name(), clientDicVersion);
		keyvalues.put(CacheType.Terminology.name(), termVersion);
		// Returns before the reply arrives; the caches are updated later in the callback.
		fetchLatestCacheData(keyvalues);
	}

    /**
     * 分类缓存同步
     */
    public void initCacheData(){
        // Unlike the login path, this sends every stored key and version as-is, with no -1
        // defaults and no forced dictionary or terminology keys.
        Map<String, Integer> keyAndVersions1 = versionTableDao.queryVersionInfo();
        fetchLatestCacheData(keyAndVersions1);
    }
    
    /**
     * json类型缓存初始化
     * @param value 缓存数据
     */
    private void initJsonCacheService(Map<String, String> value) {
    	// The raw anonymous subclass exists only to call fetchCacheService; the UserInfo name
    	// selects JsonCacheService, which receives the whole map.
    	AbstractCacheService cacheService = new AbstractCacheService() {};
    	cacheService.fetchCacheService(CacheType.UserInfo.name()).initCacheData(value);
    }
    
    /**
     * 系统参数缓存初始化
     * @param value
     */
    private void initSysPropsCacheService(Map<String, MobileSysPropsDto> value) {
    	AbstractCacheService<MobileSysPropsDto> cacheService = new AbstractCacheService<MobileSysPropsDto>() {};
    	// Any sysprops name selects SysPropsCacheService, and both client and system entries in
    	// the map are stored by that one call.
    	cacheService.fetchCacheService(CacheType.ClientSysProps.name()).initCacheData(value);
    }
    
    /**
     * 专业领域缓存初始化
     * @param value
     */
    private void initTermCacheService(Map<String, MobileTerminologyListDto> value) {
    	AbstractCacheService<MobileTerminologyListDto> cacheService = new AbstractCacheService<MobileTerminologyListDto>() {};
    	// The Terminology name selects TermCacheService.
    	cacheService.fetchCacheService(CacheType.Terminology.name()).initCacheData(value);
    }
    
    /**
     * 数据字典缓存初始化
     * @param value
     */
    private void initDicCacheService(Map<String, MobileDictionaryDto> value) {
    	AbstractCacheService<MobileDictionaryDto> cacheService = new AbstractCacheService<MobileDictionaryDto>() {};
    	// The ClientDictionary name selects DicCacheService, which stores the client and system
    	// dictionaries in the map alike.
    	cacheService.fetchCacheService(CacheType.ClientDictionary.name()).initCacheData(value);
    }

    /**
     * 版本存储
     * @param keyAndVersions
     */
    public void initVersionInfo(Map<String, Integer> keyAndVersions) {
        // Public entry point over updateVersionInfo; callers outside this class record versions
        // through it.
        updateVersionInfo(keyAndVersions);
    }
    
    /**
     * 更新版本信息
     * @param keyAndVersions 版本信息
     */
    private void updateVersionInfo(Map<String, Integer> keyAndVersions) {
        versionTableDao.insertData(keyAndVersions);
    }

    /**
     * 拉取缓存数据
     * @param keyAndVersions
     */
    private void fetchLatestCacheData(Map<String, Integer> keyAndVersions) {
        HashMap<String, Object> params = HttpUtil.initBaseRequest();
        // The server receives the cache key to version map under "versionParams".
        params.put("versionParams",keyAndVersions);

        String url = "http://app.example/security/core/mobile/authenMgmt/fetchLatestCacheData.do";
        SendRequeUtil.getInstance().sendPostRequest(url, params, new ReqSuccess() {
            @Override
            public void success(Object result) {
                // The TypeToken keeps the generic argument so Gson builds
                // ResponseData<MobileLoginInfoDto> rather than a raw type.
                Type type = new TypeToken<ResponseData<MobileLoginInfoDto>>(){}.getType();
                MobileLoginInfoDto mobileLoginInfoDto =
                		((ResponseData<MobileLoginInfoDto>) GsonUtils.getGson().fromJson((String)result, type))
                		.getData();
                // Only categories present in the reply are rewritten; absent ones keep their old
                // data and old version.
                Map<String, Object> cacheDatas = mobileLoginInfoDto.getCacheData();
                try {
                    Map<String, Integer> versions = new HashMap<>();
                    
                    //权限、json类型
                    if(null != cacheDatas.get(CacheType.Permission.name())) {
                    	// Here only the Permission key is replaced; user and client JSON are not
                    	// touched by a sync.
                    	Map<String, String> jsonCacheDatas = handlePermisionData(cacheDatas);
                        initJsonCacheService(jsonCacheDatas);
                        
                        JSONObject permissionJsonObject = 
                        		new JSONObject(jsonCacheDatas.get(CacheType.Permission.name()));
                        int permissionVersion = permissionJsonObject.getInt("version");
                        versions.put(VersionType.Permission.name(), permissionVersion);
                    }

                    //系统参数
                    if(null != cacheDatas.get(CacheType.ClientSysProps.name()) || 
                    		null != cacheDatas.get(CacheType.SystemSysProps.name())) {
                    	// The reply's sysprops are turned into typed DTOs first, so their versions
                    	// can be read before storing.
                    	Map<String, MobileSysPropsDto> sysPropsMap = handleSysPropsData(cacheDatas);

                    	if(null != sysPropsMap.get(CacheType.ClientSysProps.name())) {
                        	MobileSysPropsDto d = sysPropsMap.get(CacheType.ClientSysProps.name());
                        	if(d != null) {
                        		int version = d.getVersion();
                                versions.put(VersionType.ClientSysProps.name(), version);
                        	}
                    	}

                    	if(null != sysPropsMap.get(CacheType.SystemSysProps.name())) {
                    		MobileSysPropsDto d = sysPropsMap.get(CacheType.SystemSysProps.name());
                        	if(d != null) {
                        		int version = d.getVersion();
                                versions.put(VersionType.SystemSysProps.name(), version);
                        	}
                        }
                                                
                        initSysPropsCacheService(sysPropsMap);
                    }
                    
                    //数据字典
                    if(null != cacheDatas.get(CacheType.ClientDictionary.name()) || 
                    		null != cacheDatas.get(CacheType.SystemDictionary.name())) {
                    	// Dictionaries follow the same pattern: collect the client and system
                    	// versions, then replace both in one call.
                    	Map<String, MobileDictionaryDto> dicType = handleDicData(cacheDatas);
                    	
                    	if(null != dicType.get(CacheType.ClientDictionary.name())) {
                    		MobileDictionaryDto dicClient = dicType.get(CacheType.ClientDictionary.name());
                        	if(dicClient != null) {
                        		int version = dicClient.getVersion();
                                versions.put(VersionType.ClientDictionary.name(), version);
                        	}
                    	}

                    	if(null != dicType.get(CacheType.SystemDictionary.name())) {
                    		MobileDictionaryDto dicSystem = dicType.get(CacheType.SystemDictionary.name());
                        	if(dicSystem != null) {
                        		int version = dicSystem.getVersion();
                                versions.put(VersionType.SystemDictionary.name(), version);
                        	}
                    	}

                    	initDicCacheService(dicType);
                    }
                    
                    if(null != cacheDatas.get(CacheType.Terminology.name())) {
                    	// Terminology is stored before its version is read, unlike the categories
                    	// above.
                    	Map<String, MobileTerminologyListDto> termType = handleTermData(cacheDatas);
                    	initTermCacheService(termType);
                    	
                    	MobileTerminologyListDto term = termType.get(CacheType.Terminology.name());
                    	if(term != null) {
                    		int version = term.getVersion();
                            versions.put(VersionType.Terminology.name(), version);
                    	}
                    }

                    //版本-需要更新的
                    initVersionInfo(versions);
                } catch (Exception e) {
                    // Any failure, such as a missing permission "version", ends the try.
                    // Categories after it are skipped, and because the version save is the try's
                    // last statement, no versions from this reply are saved, even for categories
                    // already stored.
                    e.printStackTrace();
                }
            }
        },this,false);
    }
    
    /**
     * 处理权限数据
     * @param cacheDatas
     */
    private Map<String, String> handlePermisionData(Map<String, Object> cacheDatas) {
    	Map<String, String> stringStringMap = new HashMap<>();
    	if(null != cacheDatas.get(CacheType.Permission.name())) {
            // The already-parsed Permission value is written back to a JSON string for the JSON
            // cache; the map stays empty if it is absent.
            stringStringMap.put(CacheType.Permission.name(), GsonUtils.getGson().toJson(cacheDatas.get(CacheType.Permission.name())));
        }
        
    	return stringStringMap;
    }
    
    /**
     * 处理系统参数数据
     * @param cacheDatas
     */
	private Map<String, MobileSysPropsDto> handleSysPropsData(Map<String, Object> cacheDatas) {
    	// Each present entry is serialized and parsed again with Gson, turning the generic parsed
    	// object into a typed MobileSysPropsDto.
    	Map<String, MobileSysPropsDto> sysPropsMap = new HashMap<>();
        if(null != cacheDatas.get(CacheType.ClientSysProps.name())) {
        	String clientSysProps = GsonUtils.getGson().toJson(cacheDatas.get(CacheType.ClientSysProps.name()));
        	sysPropsMap.put(CacheType.ClientSysProps.name(), GsonUtils.getGson().fromJson(clientSysProps, MobileSysPropsDto.class));
        }
        
        if(null != cacheDatas.get(CacheType.SystemSysProps.name())) {
        	String systemSysProps = GsonUtils.getGson().toJson(cacheDatas.get(CacheType.SystemSysProps.name()));
        	sysPropsMap.put(CacheType.SystemSysProps.name(), GsonUtils.getGson().fromJson(systemSysProps, MobileSysPropsDto.class));
        }
        
        return sysPropsMap;
    }
    
    /**
     * 处理数据字典数据
     * @param cacheDatas
     */
	private Map<String, MobileDictionaryDto> handleDicData(Map<String, Object> cacheDatas) {
    	// Hashtable rejects null values; the presence checks mean only entries that exist are
    	// parsed and put.
    	Map<String, MobileDictionaryDto> dicType = new Hashtable<>();
        if(null != cacheDatas.get(CacheType.ClientDictionary.name())) {
        	String clientDicData = GsonUtils.getGson().toJson(cacheDatas.get(CacheType.ClientDictionary.name()));
        	dicType.put(CacheType.ClientDictionary.name(), GsonUtils.getGson().fromJson(clientDicData, MobileDictionaryDto.class));
        }
        
        if(null != cacheDatas.get(CacheType.SystemDictionary.name())) {
        	String systemDicData = GsonUtils.getGson().toJson(cacheDatas.get(CacheType.SystemDictionary.name()));
        	dicType.put(CacheType.SystemDictionary.name(), GsonUtils.getGson().fromJson(systemDicData, MobileDictionaryDto.class));
        }
        
        return dicType;
    }
    
    /**
     * 处理专业领域数据
     * @param cacheDatas
     */
	private Map<String, MobileTerminologyListDto> handleTermData(Map<String, Object> cacheDatas) {
    	// Same round trip as the dictionary case, for the single Terminology entry.
    	Map<String, MobileTerminologyListDto> dicType = new Hashtable<>();
        if(null != cacheDatas.get(CacheType.Terminology.name())) {
        	String clientDicData = GsonUtils.getGson().toJson(cacheDatas.get(CacheType.Terminology.name()));
        	dicType.put(CacheType.Terminology.name(), GsonUtils.getGson().fromJson(clientDicData, MobileTerminologyListDto.class));
        }
        
        return dicType;
    }
    
    /**
     * Exposes the stored key to version map for callers outside this class.
     */
    public Map<String, Integer> queryVersionInfo() {
    	return versionTableDao.queryVersionInfo();
    }
}
