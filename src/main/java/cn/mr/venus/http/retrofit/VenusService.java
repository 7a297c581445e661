/*
 * Declares the HTTP endpoints that Retrofit turns into calls through RetrofitUtil.createService.
 * Each method takes its target as an @Url argument, which Retrofit resolves against the base URL,
 * so one interface serves any path. Methods come in two styles: Call results run with execute or
 * enqueue, while Observable results go through the RxJava adapter.
 */
package cn.mr.venus.http.retrofit;

import cn.mr.venus.http.ResponseData;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface VenusService {

    //下载文件的请求接口
    @Streaming
    @GET
    Call<ResponseBody> download(@HeaderMap Map<String, String> headers, @Url String uri, @QueryMap Map<String, String> parameter);
    // 使用 Observable 进行下载，会回调到下载返回流
    @Streaming
    @GET
    public Observable<ResponseBody> Obdownload(@HeaderMap Map<String, String> headers, @Url String uri, @QueryMap Map<String, Object> parameter);
    // 扩展的文件上传请求接口，目前使用流的方式
    @Multipart
    @POST
    Observable<ResponseBody> uploadFileByStream(
            @Url String url,
            @Part List<MultipartBody.Part> parts
    );


    //表单请求接口,不使用rxJava
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST
    Call<ResponseBody> post(@Url String uri, @FieldMap Map<String, String> parameter, @HeaderMap Map<String, String> headers);
    //表单请求接口,
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST
    Call<ResponseBody> test(@Url String url, @FieldMap Map<String, Object> parameter);
    /**rxjava 表单请求*/
    @FormUrlEncoded
    @POST
    Observable<ResponseData> Obpost(@Url String url, @FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    /**rxjava get请求*/
    @GET
    Observable<ResponseData> Obget(@Url String url, @QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    //不使用rxJava GET请求接口,
    @GET
    Call<ResponseBody> get(@Url String url, @QueryMap Map<String, String> parameter, @HeaderMap Map<String, String> ss);
}
