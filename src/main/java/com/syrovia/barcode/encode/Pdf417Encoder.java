/*
 * Wraps ZXing's PDF417Writer. The content passes through getSafeContent and is encoded with the
 * base class's default hints. The result keeps both the requested size and the matrix's real size.
 */
package com.syrovia.barcode.encode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;

/**
 * Encodes PDF417 symbols with no quiet zone, as QRCodeEncoder does for QR codes.
 */
public class Pdf417Encoder extends BaseEncoder
{
    @Override
    public EncodeResult encode(String content) {
        // A width and height of 0 ask for no particular size.
        return encode(content, 0, 0);
    }

    @Override
    public EncodeResult encode(String content, int width, int height) {
        try {
            BitMatrix output = new PDF417Writer().encode(getSafeContent(content), BarcodeFormat.PDF_417, width, height, getDefaultHints());
            return new EncodeResult(BarcodeFormat.PDF_417, width, height, output.getWidth(), output.getHeight(), output);
        } catch (WriterException e) {
            e.printStackTrace();
            // On a writer failure the stack trace is printed and null is returned, so callers must
            // check for null.
            return null;
        }
    }
}
