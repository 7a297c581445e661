package cn.mr.venus.cacheservice;

/**
 * 缓存类型
 */
public enum CacheType {
	UserInfo,//用户信息
	ClientInfo,//客户端信息
	ClientSysProps,//系统属性[客户端]
	SystemSysProps,//系统属性[系统]
	Permission,//权限
	ClientDictionary,//数据字典[客户端]
	SystemDictionary,//数据字典[系统]
	Terminology//专业领域
}
