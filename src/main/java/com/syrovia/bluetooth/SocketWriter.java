/*
 * Thin wrapper that passes single bytes, whole arrays or array ranges straight to the output
 * stream, with an explicit flush and IOExceptions left to the caller.
 */
package com.syrovia.bluetooth;

import java.io.IOException;
import java.io.OutputStream;

public class SocketWriter {
    protected final OutputStream mOutputStream;

    public SocketWriter(OutputStream o) {
        mOutputStream = o;
    }

    public void write(byte b) throws IOException {
        // A single byte is wrapped in a one-element array.
        byte[] buffer = new byte[1];
        buffer[0] = b;
        mOutputStream.write(buffer);
    }

    public void write(byte[] b) throws IOException {
        mOutputStream.write(b);
    }

    /**
     * Writes the first size bytes of b.
     */
    public void write(byte[] b, int size) throws IOException {
        mOutputStream.write(b, 0, size);
    }

    public void write(byte[] b, int offset, int size) throws IOException {
        mOutputStream.write(b, offset, size);
    }

    public void flush() throws IOException {
        mOutputStream.flush();
    }

}
