/*
 * Hook that receives a raw map of request parameters and returns the map to use.
 */
package cn.mr.venus.http.myRetrofit.interfaces;

import java.util.Map;

public interface ParamsInterceptor {
    Map checkParams(Map params);
}
