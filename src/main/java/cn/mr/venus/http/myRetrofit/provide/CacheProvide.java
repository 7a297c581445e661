/*
 * Supplies OkHttp's disk cache, rooted at the app's cache directory and capped at 50 MiB.
 */
package cn.mr.venus.http.myRetrofit.provide;

import android.content.Context;

import okhttp3.Cache;

public class CacheProvide {

    Context mContext;

    public CacheProvide(Context context)

    {
        mContext = context;
    }

    //提供缓存路径
    public Cache provideCache() {
        // 50 * 1024 * 1024 = 52,428,800 bytes, well inside int range.
        int cacheSize = 50 * 1024 * 1024;  // 50 MiB

        Cache cache = new Cache(mContext.getCacheDir(), cacheSize);
        return cache;
    }
}
