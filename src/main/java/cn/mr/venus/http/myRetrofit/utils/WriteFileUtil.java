/*
 * Streams a response body to a file in 4096-byte chunks on the calling thread and posts a
 * percentage update to the main thread after each chunk. When the copy finishes it reports success
 * with the file path; on failure it reports the IOException message. A small mutable holder shares
 * the byte counts between the copy loop and the posted runnables.
 */
package cn.mr.venus.http.myRetrofit.utils;

import android.os.Handler;
import android.os.Looper;

import cn.mr.venus.http.myRetrofit.interfaces.Progress;
import cn.mr.venus.http.myRetrofit.interfaces.ReqError;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * 写文件并在主线程回调进度，这个是通用的写文件，
 * 和下载没有必然关联
 */

public class WriteFileUtil {

    /**
     * The writing thread updates these fields while runnables read them on the main thread, so a
     * posted update may show a later count than the one at the time it was posted.
     */
    static class ProgressInfo{
        public long read = 0l;
        public long total = 0l;
    }

    /**
     * Bound to the main looper, so progress callbacks run on the UI thread whichever thread calls
     * writeFile.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());

    public static void writeFile(final ResponseBody body,
                                 final String filePath,
                                 final Progress progress,
                                 final ReqSuccess success,
                                 final ReqError error) {
        InputStream is = null;
        byte[] buf = new byte[4096];
        final ProgressInfo progressInfo = new ProgressInfo();

        FileOutputStream fos = null;
        //将文件写到本地
        try {
            File file = new File(filePath);
            //得到响应体大小
            progressInfo.total = body.contentLength();
            progressInfo.read = 0l;
            //获取流
            is = body.byteStream();
            fos = new FileOutputStream(file);
            int len = 0;
            while ((len = is.read(buf)) !=-1) {
                //写文件
                fos.write(buf, 0, len);
                //累加已下载的长度
                progressInfo.read += len;

                // One runnable is posted per chunk. A 1,048,576-byte body read at most 4096 bytes
                // at a time posts at least 256 of them.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressInfo.total <= 0) return;
                        // Multiplying before dividing keeps precision in long arithmetic: 3,000
                        // read of 12,000 gives 300,000 / 12,000 = 25. The clamp holds the value at
                        // 100 if more bytes arrive than the declared length.
                        int progressNow = (int) (progressInfo.read * 100 / progressInfo.total);
                        if (progressNow >= 100) {
                            progressNow = 100;
                        }
                        progress.progress(progressNow);
                    }
                });
            }
            // Success runs on the calling thread, before the stream is flushed and before both
            // streams are closed in finally.
            success.success(filePath);

            fos.flush();
        } catch (IOException e) {
            // Any failure to open, read or write lands here, and a partly written file is left in
            // place.
            error.error(e.getMessage());
        } finally {
            // Errors while closing are ignored, so they never reach the error callback.
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                //ignore
            }
        }


    }
}
