/*
 * Persists JSON strings keyed by cache type in the storage table, tagged "json". initCacheData
 * replaces every key it is given, and queryCacheData reads one key back. One updateCacheData
 * overwrites a key with given JSON. The other refetches from the server and, in the async
 * callback, overwrites the UserInfo or ClientInfo entry from the reply.
 */
package cn.mr.venus.cacheservice;

import cn.mr.venus.dao.StorageTableDao;
import cn.mr.venus.dto.MobileClientDto;
import cn.mr.venus.dto.MobileLoginInfoDto;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ToastUtils;

import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class JsonCacheService extends AbstractCacheService<String> {
	
	/**
	 * A shared DAO instance, so every JsonCacheService reads and writes the same table.
	 */
	private final StorageTableDao mStorageTableDao = StorageTableDao.getInstance();
	
	/**
	 * 用户缓存初始化
	 * @param value 用户信息、客户端接口等json数据
	 */
	@Override
	protected void initCacheData(Map<String, String> value) {
		// An empty or null map shows a toast and leaves the table unchanged.
		if(null == value || value.size() == 0) {
			ToastUtils.showStr("缓存数据为空");
			return;
		}
			
		// Each given key is deleted first, so storing acts as replace; keys not in the map stay as
		// they are.
		for(Map.Entry<String, String> current : value.entrySet()) {
			String key = current.getKey();
			this.cleanCacheData(key);
		}
				
		this.storeCacheData(value);
	}

	@Override
	protected void cleanCacheData(String key) {
		mStorageTableDao.deleteData(key);
	}

	@Override
	protected void storeCacheData(Map<String, String> value) {
		for(Map.Entry<String, String> current : value.entrySet()) {
			String key = current.getKey();
			String subValue = current.getValue();
			
			// The "json" tag marks how the value is stored; queryCacheData returns the raw string.
			mStorageTableDao.insertData(key, subValue, "json");
		}
	}
	
	public String queryCacheData(String cacheKey) {
		return mStorageTableDao.queryData(cacheKey);
	}
	
	public void updateCacheData(String cacheKey, String newCacheData) {
		// Delete then insert replaces the single row for this key.
		mStorageTableDao.deleteData(cacheKey);
		mStorageTableDao.insertData(cacheKey, newCacheData, "json");      
        // Logs the stored UserInfo JSON whatever key was just updated.
        Logger.json(this.queryCacheData(CacheType.UserInfo.name()));		
	}
	
	public void updateCacheData(String cacheKey) {
		// Returns before the server replies; the cache changes later in the callback.
		this.fetchLatestCacheData(cacheKey);
	}
	
	/**
     * 拉取缓存数据
     * @param cacheKey 缓存类型
     */
    private void fetchLatestCacheData(String cacheKey) {
        // Unlike CacheService's sync, no versionParams are sent, only the base request fields.
        HashMap<String, Object> params = HttpUtil.initBaseRequest();

        String url = "http://app.example/security/core/mobile/authenMgmt/fetchLatestCacheData.do";
        SendRequeUtil.getInstance().sendPostRequest(url, params, new ReqSuccess() {
            @Override
            public void success(Object result) {
            	String resultStr = (String) result;
            	Logger.json(resultStr);
                Type type = new TypeToken<ResponseData<MobileLoginInfoDto>>(){}.getType();
                MobileLoginInfoDto mobileLoginInfoDto =
                		((ResponseData<MobileLoginInfoDto>) GsonUtils.getGson().fromJson(resultStr, type))
                		.getData();
                
                MobileLoginUserDto userInfo = mobileLoginInfoDto.getUserInfo();
                MobileClientDto clientInfo = mobileLoginInfoDto.getClientInfo();
                
                // Only UserInfo and ClientInfo are written from the reply; for any other key the
                // response is dropped.
                if(CacheType.UserInfo.name().equals(cacheKey)) {
                	JsonCacheService.this.updateCacheData(cacheKey,GsonUtils.getGson().toJson(userInfo));
                } else if(CacheType.ClientInfo.name().equals(cacheKey)) {
                	JsonCacheService.this.updateCacheData(cacheKey,GsonUtils.getGson().toJson(clientInfo));
                }
            }
        },this,true);
    }
}
