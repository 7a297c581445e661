/*
 * Builds an OkHttp logging interceptor that writes each log line to Android's info log under the
 * RetrofitLog tag.
 */
package cn.mr.venus.http.myRetrofit.interceptor;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

public class LoggingIntercepter {

    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            Log.i("RetrofitLog", message);
        }
    });

    /**
     * Sets BODY level on every call and returns the same field instance. At that level, request
     * and response headers and full bodies are logged.
     */
    public HttpLoggingInterceptor getHttpLoggingInterceptor() {
        // Log信息拦截器
        //设置 Debug Log 模式
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return loggingInterceptor;
    }

}
