/*
 * Maps a cache type name to the service that stores that kind of data, and defines the three hooks
 * those services override: init, clean one key, and store a map. fetchCacheService is an instance
 * method, so callers create a throwaway anonymous subclass just to reach it.
 */
package cn.mr.venus.cacheservice;

import cn.mr.venus.utils.StringUtils;

import java.util.Map;

/**
 * 管理缓存数据
 */
public abstract class AbstractCacheService<T> {

	public AbstractCacheService fetchCacheService(String cacheType) {
		if(StringUtils.isEmpty(cacheType)) {
			throw new IllegalArgumentException("缓存类型不能为空");
		}
		
		// UserInfo, ClientInfo and Permission all go to the JSON service; a name that matches no
		// type returns null.
		if(!CacheType.UserInfo.name().equals(cacheType) && 
				!CacheType.ClientInfo.name().equals(cacheType) &&
				!CacheType.Permission.name().equals(cacheType)) {
			
			if(CacheType.ClientDictionary.name().equals(cacheType) ||
					CacheType.SystemDictionary.name().equals(cacheType)) {
				return new DicCacheService();
			} else if(CacheType.ClientSysProps.name().equals(cacheType) ||
					CacheType.SystemSysProps.name().equals(cacheType)) {
				return new SysPropsCacheService();
			} else if(CacheType.Terminology.name().equals(cacheType)) {
				return new TermCacheService();
			}
			
			return null;
		} else {
			return new JsonCacheService();
		}
	}
	
	/**
	 * The base hooks do nothing, so the anonymous instances used as factories never store anything
	 * themselves.
	 */
	protected void initCacheData(Map<String, T> data) {}
	protected void cleanCacheData(String key) {}
	protected void storeCacheData(Map<String, T> data) {}
}
