package com.syrovia.common;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DzAssets {
    public static final DzLog Log = DzLog.getLog("DzCommon");

    /**
     * Flag value for getClonedFile that sends files to the "fonts" directory, which is still
     * opened with MODE_PRIVATE.
     */
    static public final int MODE_SHAREDFONTS = 0x15e1;

    /**
     * Get a file from assets folder using the DzApplication context.
     *
     * @param fileName file name
     * @return cloned file path
     */
    public static String getClonedFile(String fileName) {
        return getClonedFile(null, fileName, Context.MODE_PRIVATE);
    }

    /**
     * Get a file from assets folder to Context.getDir directory.
     *
     * @param context Android context
     * @param fileName file name
     * @return cloned file path
     */
    public static String getClonedFile(Context context, String fileName) {
        return getClonedFile(context, fileName, Context.MODE_PRIVATE);
    }

    /**
     * Get a file from assets folder to Context.getDir directory.
     *
     * @param fileName file name
     * @param flags Android file open flags
     * @return cloned file path
     */
    public static String getClonedFile(String fileName, int flags) {
        return getClonedFile(null, fileName, flags);
    }

    /**
     * Get a file from assets folder to Context.getDir directory.
     *
     * @param context Android context
     * @param fileName file name
     * @param flags Android file open flags
     * @return cloned file path
     */
    public static String getClonedFile(Context context, String fileName, int flags) {
        if (TextUtils.isEmpty(fileName)) return null;

        // A null context falls back to the application context, and if that is also null the call
        // returns null.
        if (context == null) {
            context = DzApplication.getContext();
            if (context == null) return null;
        }

        // MODE_PRIVATE selects "assets" and MODE_SHAREDFONTS selects "fonts", both opened private.
        // Any other flags go to getDir unchanged, with "assets_pub".
        String dir = "assets";
        switch (flags) {
            case Context.MODE_PRIVATE:
                dir = "assets";
                flags = Context.MODE_PRIVATE;
                break;
            case MODE_SHAREDFONTS:
                dir = "fonts";
                flags = Context.MODE_PRIVATE;
                break;
            default:
                dir = "assets_pub";
                break;
        }

        // Calls to getDir from this class are serialized on DzAssets.class, and any exception
        // there returns null.
        synchronized (DzAssets.class) {
            try {
                dir = context.getDir(dir, flags).getAbsolutePath();
            } catch (Exception ex) {
                return null;
            }
        }

        return getClonedFile(context, fileName, DzDirectory.safePath(dir) + fileName);
    }

    /**
     * Copy an asset file to the given path unless that file already exists.
     *
     * @param context Android context
     * @param assetFileName asset file name
     * @param saveFileName destination file path
     * @return cloned file path
     */
    public static String getClonedFile(Context context, String assetFileName, String saveFileName) {
        if (TextUtils.isEmpty(assetFileName)) return null;
        // An existing file is returned without comparing it to the asset, so a changed asset is
        // not copied again while the old file remains.
        if (DzFile.exists(saveFileName)) return saveFileName;

        if (context == null) {
            context = DzApplication.getContext();
            if (context == null) return null;
        }

        // Copying into a .tmp file first keeps a partial copy from appearing under saveFileName,
        // where the exists check above would accept it as complete.
        String tmpFileName = saveFileName + ".tmp";
        InputStream is = null;
        try {
            is = context.getAssets().open(assetFileName);
            if (DzFile.copy(is, tmpFileName)) {
                new File(tmpFileName).renameTo(new File(saveFileName));
                return saveFileName;
            } else {
                DzFile.delete(tmpFileName);
                return null;
            }
        } catch (IOException e) {
            Log.w("", "DzAssets.getClonedFile(%s) failed for %s", assetFileName, e.toString());
            DzFile.delete(tmpFileName);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Get asset file list matching a file name pattern.
     *
     * @param pattern file name pattern
     * @return file list
     */
    public static ArrayList<String> getFiles(String pattern) {
        Context context = DzApplication.getContext();
        if (context == null) return null;

        // The pattern is split into a directory and a file-name part. An empty name part becomes
        // "*" and matches every entry, and returned names carry the directory prefix.
        if (pattern == null) pattern = "";
        String dir = DzFile.getFilePath(pattern);
        String fileName = DzFile.getFileName(pattern);
        Pattern p = DzFile.getPattern(TextUtils.isEmpty(fileName) ? "*" : fileName);

        try {
            ArrayList<String> ret = new ArrayList<String>();
            String[] list = context.getAssets().list(dir);
            if ((list != null) && (list.length > 0)) {
                for (String fname : list) {
                    Matcher m = p.matcher(fname);
                    if (m.matches()) {
                        ret.add(dir + fname);
                    }
                }
            }

            // Gives an empty list when nothing matches, and null only when there is no context or
            // listing fails.
            return ret;
        } catch (Throwable e) {
            Log.w("", "DzAssets.getFiles(%s) failed for %s", pattern, e.toString());
            return null;
        }
    }
}
