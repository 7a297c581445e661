/*
 * Base for request services, holding one HttpAsyncClient, the caller's Handler and a user
 * snapshot, and building the id map common to requests. Both Handler fields bind to the
 * constructing thread's Looper, so construction needs a thread that has one.
 */
package cn.mr.venus.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.utils.UIUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

public abstract class HttpService {
	protected HttpAsyncClient<String> mClient;
	protected Context mContext;
	protected MobileLoginUserDto userInfo;
	protected Handler mHandler;
	private static final int SHOW_TOAST = 13398;
	private Handler innerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Concatenating with "" turns a null payload into the text null.
			if (msg.what == SHOW_TOAST) {
				Toast.makeText(mContext.getApplicationContext(), "" + msg.obj,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	public HttpService(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mClient = new HttpAsyncClient<String>(mContext);
		// Captured once; later changes to the logged-in user are not seen unless this field is
		// reassigned.
		userInfo = getUserInfo();
	}

	/**
	 * @return the gson
	 */
	protected Gson getGson() {
		return new GsonBuilder().create();
	}
	
	public MobileLoginUserDto getUserInfo() {

		return UIUtils.getContext().getUserInfo();
	}

	private Handler privHanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == SHOW_TOAST) {
				if (mContext != null) {
					CharSequence message = (CharSequence) msg.obj;
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	public void showToast(String msg){
		Message message = innerHandler.obtainMessage();
		message.what = SHOW_TOAST;
		message.obj = msg;
		message.sendToTarget();
	}
	
	protected HashMap<String, Object> initBaseRequest() {
		// A missing user is replaced by a new DTO, so the map still gets both keys, holding
		// whatever a fresh DTO returns.
		if (userInfo == null) {
			userInfo = new MobileLoginUserDto();
		}
		HashMap<String, Object> paramData = new HashMap<String, Object>();
		paramData.put("userId", userInfo.getUserId());
		paramData.put("clientId", userInfo.getClientId());
		return paramData;
	}
}
