/*
 * Holds one static OkHttpClient and one Retrofit VenusService, both created by
 * SingletonBuilder.build and read by MyHttpBuilder through getService and getClient, so build must
 * run before any request. Every request sent with a non-null tag is recorded in a shared map under
 * that tag. putCall adds it, removeCall drops it when it ends and removes the tag once its list is
 * empty, and cancel takes the whole list out and cancels each call. The lists mix Retrofit calls
 * with raw OkHttp calls, which are told apart at cancel time.
 */
package cn.mr.venus.http.myRetrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.http.myRetrofit.interceptor.DownLoadInterceptor;
import cn.mr.venus.http.myRetrofit.provide.OkhttpProvidede;
import cn.mr.venus.http.retrofit.VenusService;
import cn.mr.venus.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import cn.mr.venus.http.ServerSetting;

/**
 * The HTTP client behind MyHttpBuilder: built once by SingletonBuilder at start-up. It keeps the
 * requests in flight by their tag so that a screen can cancel its own when it closes.
 */
public class HttpUtil {

    /**
     * A Handler on the main looper: Retrofit callbacks and MyHttpBuilder's raw OkHttp replies are
     * posted through it, so they run on the UI thread.
     */
    static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Set once inside build under the class lock and never reset; null until then.
     */
    private static OkHttpClient mClient;
    private static VenusService mService;
    /**
     * Maps each tag to its calls still running; every access synchronizes on this map, because
     * calls end on the main thread and on pool threads.
     */
    private static final Map<Object, List<Object>> CALLS = new HashMap<>();

    public static class SingletonBuilder {

        private Context mContext;
        private String mBaseUrl;

        public SingletonBuilder(Context context, String baseUrl) {
            // Stores the application context, so an Activity passed in is not kept by the client.
            mContext = context.getApplicationContext();
            mBaseUrl = baseUrl;
        }

        /**
         * Builds the client over OkhttpProvidede's (cache, logging, timeouts), with the download
         * interceptor for this base URL. Retrofit callbacks run on the main thread.
         */
        public void build() {
            synchronized (HttpUtil.class) {
                // Only the first build takes effect; later calls, even with another base URL,
                // return here and keep the first client and service.
                if (mService != null) {
                    return;
                }
                // The two interceptors are appended after those the provided client already has
                // and run in this order, so DownLoadInterceptor sees each request before
                // ServerSetting points it at the server set in the system property.
                mClient = OkhttpProvidede.okHttpClient(mContext, mBaseUrl).newBuilder()
                        .addInterceptor(new DownLoadInterceptor(mBaseUrl))
                        .addInterceptor(new ServerSetting())
                        .build();
                mService = new Retrofit.Builder()
                        .baseUrl(mBaseUrl)
                        .client(mClient)
                        .callbackExecutor(new Executor() {
                            @Override
                            public void execute(Runnable command) {
                                // Retrofit delivers enqueue callbacks through this executor, so
                                // MyHttpBuilder's onResponse and onFailure run on the main thread.
                                MAIN_HANDLER.post(command);
                            }
                        })
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .build()
                        .create(VenusService.class);
            }
        }
    }

    /**
     * Null until SingletonBuilder.build has run.
     */
    static VenusService getService() {
        return mService;
    }

    static OkHttpClient getClient() {
        return mClient;
    }

    /**
     * 公共请求参数: userId and clientId of the login user.
     */
    public static HashMap<String, Object> initBaseRequest() {
        // Precondition: getUserInfo must return a user here, since its fields are read directly.
        MobileLoginUserDto userInfo = UIUtils.getContext().getUserInfo();
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userInfo.getUserId());
        params.put("clientId", userInfo.getClientId());
        return params;
    }

    /**
     * Cancels every request sent with this tag that is still running; their callbacks are not
     * called.
     */
    public static void cancel(Object tag) {
        List<Object> calls;
        // The tag's list is taken out under the lock and cancelled outside it, so no cancel runs
        // while the lock is held; later removeCall calls for these calls then find no list and do
        // nothing.
        synchronized (CALLS) {
            calls = CALLS.remove(tag);
        }
        // Unknown tag, or all its calls already finished: nothing to cancel.
        if (calls == null) {
            return;
        }
        for (Object call : calls) {
            // Retrofit calls and raw okhttp3 calls share the list; anything that is not a Retrofit
            // Call is the okhttp3.Call that MyHttpBuilder.post stores.
            if (call instanceof Call) {
                ((Call<?>) call).cancel();
            } else {
                ((okhttp3.Call) call).cancel();
            }
        }
    }

    static void putCall(Object tag, Object call) {
        // Untagged requests are not tracked, so HttpUtil.cancel cannot reach them.
        if (tag == null) {
            return;
        }
        synchronized (CALLS) {
            List<Object> calls = CALLS.get(tag);
            // The first call under a tag creates its list; later calls with the same tag join that
            // list.
            if (calls == null) {
                calls = new ArrayList<>();
                CALLS.put(tag, calls);
            }
            calls.add(call);
        }
    }

    static void removeCall(Object tag, Object call) {
        if (tag == null) {
            return;
        }
        synchronized (CALLS) {
            List<Object> calls = CALLS.get(tag);
            if (calls != null) {
                // Removes the call by equals, and drops the tag once its list is empty, so tags
                // with no running calls leave no entry.
                calls.remove(call);
                if (calls.isEmpty()) {
                    CALLS.remove(tag);
                }
            }
        }
    }

    /**
     * True for null or an empty string, as TextUtils.isEmpty defines it.
     */
    public static boolean checkNULL(String str) {
        return TextUtils.isEmpty(str);
    }
}
