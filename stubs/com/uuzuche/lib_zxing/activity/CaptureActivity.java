/*
 * Stand-in for lib_zxing's CaptureActivity (com.uuzuche.lib_zxing, not served): the camera QR
 * scanner. There is no camera here, so this plain stand-in ends at once with no scan, as if the
 * user had backed out.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
