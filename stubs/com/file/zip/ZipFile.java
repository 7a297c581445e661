package com.file.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;

/**
 * Stand-in for the com.file.zip zip library (not served): a zip file whose entry names are in a
 * given encoding (e.g. GBK), over java.util.zip.
 */
public class ZipFile {
    protected final java.util.zip.ZipFile mZip;

    public ZipFile(String path, String encoding) throws IOException {
        mZip = new java.util.zip.ZipFile(new File(path), Charset.forName(encoding));
    }

    /**
     * The entries, as {@link ZipEntry} objects.
     */
    public Enumeration<ZipEntry> getEntries() {
        final Enumeration<? extends java.util.zip.ZipEntry> entries = mZip.entries();
        return new Enumeration<ZipEntry>() {
            @Override
            public boolean hasMoreElements() {
                return entries.hasMoreElements();
            }

            @Override
            public ZipEntry nextElement() {
                return new ZipEntry(entries.nextElement());
            }
        };
    }

    public InputStream getInputStream(ZipEntry entry) throws IOException {
        return mZip.getInputStream(entry);
    }

    public void close() throws IOException {
        mZip.close();
    }
}
