/*
 * Rewrites requests that carry a DOWNLOAD header by removing the base address held in mBaseIp from
 * their URL. Requests whose header value passes HttpUtil.checkNULL go on to the chain untouched.
 */
package cn.mr.venus.http.myRetrofit.interceptor;

import cn.mr.venus.http.myRetrofit.HttpUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DownLoadInterceptor implements Interceptor {

    String mBaseIp;

    public DownLoadInterceptor(String baseIp) {
        mBaseIp = baseIp;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request orginal = chain.request();//原始请求

        String headerValues = orginal.header("DOWNLOAD");//从request的header中获取DOWNLOAD的值
        //判断是否需要做处理
        if (HttpUtil.checkNULL(headerValues)) {
            return chain.proceed(orginal);
        }
        //获取原始的url
        String url = orginal.url().toString();
        // String.replace removes every occurrence of mBaseIp anywhere in the full URL, not only a
        // leading prefix. The result must still be a valid absolute URL, or OkHttp's url(String)
        // throws when the new request is built.
        url = url.replace(mBaseIp, "");
        //生成新的request
        Request newRequest = orginal.newBuilder().url(url).build();
        return chain.proceed(newRequest);
    }
}
