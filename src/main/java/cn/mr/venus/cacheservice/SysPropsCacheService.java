/*
 * Stores system property DTOs as one row per property under their cache key (client or system).
 * Initializing clears each given key's rows and then inserts each property. The rows can then be
 * read back as one value or as the whole map for a key.
 */
package cn.mr.venus.cacheservice;

import cn.mr.venus.dao.SysPropsTableDao;
import cn.mr.venus.dto.MobileSysPropsDto;

import java.util.Map;

public class SysPropsCacheService extends AbstractCacheService<MobileSysPropsDto> {
	private final SysPropsTableDao mSysPropsTableDao = new SysPropsTableDao();
	
	@Override
	protected void initCacheData(Map<String, MobileSysPropsDto> value) {
		if(null == value || value.size() == 0) 
			new IllegalArgumentException("缓存数据不能为空");

		// Clearing every key first means properties removed on the server do not linger from an
		// earlier store.
		for(Map.Entry<String, MobileSysPropsDto> current : value.entrySet()) {
			String key = current.getKey();
			this.cleanCacheData(key);
		}
				
		this.storeCacheData(value);
	}

	@Override
	protected void cleanCacheData(String key) {
		mSysPropsTableDao.deleteData(key);
	}

	@Override
	protected void storeCacheData(Map<String, MobileSysPropsDto> value) {
		for(Map.Entry<String, MobileSysPropsDto> current : value.entrySet()) {
			String key = current.getKey();
			// Each map is flattened into rows, e.g. ClientSysProps with {a=1, b=2} gives inserts
			// (ClientSysProps, a, 1) and (ClientSysProps, b, 2).
			for(Map.Entry<String, String> sysProp : current.getValue().getSysProps().entrySet()) {
				mSysPropsTableDao.insertData(key, sysProp.getKey(), sysProp.getValue());	
			}		
		}
	}
	
	
	public String queryCacheType(String cacheKey, String propKey) {
		// The DAO takes the property key first and the cache key second, the reverse of this
		// method's parameters.
		return mSysPropsTableDao.query(propKey, cacheKey);
	}
	
	public Map<String, String> queryCacheType(String cacheKey) {
		// Returns every stored property of one cache key as a name to value map.
		return mSysPropsTableDao.queryAllSysProps(cacheKey);
	}
}
