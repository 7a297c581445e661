/*
 * Hook that receives a raw map of request headers and returns the map to use.
 */
package cn.mr.venus.http.myRetrofit.interfaces;

import java.util.Map;

public interface HeadersInterceptor {
    Map checkHeaders(Map headers);
}
