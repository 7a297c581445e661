/*
 * Wraps request parameters in a RequestData envelope, serializes it with the app's Gson, and sends
 * it through MyHttpBuilder as one reqJson parameter. The three entry points differ in HTTP method
 * and failure handling: the plain POST drops errors, the IncludeError POST forwards them to the
 * caller, and GET shows them as a toast. Callers reach the methods through one lazily created
 * shared instance.
 */
package cn.mr.venus.http.myRetrofit.utils;

import cn.mr.venus.http.RequestData;
import cn.mr.venus.http.myRetrofit.MyHttpBuilder;
import cn.mr.venus.http.myRetrofit.interfaces.ReqError;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送网络请求的单例工具类
 */
public class SendRequeUtil {

    /**
     * 创建这个单例类的本类实例
     */
    private static SendRequeUtil instance = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private SendRequeUtil() {
    }

    /**
     * Takes the class lock on every call, so the first instance is created once even with
     * concurrent callers; every later call still pays for the lock.
     */
    public static SendRequeUtil getInstance() {
        synchronized (SendRequeUtil.class) {
            if (instance == null) {
                instance = new SendRequeUtil();
            }
        }
        return instance;
    }

    /**
     * post请求，通过传递的参数进行请求
     *
     * @param url        请求url
     * @param params     请求参数
     * @param reqSuccess 请求成功回调
     * @param tag       标识
     */
    public void sendPostRequest(String url,
                                Map<String, Object> params,
                                final ReqSuccess reqSuccess,
                                Object tag, boolean isUrlencoded) {
        // The whole map becomes a single string value, so the server receives one reqJson field
        // rather than one field per entry. For example, a map holding id 5 is sent as reqJson set
        // to the JSON of an envelope holding that map.
        RequestData<Map<String, Object>> requestData = new RequestData<>();
        requestData.setData(params);
        String reqJson = GsonUtils.getGson().toJson(requestData);
        new MyHttpBuilder(url)
                .params("reqJson", reqJson)
                .tag(tag)
                .success(new ReqSuccess() {
                    @Override
                    public void success(Object result) {
                        reqSuccess.success(result);
                    }
                })
                .error(new ReqError() {
                    // The empty body means failures are swallowed and the caller gets no signal;
                    // callers that must react to errors use sendPostRequestIncludeError.
                    @Override
                    public void error(String message) {
                    }
                })
                .post(isUrlencoded);
    }

    /**
     * post请求，通过传递的参数进行请求
     *
     * @param url        请求url
     * @param params     请求参数
     * @param reqSuccess 请求成功回调
     * @param reqError   请求失败回调
     * @param tag       标识
     */
    public void sendPostRequestIncludeError(String url,
                                            Map<String, Object> params,
                                            final ReqSuccess reqSuccess,
                                            final ReqError reqError,
                                            Object tag, boolean isUrlencoded) {
        // Builds the same envelope and reqJson parameter as sendPostRequest; only the error path
        // differs.
        RequestData<Map<String, Object>> requestData = new RequestData<>();
        requestData.setData(params);
        String reqJson = GsonUtils.getGson().toJson(requestData);
        new MyHttpBuilder(url)
                .params("reqJson", reqJson)
                .tag(tag)
                .success(new ReqSuccess() {
                    @Override
                    public void success(Object result) {
                        reqSuccess.success(result);
                    }
                })
                .error(new ReqError() {
                    @Override
                    public void error(String message) {
                        // reqError is only dereferenced when a failure arrives, so a null value
                        // goes unnoticed until a request fails.
                        reqError.error(message);
                    }
                })
                .post(isUrlencoded);
    }

    /**
     * get请求，通过传递的参数进行请求
     *
     * @param url        请求url
     * @param params     请求参数
     * @param reqSuccess 请求成功回调
     * @param tag       标识
     */
    public void sendGetRequest(String url,
                               HashMap<String, Object> params,
                               final ReqSuccess reqSuccess,
                               Object tag) {
        // Takes a HashMap rather than a Map, so callers holding another Map type must copy it
        // first. The JSON still travels as the reqJson parameter, here through get().
        RequestData<HashMap<String, Object>> requestData = new RequestData<>();
        requestData.setData(params);
        String reqJson = GsonUtils.getGson().toJson(requestData);
        new MyHttpBuilder(url)
                .params("reqJson", reqJson)
                .tag(tag)
                .success(new ReqSuccess() {
                    @Override
                    public void success(Object result) {
                        reqSuccess.success(result);
                    }
                })
                .error(new ReqError() {
                    @Override
                    public void error(String message) {
                        // Failures become a toast showing the raw message, and the caller is not
                        // notified.
                        ToastUtils.showStr(message);
                    }
                })
                .get();
    }
}
