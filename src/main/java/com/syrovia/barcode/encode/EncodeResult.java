/*
 * Record of one encoding with final fields: what size was asked for, the symbol's own size, and
 * the resulting matrix.
 */
package com.syrovia.barcode.encode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

/**
 * 条码编码结果
 */
public class EncodeResult {
    /** 实际使用的条码格式 */
    public final BarcodeFormat format;
    /** 请求的宽度和高度（像素，0 表示不限） */
    public final int reqWidth;
    public final int reqHeight;
    /** 条码符号本身的宽度和高度（模块数） */
    public final int symbolWidth;
    public final int symbolHeight;
    /** 输出的点阵；请求的尺寸放不下条码时为 null */
    public final BitMatrix matrix;

    /**
     * Stores the values as given with no checks; the requested and symbol sizes can differ.
     */
    public EncodeResult(BarcodeFormat format, int reqWidth, int reqHeight, int symbolWidth, int symbolHeight, BitMatrix matrix) {
        this.format = format;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.symbolWidth = symbolWidth;
        this.symbolHeight = symbolHeight;
        this.matrix = matrix;
    }
}
