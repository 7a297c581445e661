/*
 * Exercises the barcode SDK's encoders: 1D formats sized to a width, a QR code with its quiet
 * zone, automatic choice of format, and results with nothing to draw for content or sizes that
 * cannot be encoded. Each encode returns an EncodeResult whose matrix and symbolWidth feed the
 * BaseEncoder bitmap helpers.
 */
package com.syrovia.barcode.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The label printer SDK's barcode and QR code encoders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncoderTest {

    @Test
    public void encodesEach1DFormatIntoABitmap() {
        Object[][] codes = {{BarcodeFormat.CODE_128, "LBL-0042"}, {BarcodeFormat.CODE_39, "LBL42"},
                {BarcodeFormat.ITF, "12345678"}, {BarcodeFormat.CODABAR, "A1234B"}};
        for (Object[] code : codes) {
            // Each content string is encoded at a requested width of 400; the result reports the
            // format actually used.
            EncodeResult result = new BarcodeEncoder((BarcodeFormat) code[0]).encode((String) code[1], 400, 0);
            assertEquals(code[0], result.format);
            // createL1Bitmap stretches the single-row matrix to 30 pixels high.
            Bitmap bitmap = BaseEncoder.createL1Bitmap(result.matrix, 30);
            // Whole pixels per module, starting with a bar and ending with one.
            assertEquals(0, bitmap.getWidth() % result.symbolWidth);
            assertEquals(30, bitmap.getHeight());
            // The bottom-left and top-right pixels are black, so the bitmap has no white margin on
            // either side.
            assertEquals(Color.BLACK, bitmap.getPixel(0, 29));
            assertEquals(Color.BLACK, bitmap.getPixel(bitmap.getWidth() - 1, 0));
        }
    }

    @Test
    public void encodesAQRCodeWithItsQuietZone() {
        // The QR code uses error level L with a 4-module margin and a requested size of 300.
        EncodeResult result = new QRCodeEncoder(ErrorCorrectionLevel.L, 4).encode("https://venus.example/t/42", 300, 0);
        Bitmap bitmap = BaseEncoder.createBitmap(result.matrix);
        // Integer division rounds to whole pixels per module; for example, a symbolWidth of 33
        // gives 300 / 33 = 9.
        int ratio = bitmap.getWidth() / result.symbolWidth;
        assertEquals(bitmap.getWidth(), bitmap.getHeight());
        assertEquals(300 / result.symbolWidth, ratio);
        // With a 4-module quiet zone, the last quiet pixel on the diagonal is 4 × ratio − 1 and
        // the next one is dark.
        assertEquals(Color.WHITE, bitmap.getPixel(4 * ratio - 1, 4 * ratio - 1));
        // The finder pattern's corner.
        assertEquals(Color.BLACK, bitmap.getPixel(4 * ratio, 4 * ratio));
    }

    @Test
    public void fallsBackToITFThenCode128() {
        // With no format given, content made only of digits takes ITF and other content takes
        // CODE_128.
        BarcodeEncoder auto = new BarcodeEncoder();
        assertEquals(BarcodeFormat.ITF, auto.encode("1234").format);
        assertEquals(BarcodeFormat.CODE_128, auto.encode("AB-1").format);
        // A requested format that refuses the content skips ITF.
        assertEquals(BarcodeFormat.CODE_128, new BarcodeEncoder(BarcodeFormat.ITF).encode("123").format);
    }

    @Test
    public void givesNoSymbolForUnencodableContentOrTooSmallSizes() {
        // Content outside CODE_128's characters gives no result at all, while a width too small
        // for the symbol gives a result with a null matrix.
        assertNull(new BarcodeEncoder(BarcodeFormat.CODE_128).encode("条码"));
        assertNull(new BarcodeEncoder(BarcodeFormat.CODE_128).encode("LBL-0042", 20, 0).matrix);
        assertNull(new QRCodeEncoder().encode("LBL-0042", 10, 10).matrix);
    }
}
