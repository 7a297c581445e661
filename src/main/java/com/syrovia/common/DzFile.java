/*
 * Static helpers for Android file work: splitting paths into directory, name and extension,
 * matching names against wildcard patterns, listing, copying, moving, deleting, reading and
 * writing files, ordering names by their trailing numbers, formatting sizes, unpacking ZIP
 * archives and turning content URIs into filesystem paths. The path helpers work on strings split
 * at File.separator and hand back null or empty input unchanged. listFiles feeds copyFiles,
 * deleteFiles and calcFilesSimpleCRC, which join each listed name to the directory after
 * getSafePath gives it a trailing separator. Most operations catch exceptions, log them through
 * Log and report failure as false, null or -1 rather than throwing. The only shared state is the
 * logger and the two comparators.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.syrovia.view.DzContext;
import com.file.zip.ZipEntry;
import com.file.zip.ZipFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 文件管理类
 */
public class DzFile {
    /**
     * Logger that every failure message in the class is written to.
     */
    public static final DzLog Log = DzLog.getLog("DzCommon");

    /**
     * 文件名信息
     */
    public static class FileNameInfo {
        /**
         * Text before the trailing number; it keeps any directory part, because the constructor
         * builds it from compFileName, which keeps the parent path.
         */
        public final String mPrefix;
        /**
         * Trailing number of the name without extension, or -1 when the name has no trailing
         * digits.
         */
        public final int mIndex;
        /**
         * Extension with its dot, plus one closing bracket if one sat right before the extension.
         */
        public final String mSuffix;

        /**
         * Worked example: "/a/photo012).jpg" gives extName ".jpg" and shortName "/a/photo012)".
         * The ')' moves into the suffix, giving ").jpg". The three trailing digits are parsed, so
         * mPrefix is "/a/photo" and mIndex is 12.
         */
        public FileNameInfo(String name) {
            if (!TextUtils.isEmpty(name)) {
                String extName = DzFile.getExtName(name);
                String shortName = DzFile.compFileName(name, null, "");
                if (shortName.length() > 0) {
                    final char ch = shortName.charAt(shortName.length() - 1);
                    // Only one closing bracket is moved, so "a(3).txt" is indexed as 3, while
                    // "a((3)).txt" gets no index.
                    if (ch == ')' || ch == ']' || ch == '}') {
                        extName = ch + extName;
                        shortName = shortName.substring(0, shortName.length() - 1);
                    }
                }

                int i, len = 0;
                // At most 9 trailing digits are read, so parseInt stays inside int range.
                // "file1234567890" gives prefix "file1" and index 234567890.
                for (i = 0; i < 9 && i < shortName.length(); ++i) {
                    final char ch = shortName.charAt(shortName.length() - 1 - i);
                    if (Character.isDigit(ch)) {
                        len = i + 1;
                    } else {
                        break;
                    }
                }
                if (len > 0) {
                    mPrefix = shortName.substring(0, shortName.length() - len);
                    mIndex = Integer.parseInt(shortName.substring(shortName.length() - len, shortName.length()));
                } else {
                    mPrefix = shortName;
                    // -1 makes unnumbered names sort before numbered ones with the same prefix in
                    // nameComparator.
                    mIndex = -1;
                }
                mSuffix = extName;
            } else {
                mPrefix = "";
                mIndex = -1;
                mSuffix = "";
            }
        }

        public boolean isIndexed() {
            return mIndex >= 0;
        }
    }

    /**
     * 获取文件扩展名，包含.符号
     *
     * @param path 文件路径/文件名
     */
    public static String getExtName(String path) {
        // Only the name part is searched, so dots in directory names are ignored. "/a.b/c" gives
        // "" and "x.tar.gz" gives ".gz".
        String ret = DzFile.getFileName(path);
        if (TextUtils.isEmpty(ret)) {
            return ret;
        }
        int index = ret.lastIndexOf('.');
        return index < 0 ? "" : ret.substring(index);
    }

    /**
     * 返回文件名，不含父目录
     */
    public static String getFileName(String path) {
        // The split is made only at File.separator, so backslashes are kept as part of the name.
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        final int index = path.lastIndexOf(File.separator);
        return index < 0 ? path : path.substring(index + 1);
    }

    /**
     * 返回父目录，以路径分隔符结束
     */
    public static String getFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        final int index = path.lastIndexOf(File.separator);
        // The trailing separator is kept: "/a/b.txt" gives "/a/". A bare name with no separator
        // gives "".
        return index < 0 ? "" : path.substring(0, index + 1);
    }

    /**
     * 获取安全的目录，即以路径分隔符结束
     */
    public static String getSafePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        return path.endsWith(File.separator) ? path : (path + File.separator);
    }

    /**
     * 返回不包含扩展名的文件名
     */
    public static String fileNameWithoutExt(String path) {
        String ret = DzFile.getFileName(path);
        if (TextUtils.isEmpty(ret)) {
            return ret;
        }
        int index = ret.lastIndexOf('.');
        // A name whose only dot is its first character, such as "/x/.cfg", gives "".
        return index < 0 ? ret : ret.substring(0, index);
    }

    /**
     * 返回指定扩展名的文件名
     */
    public static String fileNameWithNewExt(String path, String extName) {
        // The original directory is kept: fileNameWithNewExt("/x/a.csv", ".tmp") gives "/x/a.tmp".
        // Passing "" strips the extension.
        return compFileName(path, null, extName);
    }

    /**
     * 将一个文件的路径进行特定修改
     *
     * @param path        文件路径
     * @param newBasePath 新的基路径，默认null，保持原路径不变
     * @param newExtName  新的扩展名，默认null，保持原扩展名不变
     * @return 如/xxx/test.csv，若newBasePath和newExtName都为null，返回原路径；若newBasePath为/yyy/，newExtName为.tmp，返回/yyy/test.tmp
     */
    public static String compFileName(String path, String newBasePath, String newExtName) {
        // Empty path gives newBasePath + newExtName, or "" when both are null. The new base path
        // is normalised by DzDirectory.safePath before the name is appended.
        if (path == null) {
            return null;
        }
        if (newBasePath == null) {
            newBasePath = DzFile.getFilePath(path);
        } else {
            newBasePath = DzDirectory.safePath(newBasePath);
        }
        if (newExtName == null) {
            newExtName = DzFile.getExtName(path);
        }
        return newBasePath + DzFile.fileNameWithoutExt(path) + newExtName;
    }

    /**
     * 返回指定路径的显示形式：去掉外部存储目录前缀，路径分隔符改为反斜杠
     */
    public static String getShownNameESD(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                // esd ends with a separator, and cutting at esd.length()-1 keeps the leading
                // separator. With esd "/sd/", "/sd/Docs/a.txt" becomes "/Docs/a.txt" and then
                // "\Docs\a.txt". If storage lookup fails, only the separator replacement is
                // applied.
                String esd = DzDirectory.safePath(Environment.getExternalStorageDirectory().getAbsolutePath());
                if (!TextUtils.isEmpty(esd) && path.startsWith(esd)) {
                    path = path.substring(esd.length() - 1);
                }
            } catch (Throwable e) {
                // 忽略异常
            }
            path = path.replace(File.separatorChar, '\\');
        }
        return path;
    }

    /**
     * 将文件名通配符转换为正则表达式
     */
    public static Pattern getPattern(String fileName) {
        // A null or empty pattern matches every name.
        if (TextUtils.isEmpty(fileName)) {
            return Pattern.compile(".*");
        }

        // here 1: replace the char '.' to the char 1
        // here 2: replace the char '?' to '.'
        // here 3: replace the str "*" to ".*"
        // here 4: replace the char '\' to "\\"
        // here 5: replace the char 1 to "\."
        return Pattern.compile(fileName.replace('.', (char) 1).replace('?', '.').replace("*", ".*")
                .replace("\\", "\\\\").replace((char) 1 + "", "\\."), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    /**
     * 获取指定目录指定名称的文件
     *
     * @param bDir 目录路径
     * @param reg  匹配的文件名通配符；
     *             reg说明：星号表示匹配0或n个字符；问号表示匹配1个字符；静态字符表示匹配相同的字符串；
     *             注意不是正则表达式
     */
    public static DzArrayList<String> listFiles(String bDir, String reg) {
        // Returns bare names, not paths, in the order File.list gives them, and subdirectory names
        // are included. A missing directory or an error gives null, while an existing directory
        // with no match gives an empty list.
        try {
            File dir = new File(bDir);
            if (!dir.isDirectory()) {
                return null;
            }

            Pattern pat = getPattern(reg);
            String[] fileList = dir.list();
            DzArrayList<String> ret = new DzArrayList<String>();
            if (fileList != null && fileList.length > 0) {
                for (String file : fileList) {
                    if (pat.matcher(file).matches()) {
                        ret.add(file);
                    }
                }
            }
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 获取指定目录指定名称的文件
     *
     * @param bDir 目录路径
     * @param exts 扩展名列表，包含.符号，比较时忽略大小写
     */
    public static DzArrayList<String> listFilesWithExtName(String bDir, final String... exts) {
        try {
            // Null is returned when no extensions are given. Each name's getExtName result is
            // compared with every entry ignoring case, so ".TXT" matches ".txt" and a name with no
            // extension matches only an entry of "".
            if (exts == null || exts.length <= 0) {
                return null;
            }

            File dir = new File(bDir);
            if (!dir.isDirectory()) {
                return null;
            }

            String[] fileList = dir.list();
            DzArrayList<String> ret = new DzArrayList<String>();
            if (fileList != null && fileList.length > 0) {
                for (String file : fileList) {
                    String extName = getExtName(file);
                    for (String ext : exts) {
                        if (DzString.equalsIgnoreCase(extName, ext)) {
                            ret.add(file);
                            break;
                        }
                    }
                }
            }
            return ret;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 查找指定名称的文件，返回第一个匹配的文件完整路径
     *
     * @param bDir 目录路径
     * @param reg  匹配的文件名通配符；
     *             reg说明：星号表示匹配0或n个字符；问号表示匹配1个字符；静态字符表示匹配相同的字符串；
     *             注意不是正则表达式
     */
    public static String getFirstFile(String bDir, String reg) {
        // "First" means first in File.list order, which is not sorted. The result is the directory
        // with a trailing separator plus the matched name.
        try {
            File dir = new File(bDir);
            if (!dir.isDirectory()) {
                return null;
            }

            Pattern pat = getPattern(reg);
            String[] fileList = dir.list();
            if (fileList != null && fileList.length > 0) {
                for (String file : fileList) {
                    if (pat.matcher(file).matches()) {
                        return getSafePath(bDir) + file;
                    }
                }
            }
        } catch (Exception ex) {
            // 忽略异常
        }
        return null;
    }

    /**
     * 计算指定文件组成文件的 DothanHash 值，有助于判断文件是否更新
     */
    public static String calcFilesSimpleCRC(String bDir, String reg) {
        // The hash chain starts from the hash of "", so a missing or empty directory always gives
        // that same value.
        bDir = getSafePath(bDir);

        String ret = DzString.dothanHash("");
        List<String> files = listFiles(bDir, reg);
        if (files == null || files.isEmpty()) {
            return ret;
        }

        // Sorting first makes the result independent of the order File.list returns names in.
        files.sort(DzString.sComparatorIgnoreCase);
        for (String file : files) {
            File f = new File(bDir + file);
            // Each file adds ".<key>.<mtime>.<length>" and is chained as hash(previous + part), so
            // a renamed, touched, resized, added or removed file changes the hash input. A file
            // removed after listing reports 0 for both time and length.
            String s = String.format(".%s.%s.%s",
                    // 方便同时支持大小写敏感和不敏感的文件系统
                    DzString.toKey(file),
                    // 文件修改时间
                    f.lastModified(),
                    // 文件大小
                    f.length());
            ret = DzString.dothanHash(ret + s);
        }

        return ret;
    }

    /**
     * 判断指定路径的文件是否存在
     */
    public static boolean exists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return exists(new File(path));
    }

    /**
     * 判断指定路径的文件是否存在
     */
    public static boolean exists(File file) {
        try {
            // Directories give false, so this checks only regular files.
            return file.exists() && file.isFile();
        } catch (Exception ex) {
            Log.e("", "DzFile.exists(%s) failed for %s", file.getName(), ex.toString());
            return false;
        }
    }

    /**
     * 确保目录存在，不存在则创建
     */
    public static boolean ensureDirExist(String dir) {
        try {
            File file = new File(dir);
            // Returns true for any existing path, even a regular file. mkdirs also creates missing
            // parent directories.
            if (file.exists()) {
                return true;
            }
            return file.mkdirs();
        } catch (Exception ex) {
            Log.e("", "DzFile.ensureDirExist(%s) failed for %s", dir, ex.toString());
            return false;
        }
    }

    /**
     * 返回指定目录下指定前后缀名的第一个未被使用的文件名称（不含路径），前缀名和后缀名之间自动插入指定要求位数的数字
     */
    public static String getFirstUnused(String dir, String prefix, String suffix) {
        return getFirstUnused(dir, prefix, suffix, 0);
    }

    /**
     * 返回指定目录下指定前后缀名的第一个未被使用的文件名称（不含路径），前缀名和后缀名之间自动插入指定要求位数的数字
     */
    public static String getFirstUnused(String dir, String prefix, String suffix, int nDigitCnt) {
        // Numbers are probed upward from 1 with no upper bound, and the loop ends only when a free
        // name is found. Since exists ignores directories, a directory with the candidate name
        // counts as free.
        dir = getSafePath(dir);
        int i = 1;
        while (true) {
            String fileName = prefix + DzString.getString(i, nDigitCnt) + suffix;
            if (!exists(dir + fileName)) {
                return fileName;
            }
            ++i;
        }
    }

    /**
     * 获取文件大小
     */
    public static long size(String path) {
        try {
            File file = new File(path);
            // -1 for a missing path or a directory, which keeps failures apart from empty files,
            // whose size is 0.
            if (exists(file)) {
                return file.length();
            }
        } catch (Exception ex) {
            Log.e("", "DzFile.size(%s) failed for %s", path, ex.toString());
        }
        return -1;
    }

    /**
     * 复制文件，覆盖目标文件
     */
    public static boolean copy(String srcPath, String nDstPath) {
        return copy(srcPath, nDstPath, true);
    }

    /**
     * 复制文件
     *
     * @param srcPath   源文件路径
     * @param nDstPath  目标文件路径
     * @param overwrite true表示无论目标文件存在与否都进行复制，否则只有在目标文件不存在的情况下才复制
     */
    public static boolean copy(String srcPath, String nDstPath, boolean overwrite) {
        try {
            // Refused when the source is missing or a directory, the destination is empty, or both
            // paths are equal ignoring case (so "/a/X" to "/a/x" is refused too), or the
            // destination exists and overwrite is false.
            if (!exists(srcPath) || TextUtils.isEmpty(nDstPath)) {
                return false;
            }
            if (srcPath.equalsIgnoreCase(nDstPath)) {
                return false;
            }
            if (!overwrite && exists(nDstPath)) {
                return false;
            }

            FileInputStream streamFrom = null;
            FileOutputStream streamTo = null;
            try {
                streamFrom = new FileInputStream(srcPath);
                // Opening the destination truncates any existing file. Both streams are closed in
                // finally whatever copy returns.
                streamTo = new FileOutputStream(nDstPath);
                return copy(streamFrom, streamTo);
            } catch (FileNotFoundException ex) {
                Log.e("", "DzFile.copy(%s, %s) failed for %s", srcPath, nDstPath, ex.toString());
                return false;
            } finally {
                try {
                    if (streamFrom != null) {
                        streamFrom.close();
                    }
                    if (streamTo != null) {
                        streamTo.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            Log.e("", "DzFile.copy(%s, %s) failed for %s", srcPath, nDstPath, ex.toString());
            return false;
        }
    }

    /**
     * 从InputStream复制到目标文件，覆盖目标文件
     */
    public static boolean copy(InputStream streamFrom, String nDstPath) {
        return copy(streamFrom, nDstPath, true);
    }

    /**
     * 从InputStream复制到目标文件
     *
     * @param streamFrom 源InputStream
     * @param nDstPath   目标文件路径
     * @param overwrite  true表示无论目标文件存在与否都进行复制，否则只有在目标文件不存在的情况下才复制
     */
    public static boolean copy(InputStream streamFrom, String nDstPath, boolean overwrite) {
        // Only the destination stream opened here is closed. streamFrom stays open and belongs to
        // the caller.
        if (streamFrom == null) {
            return false;
        }
        if (TextUtils.isEmpty(nDstPath)) {
            return false;
        }
        if (!overwrite && exists(nDstPath)) {
            return false;
        }
        FileOutputStream streamTo = null;
        try {
            streamTo = new FileOutputStream(nDstPath);
            return copy(streamFrom, streamTo);
        } catch (FileNotFoundException ex) {
            Log.e("", "DzFile.copy(.., %s) failed for %s", nDstPath, ex.toString());
            return false;
        } finally {
            try {
                if (streamTo != null) {
                    streamTo.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 从InputStream复制到OutputStream
     */
    public static boolean copy(InputStream streamFrom, OutputStream streamTo) {
        if (streamFrom == null || streamTo == null) {
            return false;
        }
        try {
            // 4 KB chunks are copied until read returns 0 or -1. Neither stream is closed here,
            // and any IOException is logged and turned into false.
            byte[] temp = new byte[1024 * 4];
            int nRead;
            while ((nRead = streamFrom.read(temp)) > 0) {
                streamTo.write(temp, 0, nRead);
            }
            streamTo.flush();
            return true;
        } catch (IOException ex) {
            Log.e("", "DzFile.copy(.., ..) failed for %s", ex.toString());
        }
        return false;
    }

    /**
     * 复制文件，覆盖目标文件
     */
    public static int copyFiles(String srcDir, String fileName, String dstDir) {
        // Returns the number of files copied. 0 means nothing matched or listing failed, and -1
        // means a copy failed, which stops the loop and leaves earlier copies in place. Directory
        // names that match fail in copy, since exists rejects directories.
        srcDir = getSafePath(srcDir);
        dstDir = getSafePath(dstDir);
        List<String> files = listFiles(srcDir, fileName);

        if (files == null || files.isEmpty()) {
            return 0;
        } else {
            for (String file : files) {
                if (!copy(srcDir + file, dstDir + file)) {
                    return -1;
                }
            }
            return files.size();
        }
    }

    /**
     * 创建文件
     */
    public static boolean create(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            File file = new File(path);
            // False when the file already exists. Parent directories are not created, so a missing
            // parent makes createNewFile throw, and that is logged and returned as false.
            return file.createNewFile();
        } catch (IOException ex) {
            Log.e("", "DzFile.create(%s) failed for %s", path, ex.toString());
            return false;
        }
    }

    /**
     * 删除文件或目录
     */
    public static boolean delete(String fileName) {
        try {
            return delete(new File(fileName));
        } catch (Exception ex) {
            Log.e("", "DzFile.delete(%s) failed for %s", fileName, ex.toString());
            return false;
        }
    }

    /**
     * 删除文件或目录，如果是目录，则递归删除
     */
    public static boolean delete(File f) {
        try {
            // Directories are deleted recursively by default.
            return delete(f, true);
        } catch (Exception ex) {
            Log.e("", "DzFile.delete(%s) failed for %s", f.getName(), ex.toString());
            return false;
        }
    }

    /**
     * 删除文件或目录，如果是目录，根据recursive是否递归处理
     */
    public static boolean delete(File f, boolean recursive) {
        try {
            // A path that does not exist counts as a failure, so deleteFiles can report -1 when a
            // file vanishes after listing.
            if (!f.exists()) {
                return false;
            }
            if (f.isFile()) {
                return f.delete();
            }
            if (f.isDirectory()) {
                final File[] arr = f.listFiles();
                // listFiles gives null for an unreadable directory, so an unreadable directory is
                // then handled like an empty one.
                if (arr == null || arr.length == 0) {
                    return f.delete();
                }
                if (arr.length > 0 && !recursive) {
                    return false;
                }
                // Stops at the first child that fails; children already deleted stay deleted, so a
                // false result can leave a partly emptied tree.
                for (File child : arr) {
                    if (!delete(child, recursive)) {
                        return false;
                    }
                }
                return f.delete();
            }
        } catch (Exception ex) {
            Log.e("", "DzFile.delete(%s) failed for %s", f.getPath(), ex.toString());
        }
        return false;
    }

    /**
     * 删除指定目录下指定文件，若出错，返回-1，否则返回删除的文件数目
     */
    public static int deleteFiles(String bDir, String fileName) {
        // Goes through delete(String), so matching subdirectories are removed recursively as well.
        // The return convention is the same as copyFiles.
        bDir = getSafePath(bDir);
        List<String> files = listFiles(bDir, fileName);

        if (files == null || files.isEmpty()) {
            return 0;
        } else {
            for (String file : files) {
                if (!delete(bDir + file)) {
                    return -1;
                }
            }
            return files.size();
        }
    }

    /**
     * 移动或重命名文件
     */
    public static boolean move(String srcPath, String dstPath) {
        try {
            File src = new File(srcPath);
            // The source must be a regular file, and the destination must not be an existing
            // regular file.
            if (!exists(src)) {
                return false;
            }
            File dst = new File(dstPath);
            if (exists(dst)) {
                return false;
            }
            // For an absolute destination, its parent directory is created first, and a failed
            // create means failure. A quick rename is tried first, with a copy-then-delete
            // fallback for cases such as a move between mount points, where renameTo fails.
            if (dstPath.charAt(0) != File.separatorChar || DzDirectory.create(DzFile.getFilePath(dstPath))) {
                if (src.renameTo(dst)) {
                    return true;
                }
                return move(src, dst);
            }
        } catch (Exception ex) {
            Log.e("", "DzFile.move(%s, %s) failed for %s", srcPath, dstPath, ex.toString());
        }
        return false;
    }

    /**
     * 通过复制内容后删除源文件的方式移动文件
     */
    public static boolean move(File src, File dst) {
        FileChannel in = null;
        FileChannel out = null;

        try {
            in = new FileInputStream(src).getChannel();
            out = new FileOutputStream(dst).getChannel();
            in.transferTo(0, in.size(), out);
            in.close();
            in = null;

            // The returned true does not depend on the delete result.
            delete(src, true);
            return true;
        } catch (Exception ex) {
            Log.e("", "DzFile.move(%s) failed from %s to %s", src.getPath(), dst.getPath(), ex.toString());
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从文件读取字符串
     */
    public static String loadString(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(path);
            // The buffer is sized from available() and filled by one read call, then decoded as
            // UTF-8. A missing file or any other failure gives null.
            int len = inStream.available();
            byte[] buffer = new byte[len];
            inStream.read(buffer);
            inStream.close();
            inStream = null;
            return new String(buffer, "utf-8");
        } catch (Throwable e) {
            // 忽略异常
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Throwable e) {
                    // 忽略异常
                }
            }
        }
        return null;
    }

    /**
     * 从文件读取二进制数组
     */
    public static byte[] loadContent(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(path);
            // Same single-read approach as loadString. An empty file gives an empty array, while a
            // failure gives null.
            byte[] buffer = new byte[inStream.available()];
            inStream.read(buffer);
            inStream.close();
            inStream = null;
            return buffer;
        } catch (Throwable e) {
            // 忽略异常
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Throwable e) {
                    // 忽略异常
                }
            }
        }
        return null;
    }

    /**
     * 保存字符串到文件，覆盖同名文件，字符串以UTF-8格式保存
     */
    public static boolean saveString(String filePath, String msg) {
        return saveString(filePath, msg, true);
    }

    /**
     * 保存字符串到文件，字符串以UTF-8格式保存
     *
     * @param filePath  文件路径
     * @param msg       要保存的字符串
     * @param overwrite true表示无论目标文件存在与否都进行保存，否则只有在目标文件不存在的情况下才保存
     */
    public static boolean saveString(String filePath, String msg, boolean overwrite) {
        byte[] buffer;
        try {
            buffer = msg.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            // 编码错误，不应该出现
            return false;
        }

        return saveFile(filePath, buffer, overwrite);
    }

    /**
     * 保存二进制数组到文件
     */
    public static boolean saveFile(String filePath, byte[] buffer, boolean overwrite) {
        // A null or empty buffer is refused, so saving "" returns false and leaves any existing
        // file untouched.
        if (buffer == null || buffer.length <= 0) {
            return false;
        } else if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        // exists ignores directories, so a directory path gets past this check, fails when the
        // stream opens, and that failure is logged.
        if (exists(filePath) && !overwrite) {
            return false;
        }

        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(filePath);
            outStream.write(buffer);
            outStream.flush();
            return true;
        } catch (Exception e) {
            Log.e("", "DzFile.saveFile(%s) failed for %s", filePath, e.toString());
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    // 忽略异常
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    // 文件比较器
    public static final Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            // Nulls sort first. Absolute paths are compared, and FileNameInfo keeps the directory
            // in the prefix, so files group by directory before being ordered by name.
            if (o1 == null) {
                return o2 == null ? 0 : (-1);
            } else if (o2 == null) {
                return 1;
            }
            return nameComparator.compare(o1.getAbsolutePath(), o2.getAbsolutePath());
        }
    };

    /**
     * 文件名比较器
     */
    public static final Comparator<String> nameComparator = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            // Empty names sort first. Then come the prefix ignoring case, the index as a number,
            // the suffix, and finally the whole string ignoring case. "img2.png" sorts before
            // "img10.png" because 2 is less than 10, and "a.txt" before "a1.txt" because -1 is
            // less than 1.
            if (TextUtils.isEmpty(o1)) {
                return TextUtils.isEmpty(o2) ? 0 : (-1);
            } else if (TextUtils.isEmpty(o2)) {
                return 1;
            }

            FileNameInfo fi1 = new FileNameInfo(o1);
            FileNameInfo fi2 = new FileNameInfo(o2);
            int nRet = fi1.mPrefix.compareToIgnoreCase(fi2.mPrefix);
            if (nRet != 0) {
                return nRet;
            }
            if (fi1.mIndex > fi2.mIndex) {
                return 1;
            } else if (fi1.mIndex < fi2.mIndex) {
                return -1;
            }
            nRet = fi1.mSuffix.compareToIgnoreCase(fi2.mSuffix);
            if (nRet != 0) {
                return nRet;
            }
            nRet = o1.compareToIgnoreCase(o2);
            return nRet;
        }
    };

    /**
     * Temporary-file extension with its leading dot, in the form getExtName returns and
     * compFileName accepts.
     */
    public static final String TmpExtName = ".tmp";

    /**
     * 按名称对文件进行排序
     */
    public static File[] dosort(File[] list) {
        if (list == null) {
            return null;
        }

        // Sorts the given array in place and returns that same array.
        Arrays.sort(list, 0, list.length, fileComparator);
        return list;
    }

    /**
     * 获取文件大小的字符串表示形式
     */
    public static String getShownSize(File file) {
        if (file != null && file.isFile()) {
            return getShownSize(file.length());
        }
        return null;
    }

    /**
     * 获取文件大小的字符串表示形式
     */
    public static String getShownSize(long nSize) {
        // Below 1024 bytes the size is shown in whole bytes, KB uses one decimal and MB or GB use
        // two. 1536 gives "1.5KB" and 1310720 gives "1.25MB". The separator follows the default
        // locale, and -1 from size() shows as "-1B".
        if (nSize < 1024) {
            return nSize + "B";
        } else if (nSize < 1024 * 1024) {
            return new DecimalFormat("#.0").format((double) nSize / 1024) + "KB";
        } else if (nSize < 1024 * 1024 * 1024) {
            return new DecimalFormat("#.00").format((double) nSize / (1024 * 1024)) + "MB";
        } else {
            return new DecimalFormat("#.00").format((double) nSize / (1024 * 1024 * 1024)) + "GB";
        }
    }

    /**
     * 解压ZIP文件到指定目录，条目名称按GBK编码解析
     *
     * @param fileName ZIP文件路径
     * @param bDir     解压目标目录
     * @return 成功返回true
     */
    public static boolean unZipFile(String fileName, String bDir) {
        // One 1 MB buffer is reused for every entry.
        byte[] buff = new byte[1024 * 1024];

        InputStream in = null;
        ZipFile zip = null;
        FileOutputStream out = null;

        try {
            File dir = new File(bDir);
            if (!dir.exists())
                dir.mkdirs();
            // The canonical target directory with a trailing separator is the prefix every
            // extracted file's canonical path is checked against.
            final String dirPath = getSafePath(dir.getCanonicalPath());

            // Entry names in the archive are decoded as GBK.
            zip = new ZipFile(fileName, "GBK");
            for (final Enumeration entries = zip.getEntries(); entries.hasMoreElements(); ) {
                final ZipEntry entry = (ZipEntry) entries.nextElement();
                // Directory entries are skipped, so directories appear only as parents of
                // extracted files, and empty directories in the archive are not created.
                if (!entry.isDirectory()) {
                    in = zip.getInputStream(entry);

                    File file = new File(getSafePath(bDir) + entry.getName());
                    // 跳过解压后会落到目标目录之外的条目
                    if (!file.getCanonicalPath().startsWith(dirPath)) {
                        in.close();
                        in = null;
                        continue;
                    }
                    // Missing parent directories are created here. An existing file at that path
                    // is overwritten when the output stream opens.
                    if (!file.exists()) {
                        File parentFile = file.getParentFile();
                        if (!parentFile.exists())
                            parentFile.mkdirs();
                        file.createNewFile();
                    }
                    out = new FileOutputStream(file);
                    int sz;
                    while ((sz = in.read(buff)) > 0) {
                        out.write(buff, 0, sz);
                    }
                    in.close();
                    in = null;

                    out.close();
                }
            }
            // True only once every entry has been processed. Any throwable gives false and leaves
            // the files extracted so far on disk.
            return true;

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Throwable e) {
            }

            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable e) {
            }

            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (Throwable e) {
            }
        }
        return false;
    }

    /**
     * 获取URI对应的路径
     */
    public static String getUriPath(Uri uri) {
        return getUriPath(null, uri);
    }

    /**
     * 获取URI对应的路径，context为null时使用应用上下文
     */
    @SuppressLint("NewApi")
    public static String getUriPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        // With a null context the application context is used, so getUriPath(uri) relies on
        // DzContext being set up.
        if (context == null) {
            context = DzContext.getApplicationContext();
        }

        // Document URIs (API 19 and above) are resolved per provider. For external storage, a
        // document id like "primary:Docs/a.txt" becomes the external storage root plus
        // "/Docs/a.txt", and ids for other volumes fall through to null. Ids must contain ':' or
        // split[1] throws.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                final java.lang.String docId = DocumentsContract.getDocumentId(uri);
                final java.lang.String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {

                // The downloads document id is parsed as a long and looked up in the public
                // downloads table. A non-numeric id throws NumberFormatException, which is not
                // caught here.
                final java.lang.String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id));

                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // The part of the id before ':' picks the image, video or audio collection, and
                // the part after it is matched against _id.
                final java.lang.String docId = DocumentsContract.getDocumentId(uri);
                final java.lang.String[] split = docId.split(":");
                final java.lang.String type = split[0];

                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                final java.lang.String selection = "_id=?";
                final java.lang.String[] selectionArgs = new java.lang.String[]{
                        split[1]
                };

                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // For this authority, the last path segment of the URI is returned as the path.
            if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                return uri.getLastPathSegment();
            }
            // Any other content URI is resolved by reading its _data column.
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // file: URIs already carry the path.
            return uri.getPath();
        }
        // Other schemes, and document URIs from other providers, give null.
        return null;
    }

    /**
     * 查询URI对应记录的_data列，即文件路径
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {

        Cursor cursor = null;
        // "_data" is the MediaStore column that holds a file path. Only the first row is read, and
        // no row gives null. Query exceptions are not caught, and the cursor is closed in finally
        // either way.
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
}
