/*
 * Lazily builds one process-wide OkHttpClient and hands the same client to every caller. The
 * client has a network cache interceptor, a 50 MiB disk cache, body-level logging, retry on
 * connection failure, and 50-second connect, read and write timeouts.
 */
package cn.mr.venus.http.myRetrofit.provide;

import android.content.Context;

import cn.mr.venus.http.myRetrofit.interceptor.CacheInterceptor;
import cn.mr.venus.http.myRetrofit.interceptor.LoggingIntercepter;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkhttpProvidede {

    static OkHttpClient okHttpClient;

    /**
     * Double-checked locking: the outer check skips the lock once the client exists, and the inner
     * check stops two threads that both saw null from each building a client. The context argument
     * only takes effect on the first call; later calls return the existing client whatever they
     * pass.
     */
    public static OkHttpClient okHttpClient(Context context, String baseUrl) {
        if (okHttpClient == null) {
            synchronized (OkhttpProvidede.class) {
                if (okHttpClient == null) {
                    // The logger is an application interceptor, so it runs once per call.
                    // CacheInterceptor is a network interceptor, so it only runs for requests that
                    // actually reach the network, and responses served from the cache skip it.
                    okHttpClient = new OkHttpClient.Builder()
                            .addNetworkInterceptor(new CacheInterceptor())
                            .cache(new CacheProvide(context).provideCache())

                            //读写失败是否重新连接
                            .retryOnConnectionFailure(true)
                            .addInterceptor(new LoggingIntercepter().getHttpLoggingInterceptor())
                            .connectTimeout(50, TimeUnit.SECONDS)//设置超时时间-秒
                            .readTimeout(50, TimeUnit.SECONDS)
                            .writeTimeout(50, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return okHttpClient;
    }
}
