/*
 * Static and instance helpers for photo files: rotating and recompressing a picture, turning
 * display and EXIF orientation into angles, Base64-encoding files and splitting file names out of
 * paths. The constructor writes the Context into a static field that getPhotoQuality and
 * getTempDirectoryPath read, so an instance must exist before those run. createPhoto writes the
 * rotated JPEG to a new file in the cache directory and records it in the static faceFile.
 * getFaceContent and getFaceName read that file, so they depend on createPhoto having run first.
 */
package cn.mr.venus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Surface;

import cn.mr.venus.storage.StorageDBHelper;
import cn.mr.venus.storage.StorageValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoUtils {
    private static Context mContext;

    public static final int TYPE_FACE = 1;

    public static final int FACE_CHECK = 0x1235;

    public static final int SCENE_PHOTO = 0x1234;

    private static Bitmap faceBitmap;

    /**
     * Set by createPhoto and read by getFaceContent and getFaceName. Because it is static, it is
     * shared by all instances.
     */
    private static File faceFile;

    public static final String CAPTURE_PHOTO = "cn.mr.action.CAPTURE_PHOTO";
    // 应用新拍照Action
    public static final String NEW_CAPTURE_PHOTO = "cm.mr.action.NEW_CAPTURE_PHOTO";

    /**
     * 拍照图片数据
     */
    public static final String IMAGE_EXTRA_OUTPUT = "image_data";
    /**
     * 旋转角度
     */
    public static final String IMAGE_EXTRA_DEGREE = "image_degree";

    private float scaleWidth;
    private float scaleHeight;

    public PhotoUtils(Context context) {
        // Assigns a static field, so the Context of the most recently constructed instance is used
        // by every caller.
        this.mContext = context;
    }

    public static Bitmap rotatingBitmap(String file, int rotatingDegree) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        // A sample size of 2 decodes at half the width and height, so a 4000x3000 file becomes a
        // 2000x1500 bitmap before rotation.
        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file, options);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotatingDegree);
        // The matrix rotates the pixels, so a 90-degree rotation of a 2000x1500 bitmap returns a
        // 1500x2000 one. Passing true enables filtering.
        return Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 获得拍照质量
     */
    public static int getPhotoQuality() {
        int quality;
        // Reads the "photo_quality" setting. With no row or a null value, it uses 80, and a
        // non-numeric value makes parseInt throw NumberFormatException.
        StorageValue storage = StorageDBHelper.getInstance(mContext).query
                ("photo_quality");
        if (storage != null) {
            if (storage.getValue() != null) {
                quality = Integer.parseInt(storage.getValue());
            } else {
                quality = 80;
            }
        } else {
            quality = 80;
        }
        return quality;
    }

    /**
     * 获取创建文件的路径
     */

    public String getTempDirectoryPath() {
        File cache = null;

        // SD Card Mounted
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // When external storage is mounted, it uses a folder named after the package under the
            // storage root; otherwise it uses the app's internal cache directory.
            cache = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/Android/data/" + mContext.getPackageName() + "/cache/");
        }
        // Use internal storage
        else {
            cache = mContext.getCacheDir();
        }

        // Create the cache directory if it doesn't exist
        cache.mkdirs();
        return cache.getAbsolutePath();
    }


    public Bitmap createPhoto(String pictureName, int degree) {
        // Each call makes a new file named by the current time in milliseconds and stores it in
        // faceFile.
        faceFile = new File(getTempDirectoryPath(), System.currentTimeMillis() + ".jpg");
        Uri uri = Uri.fromFile(faceFile);
        Bitmap roateBitmap = rotatingBitmap(new File(pictureName)
                .getAbsolutePath(), degree);
        OutputStream outputStream = null;
        try {
            outputStream = mContext.getContentResolver().openOutputStream(uri);
            // Any failure while opening or writing is only printed, and the rotated bitmap is
            // returned either way.
            roateBitmap.compress(Bitmap.CompressFormat.JPEG, getPhotoQuality(), outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return roateBitmap;
    }


    /**
     * 确定手持机旋转角度（0,90,180,270）
     */

    public int getBitmapRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }
        // Trace: 0 gives -360, then -450, so -450 % 360 = -90. 90 gives -270, then -360, so 0. 180
        // gives -270, and 270 gives -180. Java's % keeps the sign of the dividend.
        rotation = (rotation - 360);
        rotation = rotation - 90;
        rotation = 0 - Math.abs(rotation);
        return rotation % 360;

    }

    /**
     * 获取图片在原来的基础上的选择的角度
     * @param filepath 图片路径
     */

    public static int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;

        try {
            // An IOException is swallowed and leaves exif null, so the method returns 0.
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
        }

        if (exif != null) {
            // -1 is returned when the tag is absent. Orientation values other than the three
            // rotations, such as flips, also leave degree at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        }

        return degree;
    }

    public static String getFaceContent() throws Exception {
        FileInputStream fileInputStream = new FileInputStream(
                faceFile);
        byte[] bitmapByte = new byte[(int) faceFile.length()];
        try {
            fileInputStream.read(bitmapByte);
        } finally {
            fileInputStream.close();
        }

        String base64 = Base64.encodeToString(bitmapByte, Base64.NO_WRAP);
        // Only '+' is percent-encoded here, while '/' and '=' are left as they are.
        base64 = base64.replaceAll("\\+", "%2B");
        return base64;
    }

    /**
     * String类型转换为Bitmap类型
     */
    public static Bitmap fileToBitmap(String string) {
        // BitmapFactory returns null when the decoded bytes are not an image it can read.
        byte[] bitmapArray = Base64.decode(string, Base64.NO_WRAP);

        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }

    public static String getFileContent(File file) {
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] bitmapByte = new byte[(int) file.length()];
            try {
                fis.read(bitmapByte);
            } finally {
                fis.close();
            }
            // Unlike getFaceContent, this does not escape '+'. An IOException makes it return
            // null.
            return Base64.encodeToString(bitmapByte, Base64.NO_WRAP);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 图片转化成base64字符串
     */
    public static String imageToBase64(String path) {
        // A null or empty path returns null, and an IOException below also leaves the result null.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        String result = null;
        // For a freshly opened FileInputStream, available() gives the remaining file size, which
        // sizes the array.
        try {
            is = new FileInputStream(path);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //写入数组
            is.read(data);
            //用默认的编码格式进行编码
            result = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 把调用facecheck的图片名称返回
     */
    public String getFaceName() {
        String s = faceFile.getAbsoluteFile().toString();
        String[] strings = s.split("/");
        return strings[strings.length - 1];
    }

    /**
     * 获取路径下的文件名
     */

    public static String getPicFileName(String filePath) {
        String name = "";
        // A path without '/' returns itself. split drops trailing empty strings, so "a/b/" returns
        // "b".
        String[] strings = filePath.split("/");
        name = strings[strings.length - 1];
        return name;
    }

    /**
     * 获取没有后缀的图片名
     */
    public static String getPicFileNameNoWithSuffix(String filePath) {
        String name = getPicFileName(filePath);
        // Cuts at the first '.', so "a.b.jpg" gives "a". A name with no '.' gives indexOf -1,
        // which makes substring throw.
        name = name.substring(0, name.indexOf("."));
        return name;
    }

    /**
     * 获取文件后缀名
     */
    public static String getPicFileSuffix(String fileName) {

        // Keeps everything from the last '.' on, including the dot, so "a.b.jpg" gives ".jpg".
        return fileName.substring(fileName.lastIndexOf("."), fileName.length());
    }


    public static void scanPhoto(String imageFile) {
        // Asks the media scanner to index the file. It uses UIUtils' context rather than the
        // stored mContext.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imageFile);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        UIUtils.getContext().sendBroadcast(mediaScanIntent);
    }

}
