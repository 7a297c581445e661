/*
 * Common base for the encoders: it supplies the content guard and hint set they share, plus static
 * helpers that render a BitMatrix as an ARGB Android bitmap. createBitmap paints every cell of a
 * two-dimensional matrix. createL1Bitmap reads only the first row and copies it down to the given
 * height, which suits the single-row output of one-dimensional barcodes.
 */
package com.syrovia.barcode.encode;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseEncoder {

    protected String getSafeContent(String content) {
        // Null or empty content becomes a single space, so the writers never receive an empty
        // string.
        return TextUtils.isEmpty(content) ? " " : content;
    }

    /**
     * @param content 条码内容
     */
    public abstract EncodeResult encode(String content);

    /**
     * @param content 条码内容
     * @param width   条码宽度
     * @param height  条码高度
     */
    public abstract EncodeResult encode(String content, int width, int height);

    protected Map<EncodeHintType, Object> getDefaultHints() {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();

        // The library adds no margin; QRCodeEncoder adds its own quiet zone instead.
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

        return hints;
    }

    public static Bitmap createBitmap(BitMatrix bitMatrix) {
        // Set cells become opaque black and clear cells opaque white.
        return createBitmap(bitMatrix, 0XFF000000, 0XFFFFFFFF);
    }

    public static Bitmap createBitmap(BitMatrix bitMatrix, int color0, int color1) {
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // Pixels are stored row by row, so cell (x, y) lands at index y * width + x.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? color0 : color1;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static Bitmap createL1Bitmap(BitMatrix bitMatrix, int height) {
        return createL1Bitmap(bitMatrix, height, 0XFF000000, 0XFFFFFFFF);
    }

    public static Bitmap createL1Bitmap(BitMatrix bitMatrix, int height, int color0, int color1) {
        int width = bitMatrix.getWidth();
        int[] pixels = new int[width * height];
        for (int x = 0; x < width; x++) {
            pixels[x] = bitMatrix.get(x, 0) ? color0 : color1;
        }
        // Each row after the first copies row zero, giving vertical bars of the requested height.
        for (int y = 1; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = pixels[x];
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
