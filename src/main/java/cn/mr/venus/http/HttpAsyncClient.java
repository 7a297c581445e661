/*
 * Runs HTTP requests on a shared thread pool and reports each outcome to one listener. Every
 * public send method first checks connectivity on the calling thread; when offline it shows a
 * toast and returns. The send overloads also show a progress dialog that the worker dismisses in
 * finally, while the sendAsync overloads show nothing. The worker wraps the payload in a
 * RequestData, serializes it with Gson and passes it to HttpBuilder.request. It then hands the
 * response text to onSuccess, or any exception's toString to onError.
 */
package cn.mr.venus.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import cn.mr.venus.InitApplication;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.storage.StorageDBHelper;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class HttpAsyncClient<T> {


	/**
	 * Read on the pool thread when a request finishes, not when send is called, so set it before
	 * sending; replacing it while a request is pending redirects that request's result. When null,
	 * successes are discarded and errors are only printed.
	 */
	private OnResponseExecutor onResponseExecutor;

	/**
	 * Supplies the Gson used to serialize envelopes, through getGson in most overloads and
	 * directly in the BaseData ones.
	 */
	private StorageDBHelper mStorage;

	// 线程池对象
	private final ThreadManager.ThreadPool threadPool = ThreadManager
			.getThreadPool();

	/**
	 * 上下文对象
	 */
	private Context mContext;

	/**
	 * The context serves connectivity checks, toasts, progress dialogs and the application lookup
	 * in getUserInfo; if a dialog cannot be shown from it, the failure is caught in each send
	 * overload.
	 */
	public HttpAsyncClient(Context context) {
		mStorage = StorageDBHelper.getInstance(context);
		mContext = context;
	}

	/**
	 * 检查网络是否可用
	 * 
	 * @return
	 */
	private boolean getNetState() {
		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// The device counts as online only when an active network exists and reports both
		// available and connected; a missing service or no active network gives false.
		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isAvailable() && info.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 发送请求
	 * 
	 * @param urlStr
	 *            URL地址
	 * @param method
	 *            请求方式
	 * @param jsonData
	 *            请求的JSON数据
	 */
	public void send(final String urlStr, final String method,
			final String jsonData) {

		// Offline: no task is queued, so the listener is never called for this request.
		if (!getNetState()) {
			Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
			return;
		}

		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("正在请求...");
		// A failure to show the dialog is only printed; the request still runs, and the finally
		// block skips dismissing a dialog that is not showing.
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Everything below runs on a pool thread, so both listener callbacks arrive off the main
		// thread.
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				HttpBuilder builder = new HttpBuilder();
				String resultStr = "";

				try {
					// The JSON text becomes the envelope's data value, so Gson writes it as a
					// quoted, escaped string inside the outer JSON rather than as a nested object.
					RequestData<String> requestData = new RequestData<String>();
					requestData.setData(jsonData);
					resultStr = builder.request(urlStr, method,
							getGson().toJson(requestData));

					if (onResponseExecutor != null) {

						onResponseExecutor.onSuccess(resultStr);
					}
				} catch (MalformedURLException e) {
					// MalformedURLException has to be caught before IOException, its superclass;
					// all three handlers report the same way.
					e.printStackTrace();
					if (onResponseExecutor != null) {

						onResponseExecutor.onError(e.toString());
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (onResponseExecutor != null) {

						onResponseExecutor.onError(e.toString());
					}
				} catch (Exception e) {
					// Also catches an exception thrown by the listener's own onSuccess, which then
					// triggers onError for the same request.
					e.printStackTrace();
					if (onResponseExecutor != null) {

						onResponseExecutor.onError(e.toString());
					}
				} finally {
					// Runs on success and failure alike, after the listener has returned, so the
					// dialog stays up while onSuccess or onError executes.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * 发送请求
	 * 
	 * @param urlStr
	 *            URL地址
	 * @param method
	 *            请求方式
	 * @param jsonData
	 *            请求的JSON数据
	 */
	public void sendAsync(final String urlStr, final String method,
			final String jsonData) {
		// Same flow as send but without a progress dialog, so nothing on screen marks the pending
		// request.
		if (!getNetState()) {
			Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
			return;
		}

		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				HttpBuilder builder = new HttpBuilder();
				String resultStr = "";

				try {
					RequestData<String> requestData = new RequestData<String>();
					requestData.setData(jsonData);
					resultStr = builder.request(urlStr, method,
							getGson().toJson(requestData));

					if (onResponseExecutor != null) {

						onResponseExecutor.onSuccess(resultStr);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					if (onResponseExecutor != null) {

						onResponseExecutor.onError(e.toString());
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (onResponseExecutor != null) {

						onResponseExecutor.onError(e.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (onResponseExecutor != null) {

						onResponseExecutor.onError(e.toString());
					}
				}
			}
		});
	}

	/**
	 * 发送请求
	 * 
	 * @param urlStr
	 *            URL地址
	 * @param method
	 *            请求方式
	 * @param paramData
	 *            请求的参数
	 */
	public void send(final String urlStr, final String method,
			final Map<String, Object> paramData) {

		if (!getNetState()) {
			Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
			return;
		}

		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("正在请求...");
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				HttpBuilder builder = new HttpBuilder();
				String resultStr = "";

				try {
					RequestData<Object> requestData = new RequestData<Object>();
					// Gson writes the map as a nested JSON object, e.g. userId=5 becomes
					// "userId":5. The map is read only when the task runs, so caller changes made
					// before then are sent.
					requestData.setData(paramData);
					resultStr = builder.request(urlStr, method,
							getGson().toJson(requestData));

					if (onResponseExecutor != null) {

						onResponseExecutor.onSuccess(resultStr);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					if (onResponseExecutor != null) {

						onResponseExecutor.onError(e.toString());
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (onResponseExecutor != null) {

						onResponseExecutor.onError(e.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (onResponseExecutor != null) {

						onResponseExecutor.onError(e.toString());
					}
				} finally {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * 发送请求
	 * 
	 * @param urlStr
	 *            URL地址
	 * @param method
	 *            请求方式
	 * @param paramData
	 *            请求的参数
	 */
	public void sendAsync(final String urlStr, final String method,
			final HashMap<String, Object> paramData) {
		if (!getNetState()) {
			Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
			return;
		}

		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				HttpBuilder builder = new HttpBuilder();
				String resultStr = "";

				try {
					RequestData<Object> requestData = new RequestData<Object>();
					requestData.setData(paramData);
					resultStr = builder.request(urlStr, method,
							getGson().toJson(requestData));

					if (onResponseExecutor != null) {

						onResponseExecutor.onSuccess(resultStr);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					if (onResponseExecutor != null) {

						onResponseExecutor.onError(e.toString());
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (onResponseExecutor != null) {

						onResponseExecutor.onError(e.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (onResponseExecutor != null) {

						onResponseExecutor.onError(e.toString());
					}
				}
			}
		});
	}

	/**
	 * 发送请求
	 * 
	 * @param urlStr
	 *            URL地址
	 * @param method
	 *            请求方式
	 * @param data
	 *            请求的数据
	 */
	public <T extends BaseData> void send(final String urlStr,
			final String method, final T data) {
		if (!getNetState()) {
			Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
			return;
		}

		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("正在请求...");
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				HttpBuilder builder = new HttpBuilder();
				String resultStr = "";

				try {
					RequestData<T> requestData = new RequestData<T>();
					// The caller's object is changed in place: its clientId and userId are
					// overwritten with the logged-in user's values just before serialization. If
					// getUserInfo returns null, the resulting NullPointerException is caught below
					// and reported through onError.
					MobileLoginUserDto userInfo = getUserInfo();
					// With null data, a bare BaseData carrying only the two ids is sent; the
					// unchecked cast to T succeeds because generics are erased at runtime.
					if (data == null) {
						BaseData baseData = new BaseData();
						baseData.setUserId(userInfo.getUserId());
						baseData.setClientId(userInfo.getClientId());
						requestData.setData((T) baseData);
					} else {
						data.setClientId(userInfo.getClientId());
						data.setUserId(userInfo.getUserId());
						requestData.setData(data);
					}
					resultStr = builder.request(urlStr, method,
							mStorage.getGson().toJson(requestData));

					if (onResponseExecutor != null) {

						onResponseExecutor.onSuccess(resultStr);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					if (onResponseExecutor != null) {

						onResponseExecutor.onError(e.toString());
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (onResponseExecutor != null) {

						onResponseExecutor.onError(e.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (onResponseExecutor != null) {

						onResponseExecutor.onError(e.toString());
					}
				} finally {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * 发送请求
	 * 
	 * @param urlStr
	 *            URL地址
	 * @param method
	 *            请求方式
	 * @param data
	 *            请求的数据
	 */
	public <T extends BaseData> void sendAsync(final String urlStr,
			final String method, final T data) {
		// Like the BaseData send overload without the dialog; the same in-place stamping of ids
		// applies.
		if (!getNetState()) {
			Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
			return;
		}

		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				HttpBuilder builder = new HttpBuilder();
				String resultStr = "";

				try {
					RequestData<T> requestData = new RequestData<T>();
					MobileLoginUserDto userInfo = getUserInfo();
					if (data == null) {
						BaseData baseData = new BaseData();
						baseData.setUserId(userInfo.getUserId());
						baseData.setClientId(userInfo.getClientId());
						requestData.setData((T) baseData);
					} else {
						data.setClientId(userInfo.getClientId());
						data.setUserId(userInfo.getUserId());
						requestData.setData(data);
					}
					resultStr = builder.request(urlStr, method,
							mStorage.getGson().toJson(requestData));

					if (onResponseExecutor != null) {

						onResponseExecutor.onSuccess(resultStr);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					if (onResponseExecutor != null) {

						onResponseExecutor.onError(e.toString());
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (onResponseExecutor != null) {

						onResponseExecutor.onError(e.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (onResponseExecutor != null) {

						onResponseExecutor.onError(e.toString());
					}
				}
			}
		});
	}

	/**
	 * Throws ClassCastException if the application object is not an InitApplication; the BaseData
	 * overloads call this on the pool thread, so there that exception reaches onError.
	 */
	public MobileLoginUserDto getUserInfo() {

		return ((InitApplication) mContext.getApplicationContext())
				.getUserInfo();
	}

	/**
	 * 获取Gson对象
	 * 
	 * @return
	 */
	public Gson getGson() {
		// Falls back to a default Gson when no storage helper was obtained.
		if (mStorage != null) {
			return mStorage.getGson();
		} else {
			return new Gson();
		}
	}

	public OnResponseExecutor getOnResponseExecutor() {
		return onResponseExecutor;
	}

	public void setOnResponseExecutor(OnResponseExecutor onResponseExecutor) {
		this.onResponseExecutor = onResponseExecutor;
	}

	// 解析后台返回的数据
	public static interface OnResponseExecutor {

		/**
		 * Receives the exception's toString, that is its class name followed by its message, on
		 * the worker thread.
		 */
		void onError(String result);

		/**
		 * Receives the raw response body exactly as HttpBuilder returned it.
		 */
		void onSuccess(String result);
	}
}
