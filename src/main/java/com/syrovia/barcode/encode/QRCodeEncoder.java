/*
 * Encodes text as a QR code with a chosen error-correction level and a quiet zone measured in
 * modules, then scales the module matrix by a whole-number factor into a BitMatrix. The quiet zone
 * is added on every side, so a 21-module symbol with quietZone 4 needs 29 by 29 modules. When the
 * requested size cannot hold that, the result carries the needed size but no matrix.
 */
package com.syrovia.barcode.encode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

public class QRCodeEncoder extends BaseEncoder
{
    public final ErrorCorrectionLevel ecLevel;
    public final int quietZone;

    public QRCodeEncoder() {
        // Lowest error correction and no quiet zone.
        this(ErrorCorrectionLevel.L, 0);
    }

    public QRCodeEncoder(ErrorCorrectionLevel ecLevel, int quietZone) {
        this.ecLevel = ecLevel;
        this.quietZone = quietZone;
    }

    @Override
    public EncodeResult encode(String content) {
        return encode(content, 0, 0);
    }

    @Override
    public EncodeResult encode(String content, int width, int height) {
        content = getSafeContent(content);

        try {
            QRCode qrcode = Encoder.encode(content, ecLevel, getDefaultHints());
            if (qrcode == null) return null;

            ByteMatrix input = qrcode.getMatrix();
            int inputWidth = input.getWidth();
            int inputHeight = input.getHeight();
            int inputWidthWithBorder = quietZone * 2 + inputWidth;
            int inputHeightWithBorder = quietZone * 2 + inputHeight;

            if ((width > 0 && inputWidthWithBorder > width) || (height > 0 && inputHeightWithBorder > height)) {
                return new EncodeResult(BarcodeFormat.QR_CODE, width, height, inputWidthWithBorder, inputHeightWithBorder, null);
            }

            // Unset sides are ignored and the factor is at least 1. With both sides set the
            // smaller fit wins: 29 modules in 200 by 150 gives min(6, 5) = 5, a 145 by 145 matrix.
            int displayRatio = (width <= 0) ? Math.max(1, (int) (height / inputHeightWithBorder)) : ((height <= 0) ? Math.max(1, (int) (width / inputWidthWithBorder)) : Math.min((int) (width / inputWidthWithBorder), (int) (height / inputHeightWithBorder)));
            int outputWidth = inputWidthWithBorder * displayRatio;
            int outputHeight = inputHeightWithBorder * displayRatio;

            int paddingLeft = quietZone * displayRatio;
            int paddingRight = quietZone * displayRatio;

            BitMatrix output = new BitMatrix(outputWidth, outputHeight);
            // The top offset uses paddingRight, which equals paddingLeft, so the border is the
            // same on all four sides; each dark module fills a square of displayRatio pixels.
            for (int inputY = 0, outputY = paddingRight; inputY < inputHeight; inputY++, outputY += displayRatio) {
                for (int inputX = 0, outputX = paddingLeft; inputX < inputWidth; inputX++, outputX += displayRatio) {
                    if (input.get(inputX, inputY) == 1) {
                        output.setRegion(outputX, outputY, displayRatio, displayRatio);
                    }
                }
            }

            return new EncodeResult(BarcodeFormat.QR_CODE, width, height, inputWidthWithBorder, inputHeightWithBorder, output);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
