/*
 * Turns an Android bitmap into a buffer of printer data packages for one page. print(Bitmap,
 * Bundle) runs start(), which reads margins and print settings from the Bundle and opens the page
 * with a placeholder page-parameter package; then print(Bitmap), which thresholds each pixel row
 * into a 1-bit line; then end(), which flushes, fills in the placeholder and closes the page. Rows
 * pass through a small state machine (mLineAction, mLineCount, mLineData): consecutive blank rows
 * become one feed count and identical consecutive rows become one print with a repeat count.
 * pushLine and pushPrint write the packages; when super bitmap is enabled, pushPrint picks the
 * smallest of a raw row, a run-length row (RLEX) or a run-length difference from the previously
 * printed row (RLED). The three calls must run in that order on the same instance, because all of
 * them share mBuffer and the line state.
 */
package com.syrovia.printer;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzByte;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzLog;
import com.syrovia.data.Command;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageBuffer;

public class BitmapPackage {
    /**
     * Gray level at or below which a pixel is printed; used whenever IMAGE_THRESHOLD is missing or
     * outside 1 to 254.
     */
    public static final int DEFAULT_THRESHOLD = 192;

    /**
     * 日志对象。
     */
    public static final DzLog Log = DzLog.getLog("Bluetooth.BitmapPackage");

    /**
     * {@link DataPackage#isNewPackageStart()} 的结果。
     */
    public final boolean isNewPackageStart = DataPackage.isNewPackageStart();
    /**
     * 是否支持超级压缩功能
     */
    public boolean supportSuperBitmap;
    /**
     * Global switch read from configuration, defaulting to true; the constructor enables super
     * bitmap only when this, isNewPackageStart and the printer's hardware flag are all true.
     */
    public static boolean SupportSuperBitmap = DzConfig.getBool(R.string.DzPrinter_support_super_bitmap, true);

    /**
     * Bytes per printed line; set from the printer width, then narrowed by print(Bitmap) when the
     * bitmap is narrower than the head.
     */
    protected int mByteWidth = 48;

    protected DzBitmap.Direction mDirection = DzBitmap.Direction.Normal;
    protected int mThreshold = DEFAULT_THRESHOLD;

    /**
     * Dot statistics kept by pushPrintDots: the most dots in one line, the highest windowed
     * average, the smallest non-zero line, and the page total.
     */
    protected int mMaxSfDots = 0;
    protected int mMaxLEDots = 0;
    protected int mMinSfDots = 0;
    protected int mTotalDots = 0;

    protected int mLeftMargin = 0;
    protected int mRightMargin = 0;
    protected int mTopMargin = 0;
    protected int mBottomMargin = 0;
    /**
     * Rows emitted by each path (blank feeds, raw prints, RLEX, RLED), rows sent as repeats, and
     * bytes the two RLE forms saved against a raw row; used for the logs in end().
     */
    protected int mSumLines = 0;
    protected int mSumPrints = 0;
    protected int mSumRLE_Xs = 0;
    protected int mSumRLE_Ds = 0;
    protected int mSumRepeats = 0;
    protected int mRLEXSaved = 0;
    protected int mRLEDSaved = 0;

    /**
     * Run lengths selected by a 4-bit index; appendRLEData greedily takes the largest entry that
     * fits, so a run of 50 becomes 48 (index 14) plus 2 (index 1). Because the smallest entry is
     * 1, every positive run is fully consumed.
     */
    protected static final byte[] s_SuperBitmapRLELength = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 24, 36, 48, 120};

    /**
     * None means no page is open, Line means mLineCount blank rows are pending, and Print means
     * mLineData is pending to be printed mLineCount times.
     */
    protected enum LineAction {
        None, Line, Print
    }

    ;

    protected PackageBuffer.PackageBufferList mBuffer;
    /**
     * Offset of the placeholder page-parameter package inside the head buffer, so end() can
     * overwrite it in place.
     */
    protected int mPageParamOffset;
    protected LineAction mLineAction;
    protected int mLineCount;
    /**
     * Last line actually emitted by pushPrint, used as the reference for RLED; pushLine clears it
     * so a blank feed breaks the difference chain.
     */
    protected byte[] mPrevData;
    protected byte[] mLineData;
    protected int mPrevBytes;
    protected int mLineBytes;
    /**
     * Ring buffer of per-line dot counts covering about 3 mm of paper, with its running sum and
     * next write slot.
     */
    protected int[] mLELineDots;
    protected int mLELineDotsCount;
    protected int mLELineDotsIndex;

    protected final int mSoftwareFlags;
    protected final int mPrinterDPI;
    protected final int mPrinterWidth;

    public BitmapPackage(IDzPrinter2.PrinterParam printerParam) {
        // The super bitmap capability comes from a single bit of the printer's hardware flags.
        this(printerParam.printerDPI, printerParam.printerWidth, (printerParam.hardwareFlags & Command.PCPDHF_SUPER_BITMAP) != 0, printerParam.softwareFlags);
    }

    public BitmapPackage(int mPrinterDPI, int mPrinterWidth) {
        this(mPrinterDPI, mPrinterWidth, false, 0);
    }

    public BitmapPackage(int mPrinterDPI, int mPrinterWidth, boolean supportSuperBitmap, int mSoftwareFlags) {
        this.mSoftwareFlags = mSoftwareFlags;
        this.mPrinterDPI = mPrinterDPI;
        this.mPrinterWidth = mPrinterWidth;
        // Rounds up to whole bytes: 384 dots gives 48 bytes and 390 dots gives 49.
        mByteWidth = (mPrinterWidth + Byte.SIZE - 1) / Byte.SIZE;

        this.supportSuperBitmap = SupportSuperBitmap && isNewPackageStart && supportSuperBitmap;
        mLineAction = LineAction.None;
    }

    /**
     * 将一张图片生成打印数据包列表。
     *
     * @param bitmap    要打印的图片对象。
     * @param extraData 打印参数，可以为空（null）。
     * @return 如果图片生成打印数据包列表成功返回true，否则返回false。
     */
    public boolean print(Bitmap bitmap, Bundle extraData) {
        // Only a successful bitmap conversion reaches end(); on failure the buffer has no page end
        // and the method returns false.
        start(extraData);
        if (!print(bitmap)) {
            return false;
        }
        return end();
    }

    protected void start(Bundle extraData) {
        if (extraData == null) {
            extraData = new Bundle();
        }

        Log.i("Start BitmapPackage");
        if (Log.dEnabled()) {
            Log.d(extraData.toString());
            Log.d("PrinterDPI   : " + mPrinterDPI);
            Log.d("PrinterWidth : " + mPrinterWidth);
        }

        // 打印由多个行构成的图片
        mBuffer = new PackageBuffer.PackageBufferList();
        // Recomputed here because an earlier print(Bitmap) may have narrowed it to a smaller
        // bitmap.
        mByteWidth = (mPrinterWidth + Byte.SIZE - 1) / Byte.SIZE;

        int nMargin;
        // A value in 0.01 mm takes priority and is converted as mm × dpi / 25.4. For example, 300
        // (3 mm) at 203 dpi gives 23.98, which rounds to 24 dots. A value in pixels is used as it
        // is, and a missing value (-1) becomes 0.
        nMargin = extraData.getInt("RIGHT_MARGIN_01MM", -1);
        if (nMargin < 0)
            nMargin = extraData.getInt("RIGHT_MARGIN_PX", -1);
        else
            nMargin = Math.round(nMargin / 100.0f * (mPrinterDPI / 25.4f));
        mRightMargin = Math.max(0, nMargin);

        nMargin = extraData.getInt("TOP_MARGIN_01MM", -1);
        if (nMargin < 0)
            nMargin = extraData.getInt("TOP_MARGIN_PX", -1);
        else
            nMargin = Math.round(nMargin / 100.0f * (mPrinterDPI / 25.4f));
        mTopMargin = Math.max(0, nMargin);

        nMargin = extraData.getInt("BOTTOM_MARGIN_01MM", -1);
        if (nMargin < 0)
            nMargin = extraData.getInt("BOTTOM_MARGIN_PX", -1);
        else
            nMargin = Math.round(nMargin / 100.0f * (mPrinterDPI / 25.4f));
        mBottomMargin = Math.max(0, nMargin);

        mLineAction = LineAction.Line;
        // The top margin starts as pending blank rows, so it merges with any blank rows at the top
        // of the image into one feed.
        mLineCount = mTopMargin + 0;
        mPrevData = null;
        mLineData = null;
        mPrevBytes = 0;
        mLineBytes = 0;

        // Window length is 3 mm in dots, rounded: at 203 dpi, 609 / 25.4 = 23.98 gives 24 slots.
        mLELineDots = new int[(int) (mPrinterDPI * 3 / 25.4 + 0.5)];
        mLELineDotsCount = 0;
        mLELineDotsIndex = 0;
        mMaxSfDots = 0;
        mMaxLEDots = 0;
        mMinSfDots = 0;
        mTotalDots = 0;

        mSumLines = 0;
        mSumPrints = 0;
        mSumRLE_Xs = 0;
        mSumRLE_Ds = 0;
        mSumRepeats = 0;
        mRLEXSaved = 0;
        mRLEDSaved = 0;

        pushPackage(Command.CMD_PAGE_START);
        /**** BEGIN **** 打印页生成数据包 ****/
        // 页参数占位，在 end() 中以统计的点数回填
        mPageParamOffset = mBuffer.head().getBufLen();
        byte[] data = new byte[4];
        DataPackage.pushEBV(data, 0, (short) 0x4000);
        DataPackage.pushEBV(data, 2, (short) 0x4000);
        pushPackage(new DataPackage(Command.CMD_PAGE_PARAM, data));
        /**** END **** 打印页生成数据包 ****/

        /**** BEGIN **** 打印浓度、打印速度、间隙类型、间隙长度 ****/
        int nPrintEffect;
        nPrintEffect = extraData.getInt("PRINT_DENSITY", -1);
        // Each setting is sent only if present and in 0 to 254; the default of -1 skips it.
        if (nPrintEffect >= 0 && nPrintEffect < 255)
            pushPackage(Command.CMD_DARKNESS, (byte) nPrintEffect);

        nPrintEffect = extraData.getInt("PRINT_SPEED", -1);
        if (nPrintEffect >= 0 && nPrintEffect < 255)
            pushPackage(Command.CMD_SPEED, (byte) nPrintEffect);

        nPrintEffect = extraData.getInt("GAP_TYPE", -1);
        if (nPrintEffect >= 0 && nPrintEffect < 255)
            pushPackage(Command.CMD_GAPTYPE, (byte) nPrintEffect);

        // Gap length is sent in 0.01 mm. A pixel value is converted as px × 2540 / dpi, so 24 px
        // at 203 dpi gives 60960 / 203 = 300, which is 3 mm.
        nPrintEffect = extraData.getInt("GAP_LENGTH_01MM", -1);
        if (nPrintEffect < 0) {
            nPrintEffect = extraData.getInt("GAP_LENGTH_PX", -1);
            if (nPrintEffect >= 0) {
                nPrintEffect = nPrintEffect * 2540 / mPrinterDPI;
            }
        }
        if (nPrintEffect >= 0) {
            // Values too large for the plain EBV form are clamped to 22 bits (0x3FFFFF) and
            // written as three bytes: the top two bits of the first byte are set to 11, followed
            // by 6 high bits and then 16 low bits.
            if (nPrintEffect > DataPackage.MAX_EBV_VALUE) {
                nPrintEffect = Math.min(nPrintEffect, (0x3F << 16) | 0xFFFF);
                byte[] params = new byte[3];
                params[0] = (byte) ((0x03 << 6) | (nPrintEffect >>> 16));
                params[1] = (byte) (nPrintEffect >>> 8);
                params[2] = (byte) (nPrintEffect);
                pushPackage(new DataPackage(Command.CMD_GAPLEN, params));
            } else {
                pushPackage(Command.CMD_GAPLEN, (short) nPrintEffect, true);
            }
        }

        nPrintEffect = extraData.getInt("MOTOR_MODE", -1);
        if (nPrintEffect >= 0 && nPrintEffect < 255)
            pushPackage(Command.CMD_MOTORMODE, (byte) nPrintEffect);
        /**** END **** 打印浓度、打印速度、间隙类型、间隙长度 ****/

        int nDirection = extraData.getInt("PRINT_DIRECTION", -1);
        if (nDirection >= 0) {
            mDirection = DzBitmap.Direction.valueOf(nDirection);
        } else {
            mDirection = DzBitmap.Direction.Normal;
        }
        Log.d("Direction    : " + mDirection.toString());

        // 图像处理阈值，默认 192，有效范围 1~254；灰度不大于阈值的像素会被打印
        int nThreshold = extraData.getInt("IMAGE_THRESHOLD", -1);
        // Only 1 to 254 is accepted; 0, 255, a missing key or any other value falls back to 192.
        if (nThreshold > 0 && nThreshold < 255)
            mThreshold = nThreshold;
        else
            mThreshold = DEFAULT_THRESHOLD;
        Log.d("Threshold    : " + mThreshold);
    }

    protected boolean print(Bitmap bitmap) {
        /**** BEGIN **** 位图数据包 ****/
        if (bitmap == null)
            return false;

        // 预处理位图（打印方向、像素格式）
        Bitmap bmp = DzBitmap.adjustBitmap(bitmap, mDirection, Bitmap.Config.ARGB_8888);
        if (bmp == null) {
            return false;
        }

        // 页宽不能超过打印头宽度
        int pageWidth = (bmp.getWidth() + mLeftMargin + mRightMargin + 7) / 8;
        if (pageWidth > (mPrinterWidth + 7) / 8)
            pageWidth = (mPrinterWidth + 7) / 8;

        // For a narrower bitmap, bmpPixels stays at its real width, so the unused low bits of the
        // last byte remain zero.
        int bmpWidth = (bmp.getWidth() + 7) / 8;
        final int bmpHeight = bmp.getHeight();
        int bmpPixels;
        // Wider bitmaps are cropped to the head; a narrower one shrinks mByteWidth, and that
        // narrower width stays until the next start().
        if (bmpWidth > mByteWidth) {
            bmpPixels = mByteWidth * Byte.SIZE;
        } else {
            mByteWidth = bmpWidth;
            bmpPixels = bmp.getWidth();
        }

        // start to print bitmap
        pushPackage(Command.CMD_PAGE_WIDTH, (short) pageWidth, true);
        // Page height counts the top and bottom margin rows as well as the image rows.
        pushPackage(Command.CMD_PAGE_HEIGHT, (short) (mTopMargin + bmpHeight + mBottomMargin), true);

        int[] pixels = new int[bmpPixels * bmpHeight];
        // The stride equals bmpPixels, so only the left bmpPixels columns are read and a wider
        // bitmap is cropped on the right. The converted copy is recycled only when adjustBitmap
        // returned a new object, never the caller's bitmap.
        bmp.getPixels(pixels, 0, bmpPixels, 0, 0, bmpPixels, bmpHeight);
        if (bmp != bitmap)
            bmp.recycle();

        // i keeps running across rows because the pixel array is packed with no padding.
        for (int y = 0, i = 0; y < bmpHeight; y++) {
            // A fresh array is needed for each row because print(byte[]) keeps the reference in
            // mLineData as the pending line; reusing one buffer would overwrite it before it is
            // emitted.
            byte[] line = new byte[mByteWidth];
            for (int x = 0; x < bmpPixels; x++, i++) {
                // Pixels are packed MSB first: x = 0 sets 0x80 of byte 0, and x = 9 sets 0x40 of
                // byte 1.
                if (DzBitmap.toGray(pixels[i]) <= mThreshold)
                    line[x / Byte.SIZE] |= (0x80 >>> (x % Byte.SIZE));
            }

            print(line);
        }

        /**** END **** 位图数据包 ****/
        return true;
    }

    protected boolean line() {
        return line(1);
    }

    /**
     * In Line state the rows are added to the pending blank count. In Print state the pending line
     * is flushed and counting of blanks starts again. In None state the call fails because no page
     * is open.
     */
    protected boolean line(int nLineCount) {
        switch (mLineAction) {
            case Line:
                mLineCount += nLineCount;
                return true;
            case Print:
                pushPrint();
                mLineData = null;
                mLineBytes = 0;

                mLineAction = LineAction.Line;
                mLineCount = nLineCount;
                return true;
        }
        return false;
    }

    protected boolean print(byte[] cbPrint) {
        return print(cbPrint, 1);
    }

    /**
     * Trailing zero bytes are trimmed first. If the last non-zero byte of a 48-byte row is at
     * index 9, cbEnd becomes 10, and an all-zero row becomes a blank line. Because bytes past
     * cbEnd are zero, comparing only the trimmed prefix and its length is enough to detect an
     * identical row, which then just raises mLineCount.
     */
    protected boolean print(byte[] cbPrint, int nLineCount) {
        if (mLineAction == LineAction.None)
            return false;

        int cbEnd = Math.min(cbPrint.length, mByteWidth) - 1;
        while (cbEnd >= 0 && cbPrint[cbEnd] == 0) --cbEnd;
        if (cbEnd < 0)
            return line(nLineCount);
        ++cbEnd;

        switch (mLineAction) {
            case Line:
                // mLineCount can be 0 here (no top margin and no earlier blanks); pushLine ignores
                // that case.
                pushLine(mLineCount);
                break;
            case Print:
                if (mLineBytes == cbEnd && DzArrays.equals(mLineData, cbPrint, 0, cbEnd)) {
                    mLineCount += nLineCount;
                    return true;
                }

                pushPrint();
                break;
            default:
                return false;
        }
        mLineData = cbPrint;
        mLineBytes = cbEnd;

        mLineAction = LineAction.Print;
        mLineCount = nLineCount;
        return true;
    }

    /**
     * Flushes pending state. Trailing blank rows and the bottom margin are merged into one feed.
     * The state is then set to None, so later print calls return false until the next start().
     */
    protected boolean end() {
        /**** BEGIN **** 打印数据包 ****/
        switch (mLineAction) {
            case Line:
                pushLine(mLineCount + mBottomMargin);
                break;
            case Print:
                pushPrint();
                pushLine(mBottomMargin);
                break;
            default:
                return false;
        }
        mLineAction = LineAction.None;

        // 用统计得到的 MaxSfDots 和 MaxLEDots 回填页参数数据包
        byte[] data = new byte[4];
        // The placeholder is replaced with the measured maximum line dots and the maximum 3 mm
        // average, each offset by 0x4000 just as the zero placeholder was.
        DataPackage.pushEBV(data, 0, (short) (mMaxSfDots + 0x4000));
        DataPackage.pushEBV(data, 2, (short) (mMaxLEDots + 0x4000));
        data = new DataPackage(Command.CMD_PAGE_PARAM, data).toBytes();
        DzArrays.copyTo(mBuffer.head().getBuffer(), mPageParamOffset, data);

        /**** END **** 打印数据包 ****/
        pushPackage(Command.CMD_PAGE_END);

        // Counts every image row emitted, including rows sent as repeats; rows are counted once in
        // whichever path carried them.
        int nSumLines = mSumLines + mSumPrints + mSumRLE_Xs + mSumRLE_Ds;
        if (Log.dEnabled()) {
            Log.d("Line  Bytes  : " + mByteWidth);
            Log.d("Image Lines  : " + nSumLines);
            Log.d("Buffer Count : " + mBuffer.packageCount());
            Log.d(" MaxSfDots   : " + mMaxSfDots);
            Log.d(" MaxLEDots   : " + mMaxLEDots);
            Log.d(" MinSfDots   : " + mMinSfDots);
            Log.d(" TotalDots   : " + mTotalDots);
            Log.d(" =============");
            Log.d(" SumLines    : " + mSumLines);
            Log.d(" SumPrints   : " + mSumPrints);

            if (isNewPackageStart) {
                Log.d(" SumRLEXs    : " + mSumRLE_Xs);
                Log.d(" SumRLEDs    : " + mSumRLE_Ds);
                Log.d(" SumRepeats  : " + mSumRepeats);
                Log.d(" =============");
                Log.d(" RLEXSaved   : " + mRLEXSaved);
                Log.d(" RLEDSaved   : " + mRLEDSaved);
            }
        }
        Log.i(" Total Bytes : " + mBuffer.totalLength());
        // Percent is buffer size against an uncompressed image. For example, 100 rows × 48 bytes
        // gives 4800 bytes, so a 1200-byte buffer logs 25.00%.
        nSumLines *= mByteWidth;
        Log.i(" Image Bytes : " + nSumLines);
        Log.i(String.format("    Percent  : %.2f%%", mBuffer.totalLength() * 100.0 / nSumLines));
        Log.i("End   BitmapPackage");

        return true;
    }

    /**
     * 获取本地打印缓冲数据。
     *
     * @return 返回本地打印缓冲数据。
     */
    public PackageBuffer.PackageBufferList getBufferList() {
        // Returns null before any start() or when nothing was pushed.
        if (mBuffer == null || mBuffer.isEmpty())
            return null;
        return mBuffer;
    }

    /**
     * 获取当前任务的简要描述。
     */
    @Override
    public String toString() {
        if (mBuffer == null || mBuffer.isEmpty())
            return "Empty Bitmap Package";

        return "Bitmap Buffer Count : " + mBuffer.packageCount() + ", Total Bytes : " + mBuffer.totalLength();
    }

    /**
     * Feeds blank rows and records them as zero-dot lines in the dot window. Feeds larger than
     * 0x3FFF rows are split into packages of type 34, each covering 0x4000 rows and storing
     * 0x3FFF. The remainder goes out as ESC J when it is at most 255 under the new package start;
     * otherwise it is one more type-34 package storing count minus one. For example, 20000 rows
     * gives one 16384-row package and then 3615.
     */
    protected void pushLine(int nLineCount) {
        if (nLineCount <= 0)
            return;

        pushPrintDots(0, nLineCount);
        mSumLines += nLineCount;
        while (nLineCount > 0x3FFF) {
            pushPackage((byte) 34, (short) 0x3FFF, true); // 每个数据包最多包含 0x4000 个空白行（数值为行数减一）
            nLineCount -= 0x4000;
        }

        if (nLineCount > 0) {
            if (isNewPackageStart && nLineCount <= 0xFF) {
                // 0x1B 0x4A n - ESC J：走纸 n 个点行
                byte[] bmp = new byte[3];
                bmp[0] = 0x1B;
                bmp[1] = 0x4A;
                bmp[2] = (byte) nLineCount;
                pushPackage(DataPackage.obtain(bmp));
            } else {
                pushPackage((byte) 34, (short) (nLineCount - 1), true);  // 数值为行数减一
            }
        }

        // With no previous line, the next calcRLED compares against nothing and encodes the row's
        // own bits, much like RLEX.
        mPrevData = null;
        mPrevBytes = 0;
    }

    /**
     * Emits the pending line for mLineCount rows. Leading zero bytes are skipped and sent as the
     * offset sx, so only bytes sx to mLineBytes are carried.
     */
    protected void pushPrint() {
        if (mLineCount <= 0)
            return;

        byte[] bmp = mLineData;
        int count = mLineCount;

        int sx = 0;
        while (sx < mLineBytes && bmp[sx] == 0) ++sx;

        // 统计非空白部分的打印点数
        int cbPrint = mLineBytes - sx;
        int sfDots = 0;
        for (int i = sx; i < mLineBytes; ++i)
            sfDots += DzByte.bitCount(bmp[i]);
        pushPrintDots(sfDots, count);

        // mSumPrints is still zero only before the page's first printed line, so the first
        // pushPrint of a page always uses CMD_PAGE_PRINT. After that, super bitmap pages use the
        // compressed path. The label holds the row count minus one and then sx, split into
        // 0x4000-row packages; for example, 5 rows stores 4.
        if (!supportSuperBitmap || mSumPrints <= 0) {
            mSumPrints += count;
            byte[] label = new byte[4];
            int labelPos = 0;
            labelPos = DataPackage.pushEBV(label, labelPos, (short) 0x3FFF);
            labelPos = DataPackage.pushEBV(label, labelPos, (short) sx);

            while (count > 0x3FFF) {
                pushPackage(new DataPackage(Command.CMD_PAGE_PRINT, label, 0, labelPos, bmp, sx, mLineBytes));
                count -= 0x4000;
            }

            if (count > 0) {
                labelPos = DataPackage.pushEBV(label, 0, (short) --count);
                labelPos = DataPackage.pushEBV(label, labelPos, (short) sx);
                pushPackage(new DataPackage(Command.CMD_PAGE_PRINT, label, 0, labelPos, bmp, sx, mLineBytes));
            }
        } else {
            // appendRLEData stops once the codes would exceed mByteWidth × 8 bits, so mByteWidth
            // bytes hold every code; the extra 4 bytes are slack for the byte a code may spill
            // into.
            byte[] rlexData = new byte[mByteWidth + 4];
            byte[] rledData = new byte[mByteWidth + 4];

            int rlexs = 0;
            // An encoding that the software flags do not allow stays at 0 codes, and its cost
            // stays at the sentinel.
            if ((mSoftwareFlags & Command.PCPDSF_RLEX_BITMAP) != 0)
                rlexs = calcRLEX(bmp, mLineBytes, rlexData);

            int rleds = 0;
            if ((mSoftwareFlags & Command.PCPDSF_RLED_BITMAP) != 0)
                rleds = calcRLED(mPrevData, mPrevBytes, bmp, mLineBytes, rledData);

            // Estimated bytes for each form. A raw row costs an offset field of 3 or 4 bytes plus
            // a length of 1 or 2 plus its payload. An RLE row costs ceil(codes × 5 / 8) plus 3 or
            // 4. For example, sx = 2 and 40 payload bytes cost 3 + 1 + 40 = 44, while 10 RLEX
            // codes cost 7 + 3 = 10.
            int bmpPrintBytes = ((sx < 0xC0) ? 3 : 4) + ((cbPrint < 0xC0) ? 1 : 2) + cbPrint;
            // The sentinel exceeds the largest possible raw cost (mByteWidth + 6), so an encoding
            // that was not computed or overflowed can never be chosen.
            int bmpRLEXBytes = mByteWidth + 100;
            if (rlexs > 0) {
                int lenBytes = (rlexs < 0xC0) ? 3 : 4;
                bmpRLEXBytes = (rlexs * 5 + Byte.SIZE - 1) / Byte.SIZE + lenBytes;
            }
            int bmpRLEDBytes = mByteWidth + 100;
            if (rleds > 0) {
                int lenBytes = (rleds < 0xC0) ? 3 : 4;
                bmpRLEDBytes = (rleds * 5 + Byte.SIZE - 1) / Byte.SIZE + lenBytes;
            }

            // An RLE form must be strictly smaller than raw. On a tie between the two RLE forms,
            // RLEX wins.
            if (bmpRLEXBytes < bmpPrintBytes && bmpRLEXBytes <= bmpRLEDBytes) {
                mSumRLE_Xs += count;
                mRLEXSaved += bmpPrintBytes - bmpRLEXBytes;
                pushRLE(Command.CMD_BITMAP_P_RLEX, rlexData, rlexs);
            } else if (bmpRLEDBytes < bmpPrintBytes) {
                mSumRLE_Ds += count;
                mRLEDSaved += bmpPrintBytes - bmpRLEDBytes;
                pushRLE(Command.CMD_BITMAP_P_RLED, rledData, rleds);
            } else {
                mSumPrints += count;
                // A raw row is written as the start byte, the command, the EBV offset, the EBV
                // length and the payload; 6 bytes of header room covers two EBV fields of up to
                // two bytes each.
                byte[] pkg = new byte[6 + cbPrint];
                pkg[0] = DataPackage.HOST_TO_DEVICE_DATA_START;
                pkg[1] = Command.CMD_BITMAP_PRINT;
                int nPkgBytes = DataPackage.pushEBV(pkg, 2, sx);
                nPkgBytes = DataPackage.pushEBV(pkg, nPkgBytes, cbPrint);
                DzArrays.copyTo(pkg, nPkgBytes, bmp, sx, mLineBytes);
                nPkgBytes += cbPrint;
                pushPackage(DataPackage.obtain(pkg, nPkgBytes));
            }

            // The first row has already been sent, so the remaining count - 1 rows go out as
            // repeat packages.
            pushRepeat(--count);
        }

        // Set in both paths so the next row's RLED compares against what the printer last printed.
        mPrevData = mLineData;
        mPrevBytes = mLineBytes;
    }

    /**
     * Packs the 5-bit codes into ceil(rleLen × 5 / 8) bytes, so 10 codes take 7 bytes. They follow
     * the start byte, the type and the EBV code count.
     */
    protected void pushRLE(byte type, byte[] rle, int rleLen) {
        if (rleLen <= 0)
            return;

        int nBytes = (rleLen * 5 + Byte.SIZE - 1) / Byte.SIZE;
        byte[] pkg = new byte[4 + nBytes + 4];
        pkg[0] = DataPackage.HOST_TO_DEVICE_DATA_START;
        pkg[1] = type;
        int nPkgBytes = DataPackage.pushEBV(pkg, 2, rleLen);
        DzArrays.copyTo(pkg, nPkgBytes, rle, 0, nBytes);
        nPkgBytes += nBytes;
        pushPackage(DataPackage.obtain(pkg, nPkgBytes));
    }

    // 将一段游程拆分为若干 5 位编码（1 位取值 + 4 位长度索引）依次写入缓冲
    protected boolean appendRLEData(byte[] rbuf, DzInteger count, boolean ones, int runLen) {
        if (runLen <= 0)
            return true;

        // Codes are packed MSB first with no gaps, so code k occupies bits 5k to 5k+4; index is
        // the byte where the next code begins.
        int index = count.value * 5 / Byte.SIZE;
        int rle = s_SuperBitmapRLELength.length - 1;
        while (runLen > 0) {
            if (runLen >= s_SuperBitmapRLELength[rle]) {
                runLen -= s_SuperBitmapRLELength[rle];

                // The low 4 bits select the run length, and bit 0x10 marks a run of ones (or of
                // differing bits for RLED).
                int key = rle;
                if (ones)
                    key |= 0x10;

                count.value++;
                // The code count may not exceed the line's bit count, otherwise the encoding would
                // be no shorter than raw. When the limit is hit the method returns false and the
                // caller reports 0 codes.
                if (count.value * 5 > mByteWidth * Byte.SIZE)
                    return false;

                // The branch depends on where the new code ends within a byte. For example, when
                // count.value becomes 1, the code goes into bits 7 to 3 of byte 0. When it becomes
                // 2, the code's top 3 bits fill bits 2 to 0 of byte 0 and its low 2 bits go into
                // the top of byte 1. The |= writes require a zeroed buffer, which pushPrint
                // supplies freshly for each row.
                switch (count.value % 8) {
                    case 0:
                        rbuf[index++] |= key;
                        break;
                    case 1:
                        rbuf[index] |= key << 3;
                        break;
                    case 2:
                        rbuf[index++] |= key >>> 2;
                        rbuf[index] |= key << 6;
                        break;
                    case 3:
                        rbuf[index] |= key << 1;
                        break;
                    case 4:
                        rbuf[index++] |= key >>> 4;
                        rbuf[index] |= key << 4;
                        break;
                    case 5:
                        rbuf[index++] |= key >>> 1;
                        rbuf[index] |= key << 7;
                        break;
                    case 6:
                        rbuf[index] |= key << 2;
                        break;
                    case 7:
                        rbuf[index++] |= key >>> 3;
                        rbuf[index] |= key << 5;
                        break;
                }
            } else {
                --rle;
            }
        }
        return true;
    }

    /**
     * Run-length encodes the line's bits MSB first as alternating runs, starting with zeros. A
     * leading zero-length run adds no code, and a final run of zeros is not encoded. Returns the
     * code count, or 0 for an empty line or overflow. For example, 0x0F gives a 4-zero code and a
     * 4-one code, so 2.
     */
    protected int calcRLEX(byte[] line, int lineBytes, byte[] rlexData) {
        if (lineBytes <= 0)
            return 0;

        DzInteger count = new DzInteger();
        boolean ones = false;
        int runLen = 0;
        for (int x = 0; x < lineBytes; ++x) {
            byte val = line[x];

            for (int m = 0x80; m != 0; m >>>= 1) {
                if ((val & m) != 0) {
                    // set this bit
                    if (ones) {
                        ++runLen;
                    } else {
                        if (!appendRLEData(rlexData, count, false, runLen))
                            return 0;

                        ones = true;
                        runLen = 1;
                    }
                } else {
                    // not set this bit
                    if (ones) {
                        if (!appendRLEData(rlexData, count, true, runLen))
                            return 0;

                        ones = false;
                        runLen = 1;
                    } else {
                        ++runLen;
                    }
                }
            }
        }

        if (ones) {
            if (!appendRLEData(rlexData, count, true, runLen))
                return 0;
        }

        return count.value;
    }

    /**
     * Encodes where the line differs from the previous one: runs of bits that are the same and
     * runs that differ, with trailing same bits not encoded. For example, previous 0xF0 and
     * current 0xF8 give 4 same and 1 differing, so 2 codes. Returns 0 on overflow.
     */
    protected int calcRLED(byte[] prevLine, int prevBytes, byte[] line, int lineBytes, byte[] rledData) {
        int x = 0;
        boolean ones = false;
        int runLen = 0;
        DzInteger count = new DzInteger();

        // handle common bytes first
        int bytes = Math.min(prevBytes, lineBytes);
        for (x = 0; x < bytes; ++x) {
            byte val = line[x];
            byte preVal = prevLine[x];

            for (int m = 0x80; m != 0; m >>>= 1) {
                if ((val & m) != (preVal & m)) {
                    // bit differs from previous line
                    if (ones) {
                        ++runLen;
                    } else {
                        if (!appendRLEData(rledData, count, false, runLen))
                            return 0;

                        ones = true;
                        runLen = 1;
                    }
                } else {
                    // bit same as previous line
                    if (ones) {
                        if (!appendRLEData(rledData, count, true, runLen))
                            return 0;

                        ones = false;
                        runLen = 1;
                    } else {
                        ++runLen;
                    }
                }
            }
        }

        // handle the difference part for two lines
        if (prevBytes != lineBytes) {
            // Past the shorter line, the longer line's bits are taken as they are, which is the
            // same as comparing them with zeros.
            bytes = prevBytes;
            byte[] xline = prevLine;
            if (prevBytes < lineBytes) {
                bytes = lineBytes;
                xline = line;
            }

            // x has saved the last position
            for (; x < bytes; ++x) {
                byte val = xline[x];
                for (int m = 0x80; m != 0; m >>>= 1) {
                    if ((val & m) != 0) {
                        // set this bit
                        if (ones) {
                            ++runLen;
                        } else {
                            if (!appendRLEData(rledData, count, false, runLen))
                                return 0;

                            ones = true;
                            runLen = 1;
                        }
                    } else {
                        // not set this bit
                        if (ones) {
                            if (!appendRLEData(rledData, count, true, runLen))
                                return 0;

                            ones = false;
                            runLen = 1;
                        } else {
                            ++runLen;
                        }
                    }
                }
            }
        }

        if (ones) {
            if (!appendRLEData(rledData, count, true, runLen))
                return 0;
        }

        return count.value;
    }

    /**
     * Rows carried as bitmap data in any form, excluding blank feeds.
     */
    protected int getPrintLines() {
        return mSumPrints + mSumRLE_Xs + mSumRLE_Ds;
    }

    /**
     * Asks the printer to repeat its last line count more times, split the same way as the other
     * counts: 0x4000 rows per package storing 0x3FFF, and a remainder stored minus one, so 3
     * repeats stores 2.
     */
    protected void pushRepeat(int count) {
        if (count <= 0)
            return;

        mSumRepeats += count;
        byte[] pkg = new byte[4];
        pkg[0] = DataPackage.HOST_TO_DEVICE_DATA_START;
        pkg[1] = Command.CMD_BITMAP_REPEAT;
        while (count > 0x3FFF) {
            DataPackage.pushEBV(pkg, 2, (short) 0x3FFF);
            pushPackage(DataPackage.obtain(pkg));
            count -= 0x4000;
        }

        if (count > 0) {
            int nPkgBytes = DataPackage.pushEBV(pkg, 2, (short) --count);
            pushPackage(DataPackage.obtain(pkg, nPkgBytes));
        }
    }

    /**
     * Records line dot statistics. The minimum is only updated for non-zero lines that did not
     * raise the maximum.
     */
    protected void pushPrintDots(int sfDots, int count) {
        if (mMaxSfDots < sfDots) {
            mMaxSfDots = sfDots;
        } else if (sfDots > 0 && (mMinSfDots == 0 || mMinSfDots > sfDots)) {
            mMinSfDots = sfDots;
        }

        // 统计打印点数；mLELineDots 是约 3mm 行高的滑动窗口
        mTotalDots += sfDots * count;
        // When the run covers the whole window, every slot holds this line's count, so the window
        // is filled directly instead of sliding.
        if (count >= mLELineDots.length) {
            for (int i = 0; i < mLELineDots.length; ++i)
                mLELineDots[i] = sfDots;
            mLELineDotsCount = mLELineDots.length * sfDots;

            if (mMaxLEDots < sfDots)
                mMaxLEDots = sfDots;
            return;
        }

        // Adds the new lines and then subtracts each slot as it is overwritten, keeping the sum
        // equal to the window's contents.
        mLELineDotsCount += sfDots * count;
        for (int i = 0; i < count; ++i) {
            mLELineDotsCount -= mLELineDots[mLELineDotsIndex];
            mLELineDots[mLELineDotsIndex] = sfDots;
            mLELineDotsIndex++;
            if (mLELineDotsIndex >= mLELineDots.length)
                mLELineDotsIndex = 0;
        }

        int nLeDots = mLELineDotsCount / mLELineDots.length;
        if (mMaxLEDots < nLeDots)
            mMaxLEDots = nLeDots;
    }

    /**
     * Every package goes to mBuffer, which exists only after start().
     */
    protected void pushPackage(DataPackage pkg) {
        mBuffer.push(pkg);
    }

    protected void pushPackage(byte type) {
        pushPackage(new DataPackage(type));
    }

    protected void pushPackage(byte type, byte data) {
        pushPackage(new DataPackage(type, data));
    }

    protected void pushPackage(byte type, byte data1, byte data2) {
        pushPackage(new DataPackage(type, data1, data2));
    }

    protected void pushPackage(byte type, short data, boolean l2b) {
        pushPackage(new DataPackage(type, data, l2b));
    }
}
