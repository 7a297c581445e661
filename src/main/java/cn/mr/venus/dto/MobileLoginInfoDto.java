/*
 * Read-only response body with the user, the client and raw cache data.
 */
package cn.mr.venus.dto;

import java.util.Map;

/**
 * 登录及拉取缓存（login.do / fetchLatestCacheData.do）应答的 data
 */
public class MobileLoginInfoDto {

    private MobileLoginUserDto userInfo;

    private MobileClientDto clientInfo;

    /**
     * 按缓存类型（SystemSysProps、ClientSysProps、Permission...）分组的缓存数据
     */
    private Map<String, Object> cacheData;

    public MobileLoginUserDto getUserInfo() {
        return userInfo;
    }

    public MobileClientDto getClientInfo() {
        return clientInfo;
    }

    /**
     * Values are typed only as Object, so each cache group must be cast or converted before use.
     * The map is null if absent.
     */
    public Map<String, Object> getCacheData() {
        return cacheData;
    }
}
