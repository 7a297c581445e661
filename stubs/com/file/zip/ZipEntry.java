package com.file.zip;

/**
 * Stand-in for the com.file.zip zip library (not served): an entry of a ZipFile, over
 * java.util.zip.
 */
public class ZipEntry extends java.util.zip.ZipEntry {
    public ZipEntry(java.util.zip.ZipEntry entry) {
        super(entry);
    }
}
