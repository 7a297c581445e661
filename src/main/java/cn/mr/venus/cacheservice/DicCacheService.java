/*
 * Stores dictionary DTOs in the dictionary table, grouped by cache key (client or system
 * dictionary). Initializing deletes each given key's rows, then inserts each key's dicts map, so a
 * second init replaces data rather than adding to it.
 */
package cn.mr.venus.cacheservice;

import cn.mr.venus.dao.DicTableDao;
import cn.mr.venus.dto.MobileDictRecordDto;
import cn.mr.venus.dto.MobileDictionaryDto;

import java.util.List;
import java.util.Map;

public class DicCacheService extends AbstractCacheService<MobileDictionaryDto> {
	private final DicTableDao mDicTableDao = new DicTableDao();
	
	@Override
	protected void initCacheData(Map<String, MobileDictionaryDto> value) {
		if(null == value || value.size() == 0) 
			new IllegalArgumentException("缓存数据不能为空");							
		
		// Every key is cleared before any insert, so a key present in the map never keeps rows
		// from an earlier version.
		for(Map.Entry<String, MobileDictionaryDto> current : value.entrySet()) {
			String key = current.getKey();
			this.cleanCacheData(key);
		}
				
		this.storeCacheData(value);
	}

	@Override
	protected void cleanCacheData(String key) {
		mDicTableDao.deleteData(key);
	}

	@Override
	protected void storeCacheData(Map<String, MobileDictionaryDto> value) {
		for(Map.Entry<String, MobileDictionaryDto> current : value.entrySet()) {
			String key = current.getKey();
			// The whole dicts map for one key goes to the DAO in a single insert call.
			Map<String, List<MobileDictRecordDto>> dicts = current.getValue().getDicts();
			
			mDicTableDao.insertData(key, dicts);
		}
	}
}
