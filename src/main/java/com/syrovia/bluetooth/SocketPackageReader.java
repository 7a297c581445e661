/*
 * Turns the single bytes from SocketReader into text commands ending in 0, CR or LF, or into
 * DataPackage frames that start with DEVICE_TO_HOST_DATA_START, and hands them to the abstract
 * onReadCommand and onReadPackage. An optional OnDataCallback sees buffered bytes first and can
 * consume them before any parsing. Partial data left for 10 seconds is discarded, and after an
 * error or such a timeout, bytes are dropped until 1 second passes with no input. The buffer, its
 * length and the timer are shared between the read thread and callers of clearBuffer and
 * setOnDataCallback, so those entry points are synchronized.
 */
package com.syrovia.bluetooth;

import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.data.DataPackage;

import java.io.InputStream;
import java.io.InvalidObjectException;

public abstract class SocketPackageReader extends SocketReader {
    /**
     * Holds the current package or command; mPackageBufLen counts the bytes in use and returns to
     * 0 after each dispatch, error or timeout.
     */
    protected final byte[] mPackageBuffer = new byte[MAX_PACKAGE_SIZE];
    protected int mPackageBufLen = 0;

    public SocketPackageReader(InputStream i) {
        super(i);
    }

    public SocketPackageReader(InputStream i, int priority) {
        super(i, priority);
    }

    public synchronized void clearBuffer() {
        mPackageBufLen = 0;
    }

    public static interface OnDataCallback {
        int onData(byte[] pbd, int offset, int length);
    }

    protected OnDataCallback mOnDataCallback = null;

    /**
     * The new callback runs at once over bytes already buffered, not only on the next byte.
     */
    public synchronized void setOnDataCallback(OnDataCallback callback) {
        mOnDataCallback = callback;
        processOnDataCallback();
    }

    protected static final int MAX_PACKAGE_SIZE = 512;

    protected static final long mReadTimeoutMillis = 10000;
    protected static final long mReadIgnoreMillis = 1000;
    /**
     * 0 means idle, a positive value is the deadline for completing buffered data, and a negative
     * value is the negated end of an ignore window.
     */
    protected long mReadUptimeMillis = 0;

    @Override
    protected synchronized void onReadData(byte b) {
        long uptime = SystemClock.uptimeMillis();
        // Example: partial data at t=0 sets the deadline to 10000; a byte at 10500 discards the
        // buffer, is itself dropped and opens a window to 11500; a byte at 11200 is dropped and
        // extends it to 12200; a byte at 12300 is processed.
        if (mReadUptimeMillis != 0) {
            if (mReadUptimeMillis > 0) {
                if (uptime >= mReadUptimeMillis) {
                    if (mPackageBufLen != 0) {
                        Log.e("Ignored data: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
                        mPackageBufLen = 0;
                    }
                    if (uptime < mReadUptimeMillis + mReadIgnoreMillis) {
                        Log.e("Ignored data: 0x" + DzInteger.toHexString(b));
                        mReadUptimeMillis = -(uptime + mReadIgnoreMillis);
                        return;
                    }
                }
            } else if (uptime < -mReadUptimeMillis) {
                Log.e("Ignored data: 0x" + DzInteger.toHexString(b));
                mReadUptimeMillis = -(uptime + mReadIgnoreMillis);
                return;
            }
        }

        // On success, leftover partial data starts a fresh 10-second deadline and an empty buffer
        // goes idle; on failure the buffer is cleared and a 1-second ignore window starts.
        if (appendAndProcessData(b)) {
            if (mPackageBufLen > 0) {
                mReadUptimeMillis = uptime + mReadTimeoutMillis;
            } else {
                mReadUptimeMillis = 0;
            }
        } else {
            mReadUptimeMillis = -(uptime + mReadIgnoreMillis);
            mPackageBufLen = 0;
        }
    }

    protected boolean appendAndProcessData(byte b) {
        if (mPackageBufLen >= MAX_PACKAGE_SIZE) {
            Log.e("Package exceeds max package size!");
            return false;
        }

        mPackageBuffer[mPackageBufLen++] = b;
        // A negative callback result counts as handled without parsing, and so does the callback
        // consuming every buffered byte.
        if (mOnDataCallback != null) {
            if (processOnDataCallback())
                return true;

            if (mPackageBufLen <= 0)
                return true;
        }

        // A null result leaves the bytes buffered for more to arrive; handler exceptions are only
        // printed so the read loop keeps running.
        if (mPackageBuffer[0] == DataPackage.DEVICE_TO_HOST_DATA_START) {
            try {
                DataPackage pkg = DataPackage.valueOf(mPackageBuffer, 0, mPackageBufLen);
                if (pkg != null) {
                    if (Log.vEnabled()) {
                        Log.v("onReadPackage: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
                    }
                    try {
                        onReadPackage(pkg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mPackageBufLen = 0;
                }
            } catch (InvalidObjectException e) {
                Log.e("Invalid package: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
                e.printStackTrace();
                return false;
            }
        } else if (mPackageBuffer[0] >= 0 && mPackageBuffer[0] < 127) {
            if (b == 0 || b == '\r' || b == '\n') {
                // A length of 1 means only the terminator arrived, such as the LF after a CR, and
                // it is simply dropped.
                if (mPackageBufLen > 1) {
                    String s = DzString.createStringWithTailZero(mPackageBuffer, 0, mPackageBufLen);
                    if (s == null) {
                        Log.e("Invalid command: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
                        return false;
                    } else {
                        s = s.trim();
                        if (!TextUtils.isEmpty(s)) {
                            if (Log.vEnabled()) {
                                Log.v("onReadCommand: " + s);
                            }
                            try {
                                onReadCommand(s);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                mPackageBufLen = 0;
            }
        } else {
            Log.e("Invalid leading byte: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
            return false;
        }
        return true;
    }

    /**
     * Feeds the buffer to the callback from offset i: a positive result is the count consumed and
     * the loop continues, 0 waits for more data, and a negative result stops and makes this method
     * return true.
     */
    protected boolean processOnDataCallback() {
        int result = 0;
        int i = 0;
        while (i < mPackageBufLen) {
            if (mOnDataCallback == null) {
                result = 0;
                break;
            }

            // Passes the total buffered length as the end, not the count left after i.
            result = mOnDataCallback.onData(mPackageBuffer, i, mPackageBufLen);
            if (result <= 0)
                break;
            i += result;
        }

        // The unconsumed tail moves to the front; e.g. with 10 buffered and 4 consumed, 6 bytes
        // remain.
        if (i > 0) {
            if (i < mPackageBufLen) {
                DzArrays.copyTo(mPackageBuffer, 0, mPackageBuffer, i, mPackageBufLen);
                mPackageBufLen -= i;
            } else {
                mPackageBufLen = 0;
            }
        }
        return result < 0;
    }

    protected abstract void onReadCommand(String s);

    protected abstract void onReadPackage(DataPackage pkg);

}
