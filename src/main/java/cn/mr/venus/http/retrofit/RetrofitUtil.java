/*
 * Holds one OkHttpClient built once at class load and a lazily built Retrofit instance that turns
 * service interfaces into callable proxies. Every service created here shares the same client, so
 * its interceptors, 100-second timeouts and retry-on-connection-failure setting apply to all of
 * their requests.
 */
package cn.mr.venus.http.retrofit;

import com.orhanobut.logger.Logger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import cn.mr.venus.http.ServerSetting;

public class RetrofitUtil {


    private static OkHttpClient client;
    public static Retrofit retrofit;

    static {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.d("retrofitBack = " + message);
            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // ServerSetting runs as an application interceptor, once per call, while NetInterceptor
        // runs at network level, once per actual network exchange, including redirects and
        // retries.
        client = new OkHttpClient.Builder()
                .addInterceptor(new ServerSetting())
                .addNetworkInterceptor(new NetInterceptor())
                .connectTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    public static <T> T createService(Class<T> service){
        if (retrofit == null) {
            synchronized (RetrofitUtil.class) {
                // Adds RxJava Observable return types and Gson body conversion on top of the
                // shared client; once set, the instance is reused by later calls.
                retrofit = new Retrofit.Builder()
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl("https://app-server.example")
                        .client(client)
                        .build();
            }
        }
        return retrofit.create(service);
    }

}
