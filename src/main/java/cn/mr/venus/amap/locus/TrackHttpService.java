/*
 * Sends the two "today's track" queries, one for tasks and one for attendance, through the
 * HttpService base class and its shared mClient, mContext and mHandler. Each call builds the base
 * request map, adds the date range, the needTrack flag and a coordinate type, then fixes on
 * mClient an HttpMessage bound to mHandler and one of the two message codes before POSTing the
 * map. The HttpMessage's parseResponse turns the JSON body into ResponseData of
 * MobileTaskAndAttendDto, shows the server message as a toast when the reply is not a success, and
 * returns the data object, or null when parsing fails.
 */
package cn.mr.venus.amap.locus;

import android.content.Context;
import android.os.Handler;

import cn.mr.venus.http.HttpAsyncClient;
import cn.mr.venus.http.HttpMessage;
import cn.mr.venus.http.HttpService;
import cn.mr.venus.http.ResponseData;

import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 轨迹网络服务类
 * 
 */
public class TrackHttpService extends HttpService {

    /**
     * Codes given to each HttpMessage alongside mHandler so replies to the two queries can be told
     * apart; they must stay distinct.
     */
    public final static int FIND_TODAY_TRACK_FORTASK = 0X40302;// 查找今天的轨迹,用于任务
    public final static int FIND_TODAY_TRACK_FORATTEND = 0X40303;// 查找今天的轨迹,用于考勤

    public TrackHttpService(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * 查找今天的轨迹,用于任务
     * 
     */
    public void findTodayTrackForTask(String startDate, String endDate, boolean needTrack) {

        HashMap<String, Object> map = initBaseRequest();
        map.put("startDate", startDate);
        map.put("endDate", endDate);
        map.put("needTrack", needTrack);
        // The coordinate type is fixed at 2 in both queries and cannot be chosen by the caller.
        map.put("coordinateType", 2);
        // A fresh HttpAsyncClient is made on every task query and replaces whatever mClient held
        // before.
        mClient = new HttpAsyncClient<>(mContext);
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, FIND_TODAY_TRACK_FORTASK) {
            @Override
            public Object parseResponse(String responseString) {
                // The raw reply is logged as JSON before any parsing, so it shows even when
                // parsing later fails.
                Logger.json(responseString);
                MobileTaskAndAttendDto data = null;
                try {
                    // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                    // the data element as MobileTaskAndAttendDto and the cast below holds.
                    Type type = new TypeToken<ResponseData<MobileTaskAndAttendDto>>() {
                    }.getType();
                    ResponseData resp = (ResponseData) getGson().fromJson(responseString, type);
                    if (resp != null) {
                        data = (MobileTaskAndAttendDto) resp.getData();
                        // The data is kept even when the reply is not a success; the toast only
                        // adds the server's message on top.
                        if (!resp.isSuccess()) {
                            showToast(resp.getMessage());
                        }
                    }
                } catch (Exception e) {
                    // Any parse or cast error is only printed, leaving data null as the returned
                    // result.
                    e.printStackTrace();
                }
                return data;
            }
        });
        String url = "http://field-service.example/gismonitor/mobile/trackQuery/findTodayTrackForTask.do";
        mClient.send(url, "POST", map);
    }

    /**
     * 查找今天的轨迹,用于考勤
     * 
     */
    public void findTodayTrackForAttend(String startDate, String endDate, boolean needTrack) {
        HashMap<String, Object> map = initBaseRequest();
        map.put("startDate", startDate);
        map.put("endDate", endDate);
        map.put("needTrack", needTrack);
        map.put("coordinateType", 2);

        // Unlike the task query, no new HttpAsyncClient is made here; the executor is set on
        // whatever mClient currently holds.
        mClient.setOnResponseExecutor(new HttpMessage(mHandler, FIND_TODAY_TRACK_FORATTEND) {
            @Override
            public Object parseResponse(String responseString) {
                // Same parsing as the task query but without logging the raw reply first.
                MobileTaskAndAttendDto data = null;
                try {
                    Type type = new TypeToken<ResponseData<MobileTaskAndAttendDto>>() {
                    }.getType();
                    ResponseData resp = (ResponseData) getGson().fromJson(responseString, type);
                    if (resp != null) {
                        data = (MobileTaskAndAttendDto) resp.getData();
                        if (!resp.isSuccess()) {
                            showToast(resp.getMessage());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }
        });

        String url = "http://field-service.example/gismonitor/mobile/trackQuery/findTodayTrackForAttend.do";
        mClient.send(url, "POST", map);
    }

}
