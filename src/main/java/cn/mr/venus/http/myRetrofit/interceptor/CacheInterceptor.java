package cn.mr.venus.http.myRetrofit.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor in front of the client's cache: a request that names its own Cache-Control
 * gets that policy written onto the response, so the cache keeps the reply as the request asks
 * whatever the server sent. Other responses pass unchanged.
 */
public class CacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        String cacheControl = request.header("Cache-Control");
        if (cacheControl == null || cacheControl.length() == 0) {
            return response;
        }
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", cacheControl)
                .build();
    }
}
