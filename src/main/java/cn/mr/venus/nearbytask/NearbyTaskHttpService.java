/*
 * Asks the server for the tasks near a coordinate and posts the parsed reply to the Handler under
 * the code LIST_NEARBYTASKS. listNearByTasks starts from the base request parameters and adds
 * longitude and latitude. It installs a parser on mClient before sending the POST, so that parser
 * handles this reply.
 */
package cn.mr.venus.nearbytask;

import android.content.Context;
import android.os.Handler;

import cn.mr.venus.dto.MobileNativeTaskDto;
import cn.mr.venus.http.HttpMessage;
import cn.mr.venus.http.HttpService;
import cn.mr.venus.http.ResponseData;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class NearbyTaskHttpService extends HttpService {

    /**
     * Message code that marks this reply when it reaches the Handler.
     */
    public final static int LIST_NEARBYTASKS = 9880;

    public NearbyTaskHttpService(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * 附近任务
     *
     * @param latitude
     * @param longitude
     */
    public void listNearByTasks(double latitude, double longitude) {
        HashMap<String, Object> httpParams = initBaseRequest();
        httpParams.put("longitude", longitude);
        httpParams.put("latitude", latitude);

        mClient.setOnResponseExecutor(new HttpMessage(mHandler, LIST_NEARBYTASKS) {
            @Override
            public Object parseResponse(String responseBody) {
                ResponseData<List<MobileNativeTaskDto>> nearbyTasks = null;
                try {
                    // The TypeToken keeps the nested generic type so Gson builds
                    // MobileNativeTaskDto elements instead of untyped maps.
                    Type listNearbyTasksType = new TypeToken<ResponseData<List<MobileNativeTaskDto>>>() {
                    }.getType();
                    nearbyTasks = (ResponseData<List<MobileNativeTaskDto>>) NearbyTaskHttpService.this.getGson().fromJson(responseBody, listNearbyTasksType);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // Null when the body is not valid JSON for this type, so receivers must handle a
                // null result.
                return nearbyTasks;
            }
        });
        mClient.send("http://server.example/task/mobile/core/taskQuery/listNearByTasks.do", "POST", httpParams);
    }
}
