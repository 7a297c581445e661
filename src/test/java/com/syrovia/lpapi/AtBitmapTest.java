/*
 * Draws label pages with AtBitmap and inspects them. One page with text and a CODE_128 barcode is
 * checked for ink region by region, a PDF417 is decoded back with ZXing, and the codes returned
 * for bad calls are checked. A job runs startJob, the draw calls and endJob, after which
 * getJobPages holds the pages; after abortJob, endJob returns 5 and there are no pages.
 */
package com.syrovia.lpapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** AtBitmap draws label pages; sizes in 0.01 mm at 203 DPI (about 8 pixels a millimetre). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AtBitmapTest {

    /** Whether any pixel in the rectangle (in pixels) is dark. */
    static boolean inked(Bitmap page, int left, int top, int right, int bottom) {
        // The red-channel test is enough for the black-on-white pages drawn here.
        for (int y = top; y < bottom; y++)
            for (int x = left; x < right; x++)
                if (Color.red(page.getPixel(x, y)) < 128)
                    return true;
        return false;
    }

    @Test
    public void drawsALabelWithTextAndBarcode() {
        AtBitmap label = new AtBitmap(null);
        // A return of 0 means success; 4000 / 2540 × 203 = 319.7 is truncated to 319 pixels, and
        // 3000 gives 239.
        assertEquals(0, label.startJob(4000, 3000));
        // The text box runs from 200 to 3800 across and from 200 to 800 down, which is pixels 16
        // to 303 and 16 to 64.
        assertEquals(0, label.drawText("A-01 灭火器", 200, 200, 3600, 600, 400, 1));
        // The barcode box starts at 1000 and ends at 2500, pixels 80 to 199; its last 300 hold the
        // caption, so the bars end near pixel 176.
        assertEquals(0, label.draw1DBarcode("12345678", BarcodeType1D.CODE_128, 200, 1000, 3600, 1500, 300));
        assertEquals(0, label.endJob());

        List<Bitmap> pages = label.getJobPages();
        assertEquals(1, pages.size());
        Bitmap page = pages.get(0);
        assertEquals(319, page.getWidth());
        assertEquals(239, page.getHeight());
        assertTrue(inked(page, 16, 16, 303, 64));     // the text
        assertTrue(inked(page, 16, 80, 303, 176));    // the bars
        assertTrue(inked(page, 16, 176, 303, 200));   // the caption under them
        // Above the 200 offset, at 16 pixels, the rows stay blank, and so does everything below
        // the barcode's end near 200.
        assertFalse(inked(page, 0, 0, 319, 14));
        assertFalse(inked(page, 0, 204, 319, 239));
    }

    @Test
    public void drawsAPdf417ThatReadsBack() throws Exception {
        AtBitmap label = new AtBitmap(null);
        assertEquals(0, label.startJob(8000, 4000));
        // The PDF417 box starts 4 mm in and measures 72 × 32 mm on an 80 × 40 mm page.
        assertEquals(0, label.draw2DPdf417("A-01 灭火器", 400, 400, 7200, 3200));
        assertEquals(0, label.endJob());

        Bitmap page = label.getJobPages().get(0);
        // The ARGB pixels feed ZXing's luminance source; HybridBinarizer thresholds them, and
        // PDF417Reader throws if it finds no symbol.
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        Result read = new PDF417Reader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(page.getWidth(), page.getHeight(), pixels))));
        assertEquals(BarcodeFormat.PDF_417, read.getBarcodeFormat());
        // The text reads back intact, non-ASCII characters included.
        assertEquals("A-01 灭火器", read.getText());
    }

    @Test
    public void refusesBadItemsAndEmptyJobs() {
        AtBitmap label = new AtBitmap(null);
        // A third argument of 45 is refused with 1, and the job then starts without it.
        assertEquals(1, label.startJob(4000, 3000, 45));
        assertEquals(0, label.startJob(4000, 3000));
        // A last argument of 5 is refused, where 1 was accepted in the first test.
        assertEquals(1, label.drawText("A-01", 200, 200, 3600, 600, 400, 5));
        assertEquals(1, label.draw1DBarcode("", BarcodeType1D.CODE_128, 200, 1000, 3600, 1500, 300));
        // The caption would not leave room for the bars.
        assertEquals(1, label.draw1DBarcode("12345678", BarcodeType1D.CODE_128, 200, 1000, 3600, 300, 300));
        // Zero width and height are refused.
        assertEquals(1, label.draw2DQRCode("A-01", 200, 200, 0, 0));
        assertEquals(0, label.abortJob());
        // After abortJob, endJob returns 5 instead of 0 and the job leaves no pages.
        assertEquals(5, label.endJob());
        assertNull(label.getJobPages());
    }
}
