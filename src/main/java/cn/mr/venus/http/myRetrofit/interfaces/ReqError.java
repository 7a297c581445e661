/*
 * Failure callback taking a message string. WriteFileUtil passes it the IOException message.
 */
package cn.mr.venus.http.myRetrofit.interfaces;

/**
 * 网络请求失败回调
 */

public interface ReqError {
    void error(String message);
}
