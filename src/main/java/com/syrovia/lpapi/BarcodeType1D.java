package com.syrovia.lpapi;

import com.google.zxing.BarcodeFormat;

/**
 * 一维条码类型（draw1DBarcode 的 barcodedType 参数）
 */
public final class BarcodeType1D {
    public static final int CODE_128 = 20;
    public static final int CODE_39 = 21;
    public static final int ITF = 22;
    public static final int CODABAR = 23;
    /**
     * 自动选择：先尝试 ITF，再使用 Code 128
     */
    public static final int AUTO = 60;

    /**
     * @return 对应的条码格式；AUTO 及未知类型返回 null，由编码器自动选择
     */
    public static BarcodeFormat getFormat(int type) {
        switch (type) {
            case CODE_128:
                return BarcodeFormat.CODE_128;
            case CODE_39:
                return BarcodeFormat.CODE_39;
            case ITF:
                return BarcodeFormat.ITF;
            case CODABAR:
                return BarcodeFormat.CODABAR;
            default:
                return null;
        }
    }
}
