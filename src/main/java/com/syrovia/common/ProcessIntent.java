package com.syrovia.common;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程内广播：把消息 (what, arg1, arg2, obj) 发给每个已注册的 Handler，由各自的线程处理。
 */
public class ProcessIntent {
    protected final List<Handler> mReceivers = new ArrayList<Handler>();

    /**
     * 注册接收者，同一 Handler 只注册一次
     */
    public synchronized void registerReceiver(Handler handler) {
        if (handler != null && !mReceivers.contains(handler))
            mReceivers.add(handler);
    }

    public void sendBroadcast(int what, int arg1, int arg2) {
        sendBroadcast(what, arg1, arg2, null);
    }

    public void sendBroadcast(int what, Object obj) {
        sendBroadcast(what, 0, 0, obj);
    }

    protected synchronized void sendBroadcast(int what, int arg1, int arg2, Object obj) {
        for (Handler handler : mReceivers)
            handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }
}
