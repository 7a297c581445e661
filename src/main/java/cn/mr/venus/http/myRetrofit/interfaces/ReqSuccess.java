/*
 * Success callback taking an untyped result. WriteFileUtil passes the written file path as that
 * result.
 */
package cn.mr.venus.http.myRetrofit.interfaces;

/**
 * 网络请求成功回调
 */

public interface ReqSuccess {
    void success(Object result);
}
