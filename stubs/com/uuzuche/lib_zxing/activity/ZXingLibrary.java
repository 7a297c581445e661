/*
 * Stand-in for lib_zxing's ZXingLibrary (com.uuzuche.lib_zxing, not served): its set-up takes the
 * screen's size for the scanner's frame. The stand-in CaptureActivity draws no frame, so there is
 * nothing to keep.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
