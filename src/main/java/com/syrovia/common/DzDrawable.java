/*
 * Converts bitmaps to one-bit-per-pixel data: a pixel whose integer gray level is at or below the
 * shared static threshold becomes a set bit, most significant bit first. toArrayData packs the
 * whole image as one bit run, while toListData gives each row its own byte array padded to whole
 * bytes.
 */
package com.syrovia.common;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘图元素的处理，如灰度计算、黑白点阵数据转换等
 */
public class DzDrawable {
    protected static final int DEFAULT_THRESHOLD = 192;
    /**
     * Shared by every caller and starts at 192; a gray of 192 still counts as black, 193 does not.
     */
    protected static int mThreshold = DEFAULT_THRESHOLD;

    /**
     * 计算灰度。本方法使用整形计算代替浮点计算，优化效率。
     *
     * @param tripleColor 要计算灰度的颜色
     * @return 返回灰度值
     */
    public static int toGray(int tripleColor) {
        int r = Color.red(tripleColor);
        int g = Color.green(tripleColor);
        int b = Color.blue(tripleColor);
        return toGray(r, g, b);
    }

    /**
     * 判断灰度颜色是否是黑色，灰度不大于阈值（默认192）即为黑色。
     *
     * @param tripleColor 要判断的颜色
     * @return 如果为黑色则返回true，否则返回false
     */
    public static boolean isBlack(int tripleColor) {
        // Alpha is ignored, so a fully transparent pixel with zero color bits counts as black.
        int r = Color.red(tripleColor);
        int g = Color.green(tripleColor);
        int b = Color.blue(tripleColor);
        return isBlack(r, g, b);
    }

    /**
     * 判断灰度颜色是否是黑色，灰度不大于阈值（默认192）即为黑色。
     *
     * @param r 要判断的颜色的红色
     * @param g 要判断的颜色的绿色
     * @param b 要判断的颜色的蓝色
     * @return 如果为黑色则返回true，否则返回false
     */
    public static boolean isBlack(int r, int g, int b) {
        return toGray(r, g, b) <= mThreshold;
    }

    /**
     * 获取图片的阵列数据，即把图片的像素全部转成01二进制从左到右从上到下的排列。
     *
     * @param bitmap 要获取阵列数据的图片
     * @return 返回图片的阵列数据，每八个像素组成一个字节。
     */
    public static byte[] toArrayData(Bitmap bitmap) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        // Pixels are packed continuously across rows; e.g. a 10×3 image has 30 pixels in 4 bytes,
        // and pixel 10, the first of row two, sets bit 0x20 of byte 1.
        byte[] data = new byte[(pixels.length + 7) / 8];
        for (int i = 0; i < pixels.length; ++i) {
            if (isBlack(pixels[i])) {
                data[i / 8] |= 0x80 >>> (i % 8);
            }
        }
        return data;
    }

    /**
     * 获取图片的逐行阵列数据，即把图片的像素按行转成01二进制从左到右的排列。
     *
     * @param bitmap 要获取阵列数据的图片
     * @return 返回图片每一行的阵列数据，每八个像素组成一个字节，每行不足八个像素的补齐。
     */
    public static List<byte[]> toListData(Bitmap bitmap) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        // A 10-pixel row takes 2 bytes with the last 6 bits of the second left zero; n walks the
        // whole pixel array while x restarts each row.
        int nLineLength = (w + 7) / 8;
        List<byte[]> lstData = new ArrayList<>();

        int n = 0;
        for (int y = 0; y < h; ++y) {
            byte[] data = new byte[nLineLength];
            for (int x = 0; x < w; ++x, ++n) {
                if (isBlack(pixels[n])) {
                    data[x / 8] |= 0x80 >>> (x % 8);
                }
            }
            lstData.add(data);
        }
        return lstData;
    }

    /**
     * 计算某一种颜色的灰度。
     * Y ≈ (0.3 * R + 0.59 * G + 0.11 * B)
     * 本方法使用整形计算代替浮点计算，优化效率。
     *
     * @param r 要计算的红色的值，在0到255之间。
     * @param g 要计算的绿色的值，在0到255之间。
     * @param b 要计算的蓝色的值，在0到255之间。
     * @return 计算后的灰度值在0到255之间，它越大表示灰度越高。
     */
    public static int toGray(int r, int g, int b) {
        // The weights are 0.3, 0.59 and 0.11 scaled by 65536 and sum to exactly 65536, so white
        // gives 255; pure red gives 19661 × 255 >> 16 = 76.
        return (19661 * r + 38666 * g + 7209 * b) >> 16 & 0x000000FF;
    }
}
