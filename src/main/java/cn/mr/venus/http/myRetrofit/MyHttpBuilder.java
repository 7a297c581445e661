/*
 * A fluent builder collects the url, string params, object params, tag, file path, progress and
 * the two callbacks, and then post, get, download or Obdownload sends the request. post(true) and
 * get go through VenusService with an empty header map, while post(false) builds a raw form body
 * and sends it on HttpUtil's client. Either way the call is registered under the tag, dropped when
 * it ends, ignored once cancelled, and its body is handed to reply, which picks success or error.
 * download runs its call synchronously on the shared thread pool. The maps persist between sends,
 * so reusing a builder resends the earlier params.
 */
package cn.mr.venus.http.myRetrofit;

import cn.mr.venus.SystemConstant;
import cn.mr.venus.http.ThreadManager;
import cn.mr.venus.http.myRetrofit.interfaces.Progress;
import cn.mr.venus.http.myRetrofit.interfaces.ReqError;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.WriteFileUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rx.Observable;

/**
 * 网络请求构造器: one request to url through HttpUtil's client. The reply of post and get reaches
 * success as the body string, on the main thread; a reply {"success":false,"message":...} or a
 * failed request reaches error with the message instead. download writes the reply to path and
 * calls back on its own thread (see WriteFileUtil).
 */
public class MyHttpBuilder {

    /**
     * Form content type with UTF-8 charset, used only for the raw body that post(false) builds.
     */
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private String url;
    /**
     * Accumulates across params calls; a repeated key keeps the last value given.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Read only by Obdownload; post, get and download send params instead.
     */
    private Map<String, Object> objParams = new HashMap<>();
    /**
     * May stay null, in which case requests are not tracked and HttpUtil.cancel cannot reach them.
     */
    private Object tag;
    private String path;
    private Progress progress;
    private ReqSuccess success;
    /**
     * success and error are called directly on the reply and failure paths, so both must be set
     * before post or get; download also needs error.
     */
    private ReqError error;

    public MyHttpBuilder(String url) {
        this.url = url;
    }

    /**
     * putAll overwrites keys already present and keeps the others.
     */
    public MyHttpBuilder params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public MyHttpBuilder params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public MyHttpBuilder objParams(Map<String, Object> objParams) {
        this.objParams.putAll(objParams);
        return this;
    }

    public MyHttpBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public MyHttpBuilder path(String path) {
        this.path = path;
        return this;
    }

    public MyHttpBuilder progress(Progress progress) {
        this.progress = progress;
        return this;
    }

    public MyHttpBuilder success(ReqSuccess success) {
        this.success = success;
        return this;
    }

    public MyHttpBuilder error(ReqError error) {
        this.error = error;
        return this;
    }

    /**
     * POSTs the params as a form. isUrlencoded false writes the values as they are, not
     * percent-encoded (reqJson={"data":...}).
     */
    public void post(boolean isUrlencoded) {
        if (isUrlencoded) {
            // Goes through VenusService.post with the params and an empty header map; the outcome
            // arrives through enqueue.
            enqueue(HttpUtil.getService().post(url, params, new HashMap<String, String>()));
            return;
        }
        // Joins key=value pairs with '&', writing values exactly as given; HashMap iteration sets
        // the order, so {a=1, b=2} gives a=1&b=2 or b=2&a=1.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A separator goes before every pair but the first, so the body has no leading or
            // trailing '&'.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // Sent on the shared client directly, outside Retrofit and its main-thread executor;
        // onMain makes that thread hop instead.
        final okhttp3.Call call = HttpUtil.getClient().newCall(new Request.Builder()
                .url(url).post(RequestBody.create(FORM, body.toString())).build());
        // Registered before enqueue, so a cancel(tag) issued right away still finds it.
        HttpUtil.putCall(tag, call);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call c, final IOException e) {
                // Both callbacks pass the registered call, not the callback's argument, so onMain
                // untracks exactly what putCall stored.
                onMain(call, null, e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call c, okhttp3.Response response) throws IOException {
                // The body is read on the OkHttp thread before the hop; for a non-2xx status it is
                // discarded, and error gets the code and status message, e.g. "500 Internal Server
                // Error".
                String reply = response.body().string();
                onMain(call, response.isSuccessful() ? reply : null, response.code() + " " + response.message());
            }
        });
    }

    /**
     * post(true); error is called on a failed request as with every post.
     */
    public void postIncludeError() {
        post(true);
    }

    public void get() {
        // Retrofit GET with the params and an empty header map; the outcome arrives through
        // enqueue, as with post(true).
        enqueue(HttpUtil.getService().get(url, params, new HashMap<String, String>()));
    }

    /**
     * GETs url with the params and writes the reply to path; success gets path, progress 0-100.
     */
    public void download() {
        // Registered under tag so cancel(tag) can stop it mid-transfer, which ends in the
        // IOException branch below.
        final Call<ResponseBody> call = HttpUtil.getService().download(downloadHeaders(), url, params);
        HttpUtil.putCall(tag, call);
        // call.execute blocks, so it runs on the shared pool; every callback in this method fires
        // on that pool thread, not the main thread.
        ThreadManager.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        // When no progress listener was set, an empty one is passed, so
                        // WriteFileUtil always receives a non-null Progress.
                        WriteFileUtil.writeFile(response.body(), path, progress != null ? progress : new Progress() {
                            @Override
                            public void progress(int progress) {
                            }
                        }, success, error);
                    } else {
                        // Non-2xx status: nothing is written, and error gets the code and status
                        // message.
                        error.error(response.code() + " " + response.message());
                    }
                } catch (IOException e) {
                    // A cancelled download also ends here with an IOException and is kept silent,
                    // so only other failures reach error.
                    if (!call.isCanceled()) {
                        error.error(e.getMessage());
                    }
                } finally {
                    // Runs on every outcome, so the call leaves the tag's list even after an
                    // error, an exception or a cancel.
                    HttpUtil.removeCall(tag, call);
                }
            }
        });
    }

    /**
     * GETs url with objParams; the reply body comes as the Observable's item.
     */
    public Observable<ResponseBody> Obdownload() {
        // Sends objParams rather than params, registers nothing under tag, and the request runs
        // when the Observable is subscribed.
        return HttpUtil.getService().Obdownload(downloadHeaders(), url, objParams);
    }

    private Map<String, String> downloadHeaders() {
        Map<String, String> headers = new HashMap<>();
        // One header, named SystemConstant.DOWNLOAD with value SystemConstant.DOWNLOAD_URL, sent
        // by both download and Obdownload.
        headers.put(SystemConstant.DOWNLOAD, SystemConstant.DOWNLOAD_URL);
        return headers;
    }

    private void enqueue(Call<ResponseBody> call) {
        // Tracked before enqueue; both callbacks untrack the call first, so the tag's list shrinks
        // whatever the outcome.
        HttpUtil.putCall(tag, call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                HttpUtil.removeCall(tag, call);
                // A cancelled call reports nothing, neither success nor error.
                if (call.isCanceled()) {
                    return;
                }
                // Non-2xx: error gets e.g. "404 Not Found", and the body is never read.
                if (!response.isSuccessful()) {
                    error.error(response.code() + " " + response.message());
                    return;
                }
                try {
                    // Reading the body can throw IOException on a broken stream; that also goes to
                    // error.
                    reply(response.body().string());
                } catch (IOException e) {
                    error.error(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                HttpUtil.removeCall(tag, call);
                // A cancel surfaces here as a failure and is dropped; other failures, such as
                // timeouts, reach error with the throwable's message.
                if (!call.isCanceled()) {
                    error.error(t.getMessage());
                }
            }
        });
    }

    // okhttp calls back on its own thread: the answer is handed to the main thread.
    private void onMain(final okhttp3.Call call, final String reply, final String failure) {
        HttpUtil.MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, so untracking and the cancel check happen in the same
                // order as on the Retrofit path; a cancel that lands after the body was read but
                // before this runs still suppresses the callback.
                HttpUtil.removeCall(tag, call);
                if (call.isCanceled()) {
                    return;
                }
                // reply is null exactly when the request failed or the status was not 2xx, and
                // failure then holds the message.
                if (reply != null) {
                    reply(reply);
                } else {
                    error.error(failure);
                }
            }
        });
    }

    private void reply(String body) {
        JsonElement json;
        try {
            // A non-JSON body is not an error: a parse failure leaves json null, and the body goes
            // to success as it is.
            json = JsonParser.parseString(body);
        } catch (JsonParseException e) {
            json = null;
        }
        if (json != null && json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            JsonElement ok = object.get("success");
            // Only a success field that reads false counts as failure:
            // {"success":false,"message":"no auth"} calls error("no auth"), while {"success":true}
            // or an object without success calls success with the whole text.
            if (ok != null && ok.isJsonPrimitive() && !ok.getAsBoolean()) {
                JsonElement message = object.get("message");
                // A missing or JSON-null message gives error(null).
                error.error(message == null || message.isJsonNull() ? null : message.getAsString());
                return;
            }
        }
        // success always receives the raw body text, not the parsed object.
        success.success(body);
    }
}
