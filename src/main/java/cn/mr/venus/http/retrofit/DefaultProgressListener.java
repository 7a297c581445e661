/*
 * Turns upload progress callbacks into Handler messages: each onProgress call computes a whole
 * percentage, clamps it and posts it with the index given at construction, so the receiving
 * Handler can tell which file the progress belongs to.
 */
package cn.mr.venus.http.retrofit;

import android.os.Handler;
import android.os.Message;

import com.orhanobut.logger.Logger;

public class DefaultProgressListener implements ProgressListener
{
    public static final int UPLOAD_FILE_SUCCESS_CODE = 0x5200;
    public static final int UPLOAD_FILE_ERROR_CODE = 0x5300;

    private Handler mHandler;
    private int mIndex;

    public DefaultProgressListener(Handler mHandler, int mIndex) {
        this.mHandler = mHandler;
        this.mIndex = mIndex;
    }

    @Override
    public void onProgress(long totalBytes, long remainingBytes, boolean done)
    {
        // 百分比进度
        long progress = totalBytes * 100 / remainingBytes;
        Logger.d("----the current "+totalBytes+"----"+remainingBytes+"-----"+progress);

        // Clamped so arg2 stays in 0–100; e.g. totalBytes 50 and remainingBytes 200 give 5000 /
        // 200 = 25.
        int percent = (int) progress;
        if(percent > 100) percent = 100;
        if(percent < 0) percent = 0;

        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_SUCCESS_CODE;
        msg.arg1 = mIndex;
        msg.arg2 = percent;
        mHandler.sendMessage(msg);

    }
}
