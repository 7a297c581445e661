/*
 * Starts a background thread as soon as it is constructed. The thread reads the stream one byte at
 * a time and passes each byte to onReadData. On end of stream or an IOException the thread logs,
 * calls onReadEnd once and exits. The default thread priority is 8.
 */
package com.syrovia.bluetooth;

import com.syrovia.common.DzLog;

import java.io.IOException;
import java.io.InputStream;

public abstract class SocketReader {
    public static final DzLog Log = DzLog.getLog("Bluetooth.SocketReader");

    protected final InputStream mInputStream;

    public SocketReader(InputStream i) {
        this(i, 8);
    }

    public SocketReader(InputStream i, int priority) {
        mInputStream = i;
        Thread readThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        int b = mInputStream.read();
                        if (b < 0) {
                            Log.i("read() return -1.");
                            break;
                        } else {
                            onReadData((byte) b);
                        }
                    } catch (IOException e) {
                        Log.i("read() exception!");
                        break;
                    }
                }
                onReadEnd();
            }
        };
        // Thread.setPriority throws IllegalArgumentException for values outside 1 to 10, before
        // the thread is started.
        readThread.setPriority(priority);
        readThread.start();
    }

    protected abstract void onReadData(byte b);

    protected abstract void onReadEnd();

}
