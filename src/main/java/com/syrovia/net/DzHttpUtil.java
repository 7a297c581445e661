/*
 * Performs HTTP GET or POST requests with form-encoded parameters and returns the response body,
 * either as a stream from the senders or as a string delivered asynchronously. asyncRequest stores
 * the listener and a fresh Handler in static fields, runs the request on a new thread, and posts a
 * success or failure Message that the handler's thread passes to handleAsyncMessage, which calls
 * the listener. Because those fields are shared, each call replaces them, and a result still
 * pending from an earlier call reaches the newest listener. Only response code 200 counts as
 * success; any other code becomes a DzException.
 */
package com.syrovia.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syrovia.common.DzLog;
import com.syrovia.common.DzString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DzHttpUtil
{
    public static final DzLog Log = DzLog.getLog("DzHttpUtil");

    public static final String HTTPMETHOD_GET = "GET";
    public static final String HTTPMETHOD_POST = "POST";

    /**
     * Milliseconds, 30 seconds, used as both the connect and the read timeout.
     */
    public static final int CONNECT_TIMEOUT = 30 * 1000;

    public interface RequestListener
    {
        /**
         * 请求完成时的回调
         *
         * @param result 请求结果
         */
        public void onSuccess(String result);

        /**
         * 请求完成时的回调
         *
         * @param status 错误码
         * @param msg 错误说明
         */
        public void onFailed(int status, String msg);

    }

    ////////////////////////////////////////////////////////////////////////////////

    private static RequestListener listener = null;

    /**
     * Message.what codes; a failure Message carries the status in arg1 and the error text in obj.
     */
    protected static final int WhatRequestSuccess = 1;
    protected static final int WhatRequestFailed = 2;

    @SuppressLint("HandlerLeak")
    private static Handler handler;

    /**
     * Runs on the handler's thread; returns false for any other what value, leaving that message
     * unhandled.
     */
    protected static boolean handleAsyncMessage(Message msg)
    {
        switch (msg.what)
        {
        case WhatRequestSuccess:
            onSuccess((String) msg.obj);
            return true;

        case WhatRequestFailed:
            onFailed(msg.arg1, (String) msg.obj);
            return true;

        default:
            return false;
        }
    }

    protected static void onSuccess(String result)
    {
        if (listener != null)
        {
            listener.onSuccess(result);
        }
    }

    protected static void onFailed(int status, String msg)
    {
        if (listener != null)
        {
            listener.onFailed(status, msg);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    // 异步请求接口函数
    //
    ////////////////////////////////////////////////////////////////////////////////

    public static void asyncRequest(final String url, final RequestListener listener)
    {
        asyncRequest(url, HTTPMETHOD_GET, null, listener);
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
     * thread that has one, such as the main thread; callbacks then run there.
     */
    public static void asyncRequest(final String url, final String method, final Map<String, String> params,
            final RequestListener l)
    {
        listener = l;

        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                handleAsyncMessage(msg);
            }
        };

        // 新建一个线程，访问网络
        new Thread()
        {
            @Override
            public void run()
            {
                InputStream is = null;

                try
                {
                    // A method other than GET or POST leaves is null, so neither callback fires.
                    if (method.equalsIgnoreCase(HTTPMETHOD_GET))
                    {
                        is = sendGetRequest(url, params);
                    }
                    else if (method.equalsIgnoreCase(HTTPMETHOD_POST))
                    {
                        is = sendPostRequest(url, params);
                    }

                    if (is != null)
                    {
                        String result = readString(is);
                        handler.sendMessage(handler.obtainMessage(WhatRequestSuccess, result));
                    }

                }
                catch (DzException e)
                {
                    Log.i("DzHttpUtil.asyncRequest() failed for " + e.getMessage());
                    e.printStackTrace();

                    // arg1 carries the HTTP status code from the exception; arg2 is unused.
                    handler.sendMessage(handler.obtainMessage(WhatRequestFailed, e.getStatusCode(), 0, e.getMessage()));

                }
                catch (IOException e)
                {
                    Log.e("DzHttpUtil.asyncRequest() failed for " + e.getMessage());
                    e.printStackTrace();

                    // No arg1 is given here, so onFailed reports status 0 for an IOException.
                    handler.sendMessage(handler.obtainMessage(WhatRequestFailed, e.getMessage()));

                }
            }

        }.start();

    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    // Get请求
    //
    ////////////////////////////////////////////////////////////////////////////////

    public static InputStream sendGetRequest(final String url, final Map<String, String> params) throws DzException,
            IOException
    {
        // Encoded parameters are joined to the url as given with '&', e.g. a url ending in "?x=1"
        // plus {a: 1} gives "...?x=1&a=1"; nothing else about the url is changed.
        StringBuilder sb = new StringBuilder(url);

        // 如果带有参数
        String str = encodeParameters(params);
        if (!TextUtils.isEmpty(str))
        {
            sb.append("&").append(str);
        }

        // 得到httpURLConnection对象
        HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(CONNECT_TIMEOUT);
        // 默认就是get请求
        conn.setRequestMethod(HTTPMETHOD_GET);

        // Any code other than 200, including other 2xx codes, throws with the server's reason
        // phrase and the code.
        if (conn.getResponseCode() != 200)
        {
            throw new DzException(conn.getResponseMessage(), conn.getResponseCode());
        }

        return conn.getInputStream();
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    // Post请求
    //
    ////////////////////////////////////////////////////////////////////////////////

    public static InputStream sendPostRequest(final String url, final Map<String, String> params) throws DzException,
            IOException
    {
        // The body is the same encoded string a GET would append, turned to bytes in the platform
        // default charset; the byte count, not the char count, goes into Content-Length.
        String dataStr = encodeParameters(params);

        // 得到请求参数字节数据
        byte[] data = dataStr.toString().getBytes();

        // 得到httpURLConnection对象
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(CONNECT_TIMEOUT);

        // 设置这次请求使用post方式
        conn.setRequestMethod(HTTPMETHOD_POST);
        conn.setDoOutput(true);
        // 设置数据类型是application/x-www-form-urlencoded
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // 设置数据长度
        conn.setRequestProperty("Content-Length", String.valueOf(data.length));
        // 得到输出流
        OutputStream outputStream = conn.getOutputStream();
        // 把请求参数字节数据写进去
        outputStream.write(data);

        // getResponseCode sends the request and waits for the reply, so the body must be fully
        // written before this check.
        if (conn.getResponseCode() != 200)
        {
            throw new DzException(conn.getResponseMessage(), conn.getResponseCode());
        }

        return conn.getInputStream();
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    // 辅助函数
    //
    ////////////////////////////////////////////////////////////////////////////////

    public static String encodeParameters(Map<String, String> params) throws UnsupportedEncodingException
    {
        // A null or empty map gives "", which both senders treat as no parameters: GET appends
        // nothing and POST sends a zero-length body.
        if (params == null || params.size() <= 0)
        {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        Set<Entry<String, String>> set = params.entrySet();

        for (Entry<String, String> entry : set)
        {
            sb.append(DzString.urlEncode(entry.getKey()));
            sb.append("=");
            sb.append(DzString.urlEncode(entry.getValue()));
            sb.append("&");
        }

        // Each pair is followed by '&', so the last one is removed; two pairs yield
        // key=value&key=value in the map's iteration order.
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and closes it; returns null for a null
     * stream or when reading throws.
     */
    public static byte[] readByteArray(InputStream is)
    {
        // 如果返回值为null，则读取数据出先你的问题
        // 定义一个输出流，存储读取到的数据
        if (is == null)
        {
            return null;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // 每次读取数据的缓存
        byte[] buffer = new byte[4096];
        // 每次读取到的数据的长度
        int len = 0;
        try
        {
            // 将读取到的数据写进output
            while ((len = is.read(buffer)) != -1)
            {
                output.write(buffer, 0, len);
            }

            // 关闭输入流
            is.close();
            // 存储读取到的数据的byte数组
            byte[] result = output.toByteArray();
            // 关闭输出流
            output.close();
            return result;

        }
        catch (IOException e)
        {
            Log.e("DzHttpUtil.readByteArray() failed for " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null from readByteArray becomes "", so a failed read still reaches onSuccess with an empty
     * string. Bytes are decoded with the platform default charset.
     */
    public static String readString(InputStream is)
    {
        // 得到单独字节数据
        byte[] data = readByteArray(is);
        if (data == null)
        {
            return "";
        }

        // 根据字节数据，生成字符串
        return new String(data);
    }

}
