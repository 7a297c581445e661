/*
 * Computes a color's gray level from weighted red, green and blue channels, ignoring alpha.
 */
package com.syrovia.common;

import android.graphics.Color;

public class DzColor {

    /**
     * 获取颜色的灰度值。
     *
     * @param color 要计算灰度的颜色。
     * @return 返回计算出来的灰度值。
     */
    public static int gray(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        // Example: pure green gives 0.715 × 255 = 182.3, truncated to 182.
        float fGray = 0.213f * r + 0.715f * g + 0.072f * b;
        int gray = (int) fGray;
        return Math.min(gray, 255);
    }
}
