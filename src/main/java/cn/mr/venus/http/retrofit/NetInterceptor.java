package cn.mr.venus.http.retrofit;

import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor of the upload client: logs each request as it goes on the wire and the
 * status and time of its reply.
 */
public class NetInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        Response response = chain.proceed(request);
        Logger.d("%s %s -> %d (%d ms)", request.method(), request.url(), response.code(),
                System.currentTimeMillis() - start);
        return response;
    }
}
