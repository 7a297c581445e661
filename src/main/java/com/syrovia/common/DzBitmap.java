/*
 * Static helpers around Android Bitmap: rotation by a Direction, aspect-fit size math, decoding
 * from app resources or files, saving with a format picked from the file extension, pixel-format
 * conversion and scaling by redrawing onto a new Canvas, and grayscale math. Failures such as
 * OutOfMemoryError or I/O errors are caught and turned into a null or false result, so callers
 * must check for them. The rotate-and-convert overload chains rotateBitmap into the format-only
 * adjustBitmap and recycles the intermediate bitmap. Several methods can hand back their input
 * unchanged, so callers should compare identities before recycling anything.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import com.syrovia.view.DzResource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * DzBitmap类提供了一些对android.graphics.Bitmap类进行简单包装的静态函数。
 */
public abstract class DzBitmap {
    /**
     * 枚举：表示旋转方向。
     */
    public enum Direction implements DzEnum.ValueEnum {
        /**
         * 普通，旋转0度。
         */
        Normal(0),

        /**
         * 顺时针旋转90度。
         */
        Right90(90),

        /**
         * 旋转180度。
         */
        Rotate180(180),

        /**
         * 逆时针旋转90度。
         */
        Left90(270);

        /**
         * Rotation angle in degrees, fed straight to Matrix.setRotate by rotateBitmap.
         */
        private final int mValue;

        Direction(int value) {
            mValue = value;
        }

        @Override
        public int value() {
            return mValue;
        }

        /**
         * 根据角度返回枚举值。
         *
         * @param value 角度，也可以是序号1、2、3
         * @return Direction 转换后的枚举值，如果不能识别，返回Direction.Normal
         */
        public static Direction valueOf(int value) {
            // Folds any angle into 0..359, e.g. -90 gives 360 - 90 = 270 (Left90) and 450 gives 90
            // (Right90); -360 gives 360, which falls to the default and yields Normal.
            if (value < 0) value = 360 - (-value % 360);
            else value = value % 360;
            switch (value) {
                case 1:
                case 90:
                    return Direction.Right90;
                case 2:
                case 180:
                    return Direction.Rotate180;
                case 3:
                case 270:
                    return Direction.Left90;
                default:
                    return Direction.Normal;
            }
        }
    }


    /**
     * 按指定方向旋转图片。
     *
     * @param bitmap 要旋转的图片对象
     * @param rotateDirection 旋转方向
     * @return Bitmap 旋转后的图片对象，内存不足时返回null
     */
    public final static Bitmap rotateBitmap(Bitmap bitmap, Direction rotateDirection) {
        if (bitmap == null) return null;

        Matrix matrix = new Matrix();
        // Rotating about the bitmap centre keeps the image in view, and createBitmap sizes the
        // result to the rotated bounds, so Right90 or Left90 swaps width and height.
        matrix.setRotate(rotateDirection.value(), bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);

        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按srcSize的宽高比例，计算能放入dstSize中的最大尺寸。
     */
    public static Point getSameRateSize(Point srcSize, Point dstSize) {
        // Compares aspect ratios by cross-multiplying instead of dividing; e.g. src 400x300 into
        // dst 200x200 gives 80000 > 60000, so the width is bound and the result is (200,
        // 200*300/400 = 150), with integer division truncating.
        if (srcSize.x * dstSize.y > srcSize.y * dstSize.x)
            return new Point(dstSize.x, dstSize.x * srcSize.y / srcSize.x);
        else
            return new Point(dstSize.y * srcSize.x / srcSize.y, dstSize.y);
    }

    /**
     * 读取位于 res/drawable 目录下的图片文件或指定编号的位图资源。
     *
     * @param id 图片文件或位图资源的编号。
     * @return Bitmap 位图的指定，如果无法读取，返回null。
     */
    public static Bitmap loadBitmap(int id) {
        try {
            return BitmapFactory.decodeResource(DzResource.getAppResources(), id);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取指定路径的图片文件。
     *
     * @param fileName 图片文件的路径（包括扩展名）。
     * @return Bitmap 位图的指定，如果无法读取，返回null。
     */
    public static Bitmap loadFile(String fileName) {
        if (!DzFile.exists(fileName)) return null;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTempStorage = new byte[4096];
        int scale = 1;

        // Retries until decoding succeeds or fails for a reason other than memory, raising
        // inSampleSize by one on each OutOfMemoryError so the decoder produces a smaller image; a
        // null result from decodeFile is returned as is.
        while (true) {
            try {
                opts.inSampleSize = scale;
                return BitmapFactory.decodeFile(fileName, opts);
            } catch (OutOfMemoryError e) {
                // 当内存不够时，加大采样比例后重试
                scale++;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * 保存图片到文件中。
     *
     * @param bitmap   要保存的图片对象。
     * @param fileName 要保存到的文件名，通过名字的扩展名决定图片的保存格式，没有扩展名时以jpg格式保存。
     * @return boolean 是否保存成功，true表示成功，false表示失败。
     */
    @SuppressLint("NewApi")
    public static boolean saveFile(Bitmap bitmap, String fileName) {
        if (bitmap == null || TextUtils.isEmpty(fileName)) return false;

        // JPEG stays the default for unrecognised extensions, and also for ".webp" below Ice Cream
        // Sandwich; the extension is compared with its leading dot, and ".jpg" is appended only
        // when there is none.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        String ext = DzFile.getExtName(fileName);

        if (TextUtils.isEmpty(ext)) {
            fileName += ".jpg";
        } else if (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".jpeg")) {
            format = Bitmap.CompressFormat.JPEG;
        } else if (ext.equalsIgnoreCase(".png")) {
            format = Bitmap.CompressFormat.PNG;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && ext.equalsIgnoreCase(".webp")) {
            format = Bitmap.CompressFormat.WEBP;
        }

        try (FileOutputStream out = new FileOutputStream(new File(fileName))) {
            // Quality 95 applies to JPEG and WEBP; the stream is closed by try-with-resources even
            // when compress throws.
            return bitmap.compress(format, 95, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将图片转换为指定的像素格式，格式相同时直接返回原图片。
     */
    public static final Bitmap adjustBitmap(Bitmap oldBitmap, Bitmap.Config cfg) {
        if (oldBitmap == null) return null;
        // Returns the very same instance when no conversion is needed, so the caller must not
        // recycle both input and result.
        if (oldBitmap.getConfig() == cfg) return oldBitmap;

        try {
            Bitmap newBitmap = Bitmap.createBitmap(oldBitmap.getWidth(), oldBitmap.getHeight(), cfg);
            Paint dstPaint = new Paint();

            dstPaint.setColor(Color.WHITE);
            dstPaint.setDither(false);
            dstPaint.setFilterBitmap(true);
            // The whole image is redrawn at the origin into a same-sized bitmap of the new config,
            // with filtering enabled.
            new Canvas(newBitmap).drawBitmap(oldBitmap, 0, 0, dstPaint);

            return newBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将图片缩放到指定尺寸并转换为指定的像素格式，宽高小于等于0时保持原值。
     */
    public static final Bitmap adjustBitmap(Bitmap oldBitmap, int dstWidth, int dstHeight, Bitmap.Config cfg) {
        if (oldBitmap == null) return null;

        // A width or height of 0 or less keeps the source value, e.g. (0, 300) on a 400x200 image
        // scales only the height to 300.
        if (dstWidth <= 0) dstWidth = oldBitmap.getWidth();
        if (dstHeight <= 0) dstHeight = oldBitmap.getHeight();
        if (dstWidth == oldBitmap.getWidth() && dstHeight == oldBitmap.getHeight() && oldBitmap.getConfig() == cfg)
            return oldBitmap;

        try {
            Bitmap newBitmap = Bitmap.createBitmap(dstWidth, dstHeight, cfg);
            // Mapping the full source rect onto the full destination rect stretches the image, so
            // any aspect ratio is kept only if the caller sizes the target, e.g. with
            // getSameRateSize.
            Rect r1 = new Rect(0, 0, oldBitmap.getWidth(), oldBitmap.getHeight());
            Rect r2 = new Rect(0, 0, dstWidth, dstHeight);
            Paint dstPaint = new Paint();

            dstPaint.setColor(Color.WHITE);
            dstPaint.setDither(false);
            dstPaint.setFilterBitmap(true);
            new Canvas(newBitmap).drawBitmap(oldBitmap, r1, r2, dstPaint);

            return newBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 旋转图片后转换为指定的像素格式，中间生成的临时图片会被回收。
     */
    public static final Bitmap adjustBitmap(Bitmap oldBitmap, Direction rotate, Bitmap.Config cfg) {
        // A null input or an OutOfMemoryError during rotation yields null here, which the next
        // call passes on as null.
        Bitmap tmpBitmap = rotateBitmap(oldBitmap, rotate);
        Bitmap newBitmap = adjustBitmap(tmpBitmap, cfg);

        // The rotated copy is recycled only when it is neither the input nor the returned bitmap,
        // e.g. not when its config already equals cfg and adjustBitmap returned it unchanged.
        if (tmpBitmap != null && tmpBitmap != oldBitmap && tmpBitmap != newBitmap)
            tmpBitmap.recycle();

        return newBitmap;
    }

    /**
     * 计算颜色的灰度值，完全透明的颜色视为白色（255）。
     */
    public static int toGray(int color) {
        if (Color.alpha(color) == 0) return 255;
        return toGray(Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * 按加权系数（定点数，右移16位）计算灰度值。
     */
    public static int toGray(int r, int g, int b) {
        // The three weights sum to 65536, so shifting right by 16 keeps the result within 0..255
        // for inputs in 0..255; e.g. pure red gives 255*19661 = 5013555, and 5013555 >> 16 = 76.
        return ((r * 19661 + g * 38666 + b * 7209) >> 16) & 0xff;
    }
}
