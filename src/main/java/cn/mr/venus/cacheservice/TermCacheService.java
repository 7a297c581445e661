/*
 * Keeps the stored terminology in step with a map of terminology lists: the whole term table is
 * wiped, then each entry's list is inserted, and every stored term can be read back. All three
 * steps go through one TermTableDao.
 */
package cn.mr.venus.cacheservice;

import cn.mr.venus.dao.TermTableDao;
import cn.mr.venus.dto.MobileTerminologyDto;
import cn.mr.venus.dto.MobileTerminologyListDto;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class TermCacheService extends AbstractCacheService<MobileTerminologyListDto> {

	private final TermTableDao termTableDao = new TermTableDao();
	@Override
	protected void initCacheData(Map<String, MobileTerminologyListDto> cacheMap) {

		if (cacheMap == null || cacheMap.size() ==0) {
			new IllegalArgumentException("缓存数据不能为空");
		}
		// Clearing runs before storing, so the table ends up holding only the given terminologies.
		// cleanCacheData ignores the type name and deletes every term row.
		cleanCacheData(CacheType.Terminology.name());
		storeCacheData(cacheMap);
	}

	@Override
	protected void cleanCacheData(String cacheType) {

		termTableDao.deleteData();
	}

	@Override
	protected void storeCacheData(Map<String, MobileTerminologyListDto> cacheMap) {

		Set<Map.Entry<String,MobileTerminologyListDto>> mapEntrySet = cacheMap.entrySet();
		for (Map.Entry<String,MobileTerminologyListDto> entry : mapEntrySet) {
			termTableDao.insertData(entry.getValue().getTerminologies());
		}
	}

	public List<MobileTerminologyDto> queryCacheType() {

		return termTableDao.queryAllTerm();
	}
}
