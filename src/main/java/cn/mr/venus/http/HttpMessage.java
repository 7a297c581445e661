/*
 * Bridges client callbacks to a Handler: onSuccess parses the body on the calling thread, then
 * posts the parsed object under the fixed msgId.
 */
package cn.mr.venus.http;

import android.os.Handler;
import android.os.Message;

import com.orhanobut.logger.Logger;

public abstract class HttpMessage implements HttpAsyncClient.OnResponseExecutor {

	private int msgId;
	private Handler handler;

	public HttpMessage(Handler handler, int msgId) {
		this.msgId = msgId;
		this.handler = handler;
	}

	public abstract Object parseResponse(String result);

	@Override
	public void onSuccess(String result) {
		Object obj = parseResponse(result);
		Message message = handler.obtainMessage();
		message.what = msgId;
		message.obj = obj;
		handler.sendMessage(message);
	}

	@Override
	public void onError(String result) {
		// Failures are only logged; nothing is posted, so the handler never learns of a failed
		// request.
		Logger.d("-------------错误开始--------------------");
		Logger.e(result);
	}
}
