package cn.mr.venus.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import cn.mr.venus.SystemConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类: the app's folders on the SD card and the files kept in them.
 */
public class FileUtil {

    private static final String DIR_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/venus";
    // 下载的录音、视频
    public static final String DIR_DOWNLOAD_AUDIO = DIR_ROOT + "/download/audio";
    public static final String DIR_DOWNLOAD_VIDEO = DIR_ROOT + "/download/video";
    // 拍摄的视频
    public static final String DIR_CHAT_VIDEO_CACHE = DIR_ROOT + "/video";
    private static final String DIR_ATTACHMENT = DIR_ROOT + "/attachment";
    private static final String DIR_PICTURE = DIR_ROOT + "/picture";
    private static final String DIR_QR_CODE = DIR_ROOT + "/qrcode";

    public static boolean isCanUseSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * DIR_DOWNLOAD_AUDIO/fileName.aac, the file the audio player looks for before downloading.
     */
    public static String createAudioStorePath(String fileName) {
        return createFile(DIR_DOWNLOAD_AUDIO, fileName + SystemConstant.AUDIO_AAC_TYPE).getAbsolutePath();
    }

    /**
     * DIR_DOWNLOAD_VIDEO/fileName.mp4, the file the video player looks for before downloading.
     */
    public static String createVideoStorePath(String fileName) {
        return createFile(DIR_DOWNLOAD_VIDEO, fileName + SystemConstant.VIDEO_MP4_TYPE).getAbsolutePath();
    }

    public static File createAttPath(String fileName) {
        return createFile(DIR_ATTACHMENT, fileName);
    }

    public static File createPicStorePath(String fileName) {
        return createFile(DIR_PICTURE, fileName);
    }

    public static File createQrCodeStorePath(String productName) {
        return createFile(DIR_QR_CODE, productName + ".png");
    }

    /**
     * Saves the bitmap as a JPEG picture and returns its path, or null when it cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap, String name) {
        File file = createPicStorePath(name);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                //ignore
            }
        }
    }

    /**
     * 打开文件: hands the file to an app that views its type, through the app's FileProvider.
     */
    public static void openFile(File file, Context context) {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, "com.aiwaiqin.ui.fileprovider", file),
                type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    // The folder is made when a file in it is asked for, so the caller can write at once.
    private static File createFile(String dir, String fileName) {
        File folder = new File(dir);
        folder.mkdirs();
        return new File(folder, fileName);
    }
}
