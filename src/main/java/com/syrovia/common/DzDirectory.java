/*
 * Offers static directory helpers built on java.io.File and DzFile: normalizing a trailing
 * separator, existence checks, joining path pieces, creating, deleting, filtered deletion,
 * stripping ".tmp" names, recursive moves and listing. Failures are logged through the shared Log
 * and reported as false, zero or an empty array instead of being thrown. Non-empty paths from
 * safePath and union end in the separator, and move relies on that when it appends child names.
 */
package com.syrovia.common;

import android.text.TextUtils;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 文件夹功能类。文件夹又称文件目录。
 */
public abstract class DzDirectory {

    /**
     * All helpers here log under the "DzCommon" tag.
     */
    public static final DzLog Log = DzLog.getLog("DzCommon");

    /**
     * 自动为文件夹后加上反斜杠。举例：
     * 输入：“/storage/emulated/0/DeTransfer/caches”，则输出为“/storage/emulated /0/DeTransfer/caches/”。
     * 输入：“/storage/emulated/0/DeTransfer/caches/”，则输出为“/storage/emulated /0/DeTransfer/caches/”。
     * 输入：“”，则输出为“”。
     * 输入：null，则输出为null。
     *
     * @param strPath 原始文件夹路径。
     * @return 处理后的文件夹路径。
     */
    public static String safePath(String strPath) {
        if (TextUtils.isEmpty(strPath)) {
            return strPath;
        } else if (strPath.endsWith(File.separator)) {
            return strPath;
        } else {
            return strPath + File.separator;
        }
    }

    /**
     * 检测某个文件夹是否存在。文件夹又称文件目录。
     *
     * @param strPath 要判断存在与否的文件夹路径
     * @return 如果文件夹存在（这是一个文件夹且存在），则返回true，否则返回false
     */
    public static boolean exists(String strPath) {
        if (TextUtils.isEmpty(strPath)) return false;
        try {
            return exists(new File(strPath));
        } catch (Exception e) {
            Log.e("", "DzDirectory.exists(%s) failed for %s", strPath, e.toString());
            return false;
        }
    }

    /**
     * 检测某个文件夹是否存在。文件夹又称文件目录。
     *
     * @param file 要判断存在与否的文件夹
     * @return 如果文件夹存在（这是一个文件夹且存在），则返回true，否则返回false
     */
    public static boolean exists(File file) {
        try {
            // A regular file at the path reports false, since both tests must pass.
            return file.exists() && file.isDirectory();
        } catch (Exception e) {
            Log.e("", "DzDirectory.exists(%s) failed for %s", file.getPath(), e.toString());
            return false;
        }
    }

    /**
     * 合并多个字符串片段为一个文件夹路径，字符串片段之间用“/”分割。
     *
     * @param base     起始文件夹路径
     * @param elements 要合并的字符串片段
     * @return 合并以后的文件夹路径。
     */
    public static String union(String base, Object... elements) {
        String path = safePath(base);
        if (path == null) path = "";
        for (Object obj : elements) {
            if (obj == null) continue;
            String nameNext = obj.toString();
            // Only one leading separator is dropped per piece, and each step re-adds a trailing
            // one; e.g. union("/a", "b", null, "/c") gives "/a/", then "/a/b/", skips null, and
            // ends with "/a/b/c/".
            if (nameNext.startsWith(File.separator)) nameNext = nameNext.substring(File.separator.length());
            path = safePath(path + nameNext);
        }
        return path;
    }

    /**
     * 创建一个文件夹。
     *
     * @param strPath 要创建的文件夹路径
     * @return 如果创建成功（文件夹不存在时创建成功或文件夹存在时不创建）则返回true
     */
    public static boolean create(String strPath) {
        if (TextUtils.isEmpty(strPath)) return false;
        try {
            File file = new File(strPath);
            // An existing directory counts as success without calling mkdirs; mkdirs also creates
            // missing parents and returns false when a regular file occupies the path.
            if (exists(file)) return true;
            return file.mkdirs();
        } catch (Throwable e) {
            Log.e("", "DzDirectory.create(%s) failed for %s", strPath, e.toString());
            return false;
        }
    }

    /**
     * 删除一个文件夹及其里面的所有文件和子文件夹。
     *
     * @param strPath 要删除的文件夹路径
     * @return 如果参数是一个文件夹且删除成功，则返回true
     */
    public static boolean delete(String strPath) {
        return delete(strPath, true);
    }

    /**
     * 删除一个文件夹及其里面的所有文件和子文件夹。
     *
     * @param strPath 要删除的文件夹路径
     * @param deleteSelf 是否删除当前文件夹自身（而不只是子文件夹）
     * @return 如果参数是一个文件夹且删除成功，则返回true
     */
    public static boolean delete(String strPath, boolean deleteSelf) {
        try {
            // A null path makes the File constructor throw NullPointerException, which is caught
            // and reported as false.
            File file = new File(strPath);
            return DzFile.delete(file, deleteSelf);
        } catch (Throwable e) {
            Log.e("", "DzDirectory.delete(%s, %s) failed for %s", strPath, deleteSelf, e.toString());
            return false;
        }
    }

    /**
     * 删除某个文件夹下指定的文件。
     *
     * @param path 要删除文件的文件夹路径。
     * @param strRegExp 要实例化正则表达式的字符串。
     * @param match 设定为true时，将删除匹配正则表达式的文件；
     *              设定为false时，将删除不匹配正则表达式的文件。
     * @return 返回实际所删除的文件个数。
     */
    public static int deleteFiles(String path, String strRegExp, boolean match) {
        int nCount = 0;
        // The listing is unsorted and includes subdirectories, which are tested against the
        // pattern like files.
        File[] files = listFiles(path, false);
        if (files != null && files.length > 0) {
            Pattern pattern = DzFile.getPattern(strRegExp);
            for (File f : files) {
                // The whole name must match; with match false, every entry whose name does not
                // fully match is removed, and only successful deletions are counted.
                if (match == pattern.matcher(f.getName()).matches()) {
                    if (DzFile.delete(f)) ++nCount;
                }
            }
        }
        return nCount;
    }

    /**
     * 移除某个文件夹下所有的临时文件后缀名，即“.tmp”。
     *
     * @param strPath 要移除临时文件名后缀的文件夹。
     * @return 返回实际所处理的临时文件个数。
     */
    public static int removeTmpExtNames(String strPath) {
        int nCount = 0;
        File[] files = listFiles(strPath, false);
        if (files != null && files.length > 0) {
            for (File f : files) {
                final String strFilePath = f.getAbsolutePath();
                // The extension comparison ignores case, so "A.TMP" qualifies; each entry is moved
                // to the name DzFile.compFileName builds, and only successful moves are counted.
                if (DzFile.getExtName(strFilePath).equalsIgnoreCase(".tmp")) {
                    if (DzFile.move(strFilePath, DzFile.compFileName(strFilePath, null, ""))) {
                        nCount += 1;
                    }
                }
            }
        }
        return nCount;
    }

    /**
     * 移动一个文件夹及其所有子文件夹和文件到一个新的文件夹。实现原理为：
     * 步骤1、先移动文件夹内所有文件和子文件夹；
     * 步骤2、然后删除原文件夹。
     *
     * @param source 要移动的文件夹
     * @param destination 移动到的新文件夹
     * @return 如果移动成功，则返回true
     */
    public static boolean move(String source, String destination) {
        if (TextUtils.isEmpty(source)) return false;
        if (TextUtils.isEmpty(destination)) return false;
        if (!DzDirectory.exists(source)) return false;

        source = DzDirectory.safePath(source);
        destination = DzDirectory.safePath(destination);
        // Case is ignored after both paths gain a trailing separator, so "/data/x" and "/DATA/X/"
        // count as the same directory and nothing moves.
        if (source.equalsIgnoreCase(destination)) return true;

        // The result is false when the destination cannot be created or any entry fails to move.
        if (DzDirectory.create(destination)) {
            File folder = new File(source);
            File[] files = folder.listFiles();    //遍历文件夹
            boolean moved = true;
            // Entries are still processed after a failure, so a partial move can leave items split
            // between source and destination; entries that are neither files nor directories are
            // skipped.
            for (File file : files) {
                if (file.isFile()) {
                    moved &= DzFile.move(file.getAbsolutePath(), destination + file.getName());
                } else if (file.isDirectory()) {
                    // The child path is built without a trailing separator; the recursive call
                    // normalizes it.
                    moved &= move(file.getAbsolutePath(), destination + file.getName());
                }
            }
            // The source is removed only after all its entries have been moved.
            if (moved) DzDirectory.delete(source);
            return moved;
        } else {
            return false;
        }
    }

    /**
     * 获取一个文件夹内所有的文件和文件夹，并排序后返回。
     *
     * @param strPath 要列举文件和文件夹的文件夹路径。
     * @return 如果参数为一个文件夹路径，则返回文件夹里的所有文件和文件夹，否则返回一个空的数组。
     */
    public static File[] listFiles(String strPath) {
        return listFiles(strPath, true);
    }

    /**
     * 获取一个文件夹内所有的文件和文件夹。
     *
     * @param strPath 要列举文件和文件夹的文件夹路径。
     * @param bSort 如果需要对结果排序，则此参数为true。
     * @return 如果参数为一个文件夹路径，则返回文件夹里的所有文件和文件夹，否则返回一个空的数组。
     */
    public static File[] listFiles(String strPath, boolean bSort) {
        try {
            File file = new File(strPath);
            File[] files = file.listFiles();
            // With no sort requested, order is whatever File.listFiles returns.
            if (bSort) files = DzFile.dosort(files);
            // When the listing ends up null, or anything throws, an empty array is returned, so
            // callers need no null check.
            if (files != null) return files;
        } catch (Throwable e) {
        }
        return new File[0];
    }
}
