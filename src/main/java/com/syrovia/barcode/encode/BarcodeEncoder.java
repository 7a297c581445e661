/*
 * Encodes text as a one-dimensional barcode and widens it into a single-row bit matrix. encode
 * tries the writer for the requested format, then falls back to ITF and then Code 128, recording
 * the writer that succeeded in actualFormat. getActualFormat reads that field, so it reflects the
 * latest encode call. The static bitmap helpers of the base class can turn the row into an image
 * by repeating it down to a chosen height.
 */
package com.syrovia.barcode.encode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.ITFWriter;

public class BarcodeEncoder extends BaseEncoder
{
    /**
     * A null format, or any format other than the four handled below, sends every call straight to
     * the fallbacks.
     */
    public final BarcodeFormat requestFormat;
    protected BarcodeFormat actualFormat;

    public BarcodeEncoder() {
        this(null);
    }

    public BarcodeEncoder(BarcodeFormat format) {
        this.requestFormat = format;
    }

    @Override
    public EncodeResult encode(String content) {
        return encode(content, 0, 0);
    }

    @Override
    public EncodeResult encode(String content, int width, int height) {
        content = getSafeContent(content);
        // Reset on each call so that a fallback chosen by an earlier call does not carry into this
        // result.
        actualFormat = requestFormat;
        boolean[] code = null;
        // When the requested format throws, the ITF fallback is skipped
        boolean requestFailed = false;

        try {
            if (actualFormat != null) {
                if (actualFormat == BarcodeFormat.CODE_128) {
                    code = new Code128Writer().encode(content);
                } else if (actualFormat == BarcodeFormat.ITF) {
                    code = new ITFWriter().encode(content);
                } else if (actualFormat == BarcodeFormat.CODABAR) {
                    code = new CodaBarWriter().encode(content);
                } else if (actualFormat == BarcodeFormat.CODE_39) {
                    code = new Code39Writer().encode(content);
                } else {
                    code = null;
                }
            }
        } catch (Throwable e) {
            requestFailed = true;
        }
        // Reached when the requested writer produced nothing without throwing, including a null or
        // unhandled format; a refusal from ITF is swallowed so that Code 128 is tried next.
        if ((code == null) && !requestFailed) {
            try {
                code = new ITFWriter().encode(content);
                if (code != null) {
                    actualFormat = BarcodeFormat.ITF;
                }
            } catch (Throwable e) {
            }
        }
        if ((code == null)) {
            try {
                code = new Code128Writer().encode(content);
                if (code != null) {
                    actualFormat = BarcodeFormat.CODE_128;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (code == null) {
            return null;
        }
        try {
            int outputWidth = code.length;
            // Integer division gives whole pixels per module: 67 modules in a width of 300 give a
            // ratio of 4 and a 268-wide row. With no width each module is one pixel, and a width
            // below the module count gives 0 and a result without a matrix.
            int displayRatio = (width > 0) ? (int) (width / outputWidth) : 1;
            if (displayRatio <= 0) return new EncodeResult(actualFormat, width, height, outputWidth, 1, null);
            BitMatrix bits = new BitMatrix(outputWidth * displayRatio, 1);
            for (int input = 0, output = 0; input < outputWidth; input++, output += displayRatio) {
                if (code[input]) {
                    bits.setRegion(output, 0, displayRatio, 1);
                }
            }
            return new EncodeResult(actualFormat, width, height, outputWidth, 1, bits);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	/**
	 * @return the actualFormat
	 */
	public BarcodeFormat getActualFormat() {
		return actualFormat;
	}
}
