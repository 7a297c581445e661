/*
 * Sends geolocation requests through the inherited asynchronous client mClient, pairing each
 * request with an HttpMessage that carries mHandler, a request code and a parser for the reply
 * text. Each parser turns the JSON reply into a ResponseData with Gson and returns a plain value,
 * or null or an empty string when parsing fails. uploadGeolocation and findUserCoordinate replace
 * mClient with a fresh client before sending. getServerTime reuses whichever client mClient holds
 * at that moment.
 */
package cn.mr.venus.geo;

import android.content.Context;
import android.os.Handler;

import cn.mr.venus.geo.track.CoordPoint;
import cn.mr.venus.http.BaseData;
import cn.mr.venus.http.HttpAsyncClient;
import cn.mr.venus.http.HttpMessage;
import cn.mr.venus.http.HttpService;
import cn.mr.venus.http.ResponseData;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class GeolocationHttpService extends HttpService{

	/**
	 * Distinct request codes, one per call below, handed to HttpMessage along with mHandler.
	 */
	public final static int GET_SERVER_TIME = 771;
	public final static int UPLOAD_GEOLOCATION = 770;
	public final static int FIND_USER_COORDINATE = 772;
	public GeolocationHttpService(Context context,Handler handler){
		super(context,handler);
	}
	/**
	 * 获取服务器时间
	 */
	public void getServerTime(){
		mClient.setOnResponseExecutor(new HttpMessage(mHandler,GET_SERVER_TIME){
			@Override
			public Object parseResponse(String responseStr) {
				// Stays empty when the reply cannot be parsed or reports failure, so the result is
				// "" rather than null.
				String result = "";
				try{
					Type type = new TypeToken<ResponseData<String>>(){}.getType();
					@SuppressWarnings("unchecked")
					ResponseData<String> response = GeolocationHttpService.this.getGson().fromJson(responseStr, type);
					if(response.isSuccess()){
						result = response.getData();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				return result;
			}});
		mClient.sendAsync("http://service.example/security/mobile/systemUtils/getServerTime.do", "POST", (BaseData)null);
	}
	
	/**
	 * 上传sdk cache里的地理位置缓存
	 */
	public void uploadGeolocation(List<GPSCache> geolocations){
		// A client of its own, so a getServerTime reply still on its way keeps its own parser.
		mClient = new HttpAsyncClient<String>(mContext);
		mClient.setOnResponseExecutor(new HttpMessage(mHandler,UPLOAD_GEOLOCATION){
			@Override
			public Object parseResponse(String responseStr) {
				ResponseData<Boolean> response = null;
				try{
					Type type = new TypeToken<ResponseData<Boolean>>(){}.getType();
					response = GeolocationHttpService.this.getGson().fromJson(responseStr, type);
				}catch(Exception e){
					e.printStackTrace();
				}
				// Returns the whole ResponseData, leaving the success flag to the receiver; null
				// means parsing failed or the reply was empty.
				return response;
			}});
		HashMap<String,Object> params = initBaseRequest();
		// The coordinate type is fixed at 2 for every upload, and the list itself becomes the
		// coords parameter.
		params.put("coordinateType", 2);
		params.put("coords", geolocations);
		mClient.sendAsync("http://service.example/location/mobile/coordinate/coordMaintain/uploadCoords.do","POST",params);
	}
	/**
	 * 获取云平台中用户的最近一次上传的坐标位置
	 */
	public void findUserCoordinate(String userId){
		// This replaces mClient with a new client, so later calls on this service use this client
		// too.
		mClient = new HttpAsyncClient<String>(mContext);
		mClient.setOnResponseExecutor(new HttpMessage(mHandler,FIND_USER_COORDINATE ){
			@Override
			public Object parseResponse(String responseStr) {
				CoordPoint data = null;
				try{
					Type type = new TypeToken<ResponseData<CoordPoint>>(){}.getType();
					@SuppressWarnings("unchecked")
					ResponseData<CoordPoint> response = GeolocationHttpService.this.getGson().fromJson(responseStr, type);
					// The data is taken before the success check, so a failed reply can still
					// return a point while its message is shown as a toast; "" + makes a null
					// message show as the text null.
					data = response.getData();
					if(!response.isSuccess()){
						GeolocationHttpService.this.showToast(""+response.getMessage());
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				return data;
			}});
		HashMap<String,Object> params = initBaseRequest();
		params.put("targetUserId", userId);// 用户id
		mClient.sendAsync("http://service.example/location/mobile/coordinate/recentCoordQuery/findUserCoordinate.do","POST",params);
	}

}
