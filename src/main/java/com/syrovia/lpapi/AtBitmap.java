/*
 * Renders label pages as Android bitmaps for a label printer. A job holds a list of ARGB pages,
 * and each draw call paints text, barcodes, shapes or images onto the current page through one
 * shared Canvas and Paint. Callers give sizes either in pixels or in 0.01 mm, and they are
 * converted to pixels using the DPI taken from the printer. A job starts through startJob or,
 * implicitly, on the first draw; in the implicit case endPage also ends the job. Text and images
 * are rendered into a temporary bitmap, rotated by the item orientation and placed by the
 * alignment settings, and endJob rotates whole pages by the job orientation before getJobPages
 * hands them out.
 */
package com.syrovia.lpapi;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.syrovia.barcode.encode.BarcodeEncoder;
import com.syrovia.barcode.encode.EncodeResult;
import com.syrovia.barcode.encode.Pdf417Encoder;
import com.syrovia.barcode.encode.QRCodeEncoder;
import com.syrovia.common.DzAssets;
import com.syrovia.common.DzLog;
import com.syrovia.printer.IDzPrinter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * AtBitmap类<br/>
 * 提供基于Bitmap的面向应用层的打印接口调用<br/>
 *
 */
public class AtBitmap implements IAtBitmap {
    public static final DzLog Log = DzLog.getLog("LPAPI");

    /**
     * Source of the device DPI when a job starts; may be null, in which case 203 DPI is used.
     */
    private final IDzPrinter mPrinter;

    /**
     * Pages of the current job in order; the last entry is the page the canvas is bound to. Null
     * when no job has been initialised or after the job data is cleared.
     */
    private LinkedList<Bitmap> bmpList = null;// 固定位图对象，用于附加文字、条码、图片等
    /**
     * Set once getJobPages hands the pages out, so clearJobData then only drops them from the list
     * instead of recycling bitmaps the caller now holds.
     */
    private boolean bmpListGot = false;// 是否已经取走bmpList中的数据
    /**
     * True only when the user called startJob; false marks an implicit job, which endPage closes
     * right away.
     */
    private boolean userCallStartJob = false;// 是否用户手动调用的startJob函数

    /**
     * True between startPage and endPage; startPageCheck reuses the last page only while this is
     * set.
     */
    private boolean pageHasStarted = false;// 是否打印页已经开始
    /**
     * Set by initJob and cleared by endJob and clearJobData; while it is set, getJobPages refuses
     * with 8.
     */
    private boolean jobHasStarted = false;// 是否打印任务已经开始

    /**
     * Shared canvas, rebound by startPage to each new page bitmap; shapes and barcodes are drawn
     * straight onto it, text and images through drawToCanvas.
     */
    private Canvas canvas = null;// 画布
    /**
     * Shared paint created by getPaint; fill style and text flags set for one item are undone
     * afterwards so later items start from a stroke style with plain text.
     */
    private Paint paint = null;// 画笔

    /**
     * Whole-page rotation applied by rotateBmpList at endJob; initJob stores it in degrees.
     */
    private int initOrientation = 0;// 打印初始化时，标签方向,范围[0,270],步进90
    /**
     * Replaced by the printer's deviceDPI in initJob.
     */
    private int bmpDPI = 203;// 位图文件的DPI

    /**
     * Selects how unitChange_OutDataIn and unitChange_IndataOut convert: 0 passes pixel values
     * through, 1 treats values as 0.01 mm.
     */
    private int scaleUnit = 1;// 尺寸单位 0 - 像素 1 - 0.01毫米

    /**
     * At 203 DPI this is 203 / 25.4, about 7.99, so 1000 units of 0.01 mm (10 mm) become about
     * 79.9 pixels.
     */
    private float pixelsPerMM = bmpDPI / 25.4f; // 标签像素/毫米 systemDPI / MMperInch(mmPerInch=25.4)
    /**
     * Label sizes are stored in pixels; startPage converts them back to user units when it
     * restarts a job implicitly.
     */
    private float labelHeight = 800.0f;// 标签高度，像素
    private float labelWidth = 800.0f;// 标签宽度，像素
    /**
     * Converted from the gap argument to pixels; only stored and handed back to initJob on an
     * implicit restart.
     */
    private float gapLen = 0; // 和下一张标签的距离，像素

    /**
     * Kept only to be passed again to initJob when startPage restarts a job.
     */
    private String jobName = null;// 打印任务名称

    /**
     * Filled into each new page by startPage; changing it affects only pages started afterwards.
     */
    private int backgroundColor = Color.WHITE;// 背景色

    /**
     * Item rotation in degrees (0, 90, 180 or 270), read by text, barcode and image drawing that
     * follows.
     */
    private int orientation = 0;// 当前项目方向
    /**
     * 0 left, 1 centre, 2 right, taken relative to the item's own rotated direction; see
     * getHorizontalAlignmentXaxis.
     */
    private int horizontalAlignment = 0;// 当前项目水平方向对齐方式
    private int verticalAlignment = 0;// 当前项目垂直方向对齐方式
    /**
     * Controls where the stroke of outlined rectangles and ellipses sits relative to the given box
     * and whether lines are shifted sideways; see the offset helpers and drawLineToCanvas.
     */
    private int penAlignment = 1;// 画笔对齐方式，0：左对齐，1：居中
    /**
     * Set by setItemHorizontalAlignment(3); when true, the text under a 1D barcode keeps the
     * current alignment instead of being centred.
     */
    private boolean sameAs1DBarcode = false;// 是否将水平方向对齐方式和垂直方向对齐方式设置与1维条码一致

    /**
     * 构造函数
     *
     * @param printer 打印机对象
     */
    public AtBitmap(IDzPrinter printer) {
        mPrinter = printer;
    }

    @Override
    public void setBackground(int color) {
        // Only affects pages created by later startPage calls, which fill each new bitmap with
        // this colour.
        backgroundColor = color;
    }

    @Override
    public int startJob(int labelWidth, int labelHeight, int gap, int orientation, int scaleUnit, String jobName) {
        // Only a successful start marks the job as user-owned, so endPage then leaves the job open
        // for more pages.
        int nResult = initJob(labelWidth, labelHeight, gap, orientation, scaleUnit, jobName);
        if (nResult == 0)
            userCallStartJob = true;

        return nResult;
    }

    @Override
    public int startJob(int labelWidth, int labelHeight) {
        // Defaults: no gap, orientation 0, sizes in 0.01 mm and no job name.
        return startJob(labelWidth, labelHeight, 0, 0, 1, null);
    }

    @Override
    public int startJob(int labelWidth, int labelHeight, int orientation) {
        return startJob(labelWidth, labelHeight, 0, orientation, 1, null);
    }

    @Override
    public int startJob(int labelWidth, int labelHeight, int orientation, int scaleUnit) {
        // Gap 0 and no name; unlike the two-argument form the unit is chosen by the caller.
        return startJob(labelWidth, labelHeight, 0, orientation, scaleUnit, null);
    }

    @Override
    public int abortJob() {
        // Discards all pages; those not yet handed out by getJobPages are recycled.
        clearJob();
        return 0;
    }

    @Override
    public int endJob() {
        // Ending a job with no page drawn drops the job state and reports 5.
        if (bmpList == null || bmpList.size() <= 0) {
            clearJob();
            return 5;// 任务中无打印页
        }

        // Rotation happens once here for the whole job, so items drawn earlier were placed in
        // unrotated page coordinates.
        rotateBmpList();

        // Clearing jobHasStarted is what lets getJobPages return the pages; the bitmaps and canvas
        // stay in place until the next job or abortJob.
        pageHasStarted = false;
        jobHasStarted = false;
        userCallStartJob = false;

        return 0;
    }

    @Override
    public int getJobPages(List<Bitmap> bitmaps) {
        // Returns 1 for a null list, 8 while the job has not been ended, and 5 when there are no
        // pages.
        if (bitmaps == null)
            return 1;

        if (jobHasStarted)
            return 8;// 正在打印

        if (bmpList == null || bmpList.size() <= 0)
            return 5;// 任务中无打印页

        bmpListGot = true;// 设置已经取走bmpList中的数据，防止清理任务时回收已交出的位图
        // Appends to whatever the list already holds; the list receives the same bitmap objects
        // that bmpList holds.
        for (Bitmap bmpList_everypaper : bmpList)
            bitmaps.add(bmpList_everypaper);

        return 0;
    }

    @Override
    public List<Bitmap> getJobPages() {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        int nResult = getJobPages(bitmaps);
        // Any error code collapses to null; the list overload tells which code it was.
        return nResult == 0 ? bitmaps : null;
    }

    @Override
    public int startPage() {
        // With no job, or one already ended, an implicit job starts with the last known settings,
        // the stored pixel sizes being converted back to user units; with 0.01 mm at 203 DPI a
        // stored 800-pixel width goes back as about 10010.
        if (canvas == null || paint == null || bmpList == null || !jobHasStarted) {
            // 打印任务还未开始，调用自动开始任务函数
            int nResult = initJob(unitChange_IndataOut(labelWidth), unitChange_IndataOut(labelHeight), unitChange_IndataOut(gapLen), initOrientation, scaleUnit, jobName);
            userCallStartJob = false;// 由函数自动开始任务
            if (nResult != 0)// 开启打印任务失败
                return nResult;
        }

        // A page is still open, so draw calls keep going onto it instead of creating another.
        if (bmpList.size() > 0 && pageHasStarted)// 有一张标签未结束
            return 0;// 不需要做任何事情

        // Each page is a fresh ARGB bitmap of the label size in pixels, truncated to whole pixels.
        Bitmap bmp = Bitmap.createBitmap((int) labelWidth, (int) labelHeight, Bitmap.Config.ARGB_8888);
        bmpList.add(bmp);
        canvas.setBitmap(bmp);// 画布与位图关联
        canvas.drawColor(backgroundColor);// 绘制背景

        pageHasStarted = true;

        return 0;
    }

    @Override
    public int endPage() {
        // For an implicit job each page closes the whole job, so drawing without startJob yields
        // single-page jobs ready for getJobPages.
        if (!userCallStartJob)// 用户没有手动调用startJob函数，由函数自动开始start的打印任务
            return endJob();

        // Only marks the page closed; the next draw call or startPage adds a new page.
        pageHasStarted = false;
        return 0;
    }

    @Override
    public int setItemOrientation(int orientation) {
        // Values 0 to 3 count quarter turns and fall through after being turned into degrees, e.g.
        // 3 becomes 270. Any other value returns 1 and keeps the previous orientation.
        switch (orientation) {
            case 0:
            case 1:
            case 2:
            case 3:
                // 0,1,2,3表示旋转90°的次数，转为对应角度
                orientation *= 90;
            case 90:
            case 180:
            case 270:
                this.orientation = orientation;
                break;
            default:
                return 1;
        }

        return 0;
    }

    @Override
    public int getItemOrientation() {
        return this.orientation;
    }

    @Override
    public int setItemHorizontalAlignment(int horizontalAlignment) {
        // Value 3 only sets sameAs1DBarcode and leaves the stored alignment unchanged.
        switch (horizontalAlignment) {
            case 0:// 参数为0，左对齐
            case 1:// 参数为1，水平方向居中
            case 2:// 参数为2，右对齐
                this.horizontalAlignment = horizontalAlignment;
                break;
            case 3:// 参数为3，水平方向对齐方式设置与1维条码一致
                sameAs1DBarcode = true;
                break;
            default:
                return 1;
        }

        return 0;
    }

    @Override
    public int getItemHorizontalAlignment() {
        return this.horizontalAlignment;
    }

    @Override
    public int setItemVerticalAlignment(int verticalAlignment) {
        switch (verticalAlignment) {
            case 0:// 参数为0，上对齐
            case 1:// 参数为1，垂直方向居中
            case 2:// 参数为2，下对齐
                this.verticalAlignment = verticalAlignment;
                break;
            default:
                return 1;
        }

        return 0;
    }

    @Override
    public int getItemVerticalAlignment() {
        return this.verticalAlignment;
    }

    @Override
    public int setItemPenAlignment(int penAlignment) {
        // 0 and 1 are the only accepted values; others return 1 and keep the setting.
        switch (penAlignment) {
            case 1:// 居中
            case 0:// 左对齐
                this.penAlignment = penAlignment;
                break;
            default:
                return 1;
        }

        return 0;
    }

    @Override
    public int getItemPenAlignment() {
        return this.penAlignment;
    }

    @Override
    public Point getStrPrintSize(String content, int fontSize, int fontStyle) {
        // Null means the text cannot be measured: null content, a non-positive size, or an unknown
        // style.
        if (content == null || fontSize <= 0)
            return null;

        // The font size is converted to pixels for the paint, and the measured sizes are converted
        // back to the caller's unit, rounded up.
        float fSize = unitChange_OutDataIn(fontSize);
        if (fSize <= 0)
            return null;

        // A fresh paint per call, so measuring never disturbs the shared paint.
        Paint tempPaint = getPaint();// 获取画笔基本样式
        tempPaint.setAntiAlias(true);// 启用抗锯齿
        tempPaint.setColor(Color.BLACK);// 黑色
        tempPaint.setStyle(Paint.Style.STROKE);// 默认空心

        int w = 0;
        // Only the single values 0, 1, 2, 3, 4 and 8 are accepted; other combinations return null.
        switch (fontStyle) {
            case 0:
                tempPaint.setStyle(Paint.Style.FILL);// 实体
                tempPaint.setTextSize(fSize);
                // Width is the sum of per-character advances from getLineTextWidth, so a newline
                // is measured like any other character.
                w = unitChange_IndataOut(getLineTextWidth(content, tempPaint));
                break;
            case 1:
                tempPaint.setFakeBoldText(true);
                tempPaint.setStyle(Paint.Style.FILL);// 实体
                tempPaint.setTextSize(fSize);
                w = unitChange_IndataOut(getLineTextWidth(content, tempPaint));
                tempPaint.setFakeBoldText(false);
                break;
            case 2:
                tempPaint.setTextSkewX(-0.6f);// 倾斜
                tempPaint.setStyle(Paint.Style.FILL);// 实体
                tempPaint.setTextSize(fSize);
                w = unitChange_IndataOut(getLineTextWidth(content, tempPaint));
                tempPaint.setTextSkewX(0f);
                break;
            case 3:
                tempPaint.setFakeBoldText(true);
                tempPaint.setTextSkewX(-0.6f);
                tempPaint.setStyle(Paint.Style.FILL);// 实体
                tempPaint.setTextSize(fSize);
                w = unitChange_IndataOut(getLineTextWidth(content, tempPaint));
                tempPaint.setFakeBoldText(false);
                tempPaint.setTextSkewX(0f);
                break;
            case 4:
                tempPaint.setUnderlineText(true);
                tempPaint.setStyle(Paint.Style.FILL);// 实体
                tempPaint.setTextSize(fSize);
                w = unitChange_IndataOut(getLineTextWidth(content, tempPaint));
                tempPaint.setUnderlineText(false);
                break;
            case 8:
                tempPaint.setStrikeThruText(true);
                tempPaint.setStyle(Paint.Style.FILL);// 实体
                tempPaint.setTextSize(fSize);
                w = unitChange_IndataOut(getLineTextWidth(content, tempPaint));
                tempPaint.setStrikeThruText(false);
                break;
            default:
                return null;
        }
        // Height runs from ascent to descent of the font at this size and does not depend on the
        // content, so "a" and "Ag" give the same height.
        Paint.FontMetrics fontMetrics = tempPaint.getFontMetrics();
        int h = unitChange_IndataOut(fontMetrics.descent - fontMetrics.ascent);

        return new Point(w, h);
    }

    @Override
    public int drawText(String content, int x, int y, int width, int height, int fontSize, int fontStyle) {
        // Shrinks the requested size so the text fits the box, with a floor of 1.76 mm expressed
        // in the caller's unit; a zero width or height keeps the size. The box is swapped for 90
        // and 270 so fitting is done along the text's own direction, and the result is truncated
        // to an int.
        fontSize = (int) getProperFontSize(content, getItemWidth(width, height, orientation), getItemHeight(width, height, orientation), fontSize, unitChange_IndataOut(1.76f * pixelsPerMM), fontStyle);

        // Ensures a page is open, starting a job if needed, before anything is drawn.
        int nResult = startPageCheck();
        if (nResult != 0)
            return nResult;

        // Style flags are set on the shared paint only around the call and cleared afterwards so
        // they do not carry into later items.
        switch (fontStyle) {
            case 0:
                nResult = drawTextToCanvas(content, x, y, width, height, fontSize);
                break;
            case 1:// 字体加粗
                paint.setFakeBoldText(true);
                nResult = drawTextToCanvas(content, x, y, width, height, fontSize);
                paint.setFakeBoldText(false);// 设置完后清空
                break;
            case 2:// 字体倾斜
                paint.setTextSkewX(-0.6f);// 倾斜
                nResult = drawTextToCanvas(content, x, y, width, height, fontSize);
                paint.setTextSkewX(0f);// 设置完后清空
                break;
            case 3:// 字体加粗加倾斜
                paint.setFakeBoldText(true);// 加粗
                paint.setTextSkewX(-0.6f);// 倾斜
                nResult = drawTextToCanvas(content, x, y, width, height, fontSize);
                paint.setFakeBoldText(false);// 设置完后清空
                paint.setTextSkewX(0f);// 设置完后清空
                break;
            case 4:
                paint.setUnderlineText(true);
                nResult = drawTextToCanvas(content, x, y, width, height, fontSize);
                paint.setUnderlineText(false);// 设置完后清空
                break;
            case 8:
                paint.setStrikeThruText(true);
                nResult = drawTextToCanvas(content, x, y, width, height, fontSize);
                paint.setStrikeThruText(false);// 设置完后清空
                break;
            default:
                nResult = 1;
                break;
        }
        return nResult;
    }

    @Override
    public int drawText(String content, int x, int y, int fontSize, int fontStyle) {
        return drawText(content, x, y, 0, 0, fontSize, fontStyle);
    }

    @Override
    public int drawText(String content, int x, int y, int fontSize) {
        return drawText(content, x, y, 0, 0, fontSize, 0);
    }

    /**
     * 获取合适的字号大小，以保证文本在一定区域内不超出最大宽度和最大行数
     *
     * @param content     字符串
     * @param totalWidth  拟占宽度
     * @param totalHeight 拟占高度
     * @param fontSize    字体大小
     * @param minFontSize 最小字体大小
     * @param fontStyle   字体样式，BOLD, ITALIC, UNDERLINE 和 STRIKETHROUGH 及其组合
     * @return 获取合适的字号大小
     */
    private double getProperFontSize(String content, double totalWidth, double totalHeight, double fontSize, double minFontSize, int fontStyle) {
        // No box to fit into, or nothing to measure: the requested size is kept.
        if (totalWidth <= 0 || totalHeight <= 0)
            return fontSize;

        if (TextUtils.isEmpty(content))// 为null或""时为true
            return fontSize;

        // Each pass counts the wrapped lines the text needs at the current size and stops once
        // they fit; otherwise the size drops by 5% per pass until it reaches the floor. Example: a
        // 3000-unit line in a 1000-unit width needs ceil(3000 / 1000 / 0.95) = 4 lines; at 400
        // units per line that is 1600, over a 1200 height, so the size goes to 95%.
        while (true) {
            int realLines = 0;
            Point textSize = null;
            // Trimming drops leading and trailing blank lines; inner empty lines still count as
            // one line each.
            for (String line : content.trim().split("\n")) {
                if (TextUtils.isEmpty(line)) {
                    realLines += 1;
                } else {
                    // The size is truncated to an int for measuring.
                    textSize = getStrPrintSize(line, (int) fontSize, fontStyle);
                    if (textSize == null)
                        return fontSize;

                    // 0.95：预留少量宽度余量
                    realLines += (int) Math.ceil(textSize.x / totalWidth / 0.95d);
                }
            }

            // 全部为空行时无法计算行高
            if (textSize == null)
                return fontSize;

            // The height of the last non-empty line measured stands for every line, since all
            // share the same font size.
            if ((realLines * textSize.y) <= totalHeight)
                return fontSize;

            // 极端情况fontSize为0的小数的情况下，容易死循环
            fontSize *= 0.95d;
            // After hitting the floor the returned size is the first value at or below it, not the
            // floor itself.
            if (fontSize <= minFontSize)
                break;
        }

        return fontSize;
    }

    /**
     * Draws text with inline style switches: a backslash followed by b, i, u or s turns on bold,
     * italic, underline or strike-through, and r turns all of them off; the markers are not drawn.
     * A backslash before any other character only drops the backslash, so a doubled backslash
     * prints one. Switched-on styles carry over into following rows until turned off, and
     * fontSizeMax is used as given, without shrinking to fit.
     */
    @Override
    public int drawRichText(String content, int x, int y, int width, int height, int fontSizeMax, int fontStyle) {
        int nResult = startPageCheck();
        if (nResult != 0)
            return nResult;

        // A copy of the shared paint carries the base style from fontStyle, so the shared paint is
        // left untouched.
        Paint tempPaint = new Paint(paint);
        setPaintFontStyle(fontStyle, tempPaint);

        // Same checks as drawTextToCanvas: negative sizes fail, blank content succeeds without
        // drawing, and a zero font size falls back to the box height.
        if (content == null || width < 0 || height < 0 || fontSizeMax < 0)
            return 1;
        if (content.trim() == null || content.trim().equalsIgnoreCase(""))
            return 0;
        if (fontSizeMax <= 0)
            if (height <= 0)
                return 1;
            else
                fontSizeMax = height;

        float maxWidth = unitChange_OutDataIn(width);
        float maxHeight = unitChange_OutDataIn(height);
        float baseFontSize = unitChange_OutDataIn(fontSizeMax);
        if (maxWidth < 0 || maxHeight < 0 || baseFontSize < 0)
            return 1;

        if (baseFontSize <= 0)
            if (maxHeight <= 0)
                return 1;
            else
                baseFontSize = maxHeight;

        float itemWidth = getItemWidth(maxWidth, maxHeight, orientation);
        float itemHeight = getItemHeight(maxWidth, maxHeight, orientation);
        if (itemWidth < 0 || itemHeight < 0)
            return 1;

        tempPaint.setStyle(Paint.Style.FILL); // 实体
        tempPaint.setTextSize(baseFontSize);

        // Without a width limit each newline-separated line stays on one row.
        float widthLimit = itemWidth <= 0 ? Float.MAX_VALUE : itemWidth;
        // Wrapped rows keep their backslash markers so the drawing loop below can apply them
        // again.
        List<String> byLines = getStringListWithChangeFontStyle(content, baseFontSize, widthLimit, new Paint(tempPaint));
        if (byLines == null || byLines.size() <= 0)
            return 2;

        // 计算实际行的宽度
        Paint tempPaint2 = new Paint(tempPaint);
        // The measuring paint is shared across rows because style switches persist over row
        // breaks; the widest row sets the text bitmap's width.
        float realWidth = 0;
        for (String line : byLines) {
            float w = getLineTextWidthWithChangeFontStyle(line, tempPaint2);
            if (w > realWidth)
                realWidth = w;
        }

        if (itemWidth > 0 && realWidth > itemWidth)
            realWidth = itemWidth;// 最大值按照指定最大宽度来计算

        // 计算实际行的高度
        Paint.FontMetrics fontMetrics = tempPaint.getFontMetrics();
        float perHeight = fontMetrics.descent - fontMetrics.ascent;
        float realHeight = perHeight * byLines.size() + 0.1f;// 避免浮点误差，如12.000002

        if (itemHeight > 0 && realHeight > itemHeight)
            realHeight = itemHeight;// 最大值按照指定最大高度来计算

        Bitmap textBmp = getNewBitmap(Math.round((float) Math.ceil(realWidth)), Math.round((float) Math.ceil(realHeight)), Bitmap.Config.ARGB_8888, Color.TRANSPARENT);
        Canvas textCanvas = new Canvas(textBmp);

        // Rows that fit the possibly capped height; a leftover taller than the font size adds one
        // partly clipped row. E.g. rows of 30 in a 100 height at size 24 give 3, since the
        // remainder of 10 is under 24; a height of 118 leaves 28 and adds a fourth.
        int rows = (int) (realHeight / perHeight + (realHeight % perHeight > baseFontSize ? 1 : 0));
        if (rows < 1)
            rows = 1;
        if (rows > byLines.size())
            rows = byLines.size();

        for (int i = 0; i < rows; i++) {
            // 获取画笔基本样式
            Paint tempPaint1 = new Paint(tempPaint);

            // Starts from the paint state left by earlier rows, so alignment uses the width the
            // row really has when drawn.
            float width2 = getLineTextWidthWithChangeFontStyle(byLines.get(i), tempPaint1);
            float startX = 0;

            // Rows are aligned inside the text bitmap, whose width is the widest row; a negative
            // start, from a row wider than a capped box, is clamped to 0.
            switch (horizontalAlignment) {
                // 居中
                case 1:
                    startX = (realWidth - width2) / 2;
                    break;
                // 右齐
                case 2:
                    startX = (realWidth - width2);
                    break;
                // 左齐
                case 0:
                default:
                    startX = 0;
                    break;
            }

            if (startX < 0)
                startX = 0;

            String line = byLines.get(i);// 获取单行文字
            // drawPaint snapshots the paint used for the previous character, for measuring that
            // character's bounds when italics end.
            Paint drawPaint = new Paint(tempPaint); // 上一字符所用画笔
            char before = ' ';
            boolean escapeNext = false;
            float gapWidth = 0;
            float lastWidth = 0;
            float skewX = 0;
            for (int j = 0; j < line.length(); j++) {
                char ch = line.charAt(j);

                // A backslash that is not itself escaped is never drawn; it only marks the next
                // character as a possible style marker.
                if (ch == '\\' && !escapeNext) {
                    escapeNext = true;
                    continue;
                }

                if (escapeNext) {
                    escapeNext = false;
                    if (isFontStyleChar(ch)) {
                        // 倾斜结束时，按上一字符的实际边界修正宽度
                        if (skewX < 0 && before != ' ') {
                            // Only a reset marker triggers the correction; other markers after
                            // italic text keep the advance width.
                            if (ch == 'r' || ch == 'R') {
                                Rect bounds = new Rect();
                                drawPaint.getTextBounds(String.valueOf(before), 0, 1, bounds);
                                gapWidth = gapWidth - lastWidth + bounds.width();

                                before = ' ';

                            }
                        }

                        // The change applies to tempPaint, which the following characters and rows
                        // inherit.
                        changePaintFontStyle(ch, tempPaint);
                        continue;
                    }
                }

                // 绘制文字
                textCanvas.drawText(String.valueOf(ch), 0 + startX + gapWidth, 0 - fontMetrics.ascent + (i * perHeight), tempPaint);

                // 累计已绘制字符的宽度，用于定位下一个字符
                float width3 = 0f;
                // Each character is drawn at startX plus the running sum of earlier advance
                // widths, so a row is built one glyph at a time.
                float[] widths3 = new float[1];
                tempPaint.getTextWidths(String.valueOf(ch), widths3);
                width3 = widths3[0];

                lastWidth = width3;
                gapWidth += width3;
                before = ch;
                // Remembers the slant this character used, so a following reset marker knows the
                // previous glyph was italic.
                skewX = tempPaint.getTextSkewX();
                drawPaint = new Paint(tempPaint);
            }
        }

        // The finished text bitmap is rotated and aligned in the box like plain text; the box is
        // in pixels, before the orientation swap.
        drawToCanvas(textBmp, unitChange_OutDataIn(x), unitChange_OutDataIn(y), maxWidth, maxHeight, tempPaint);

        return 0;
    }

    /**
     * Encodes content as a 1D barcode of the given type and draws the bars in the box, plus, when
     * drawTextHeight is positive, the content as text in a strip of that height on the side chosen
     * by orientation. Returns 1 for empty content, a non-positive box, a strip not shorter than
     * the box, or failed encoding, and 2 when rotation fails.
     */
    @Override
    public int draw1DBarcode(String content, int barcodedType, int x, int y, int width, int height, int drawTextHeight) {
        int nResult = startPageCheck();
        if (nResult != 0)
            return nResult;

        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0 || drawTextHeight < 0)
            return 1;

        float mX = unitChange_OutDataIn(x), mY = unitChange_OutDataIn(y);
        float mWidth = unitChange_OutDataIn(width), mHeight = unitChange_OutDataIn(height);
        float textHeight = unitChange_OutDataIn(drawTextHeight);

        // The strip is measured along the item's height, which is the box width for 90 and 270.
        if (getItemHeight(mWidth, mHeight, this.orientation) <= textHeight)
            return 1;

        EncodeResult eResult = new BarcodeEncoder(BarcodeType1D.getFormat(barcodedType)).encode(content);
        if (eResult == null || eResult.matrix == null)
            return 1;

        Bitmap bmp = BarcodeEncoder.createBitmap(eResult.matrix);
        // Rotated before drawing, so the box is filled by the already turned symbol.
        bmp = adjustBitmapRotation(bmp, this.orientation);
        if (bmp == null) {
            return 2;
        }

        // The box grows to at least twice the encoded bitmap on each side; e.g. a 95 by 1 pixel
        // symbol forces at least 190 by 2.
        float itemWidth = bmp.getWidth() * 2, itemHeight = bmp.getHeight() * 2;
        mWidth = mWidth < itemWidth ? itemWidth : mWidth;
        mHeight = mHeight < itemHeight ? itemHeight : mHeight;

        RectF rectF = new RectF(mX, mY, mX + mWidth, mY + mHeight);
        RectF text_rectF = new RectF(mX, mY, mX + mWidth, mY + mHeight);

        // The text strip takes the bottom at 0, the left at 90, the top at 180 and the right at
        // 270. E.g. at 0 with y from 100 to 400 and a 50 strip, the bars fill 100 to 350 and the
        // text 350 to 400.
        switch (orientation) {
            case 0:
            default:
                rectF.bottom = rectF.bottom - textHeight;
                text_rectF.top = text_rectF.bottom - textHeight;
                break;
            case 90:
                rectF.left = rectF.left + textHeight;
                text_rectF.right = text_rectF.left + textHeight;
                break;
            case 180:
                rectF.top = rectF.top + textHeight;
                text_rectF.bottom = text_rectF.top + textHeight;
                break;
            case 270:
                rectF.right = rectF.right - textHeight;
                text_rectF.left = text_rectF.right - textHeight;
                break;

        }

        // The symbol is stretched to the bar area without keeping its aspect ratio.
        canvas.drawBitmap(bmp, null, rectF, paint);

        // 绘制条形码文字
        if (drawTextHeight > 0) {
            // Alignment is forced to centre for the text and restored afterwards, unless
            // sameAs1DBarcode keeps the caller's settings.
            int oldH = horizontalAlignment, oldV = verticalAlignment;
            if (!sameAs1DBarcode) {
                setItemHorizontalAlignment(1);// 水平居中
                setItemVerticalAlignment(1);// 垂直居中
            }
            // The strip goes back to user units because drawTextToCanvas expects them, and the
            // strip height doubles as the font size; rounding up can grow each value by one unit.
            nResult = drawTextToCanvas(content, unitChange_IndataOut(text_rectF.left), unitChange_IndataOut(text_rectF.top), unitChange_IndataOut(text_rectF.width())
                    , unitChange_IndataOut(text_rectF.height()), drawTextHeight);
            setItemHorizontalAlignment(oldH);
            setItemVerticalAlignment(oldV);
        }

        return nResult;
    }

    @Override
    public int draw1DBarcode(String content, int x, int y, int width, int height) {
        // Default text strip of 3 mm in the caller's unit: about 300 in 0.01 mm, or 24 pixels at
        // 203 DPI.
        return draw1DBarcode(content, BarcodeType1D.AUTO, x, y, width, height, unitChange_IndataOut(3 * pixelsPerMM));
    }

    @Override
    public int draw2DQRCode(String content, int x, int y, int width, int height) {
        int nResult = startPageCheck();
        if (nResult != 0)
            return nResult;

        // 41 selects QR in draw2DCode.
        return draw2DCode(content, x, y, width, height, 41);
    }

    @Override
    public int draw2DQRCode(String content, int x, int y, int size) {
        // A QR code with the same size on both sides.
        return draw2DQRCode(content, x, y, size, size);
    }

    @Override
    public int draw2DPdf417(String content, int x, int y, int width, int height) {
        int nResult = startPageCheck();
        if (nResult != 0)
            return nResult;

        // 43 selects PDF417 in draw2DCode.
        return draw2DCode(content, x, y, width, height, 43);
    }

    /**
     * Outline rectangle drawn with the shared paint in stroke style; returns 1 for a negative size
     * or weight.
     */
    @Override
    public int drawRectangle(int x, int y, int width, int height, int weight) {
        int nResult = startPageCheck();
        if (nResult != 0)
            return nResult;

        if (weight < 0 || width < 0 || height < 0)
            return 1;

        paint.setStyle(Paint.Style.STROKE); // 空心
        paint.setStrokeWidth(unitChange_OutDataIn(weight));// 设置画笔宽度
        // Offsets are in user units and added before conversion; e.g. x 0, width 100, weight 10
        // with pen alignment 1 gives a path from 5 to 95, whose 10-wide stroke covers 0 to 100.
        int leftTopXOffset = getOffsetForRectLeftTopByPenAlignment(weight);
        int leftTopYOffset = getOffsetForRectLeftTopByPenAlignment(weight);
        int rightBottomXOffset = getOffsetForRectRightBottomByPenAlignment(weight);
        int rightBottomYOffset = getOffsetForRectRightBottomByPenAlignment(weight);
        canvas.drawRect(unitChange_OutDataIn(x + leftTopXOffset), unitChange_OutDataIn(y + leftTopYOffset), unitChange_OutDataIn(x + width + rightBottomXOffset), unitChange_OutDataIn(y + height + rightBottomYOffset), paint);

        return 0;
    }

    @Override
    public int drawFillRectangle(int x, int y, int width, int height) {
        int nResult = startPageCheck();
        if (nResult != 0)
            return nResult;

        if (width < 0 || height < 0)
            return 1;

        // Fill style is set only for this call and put back to stroke afterwards.
        paint.setStyle(Paint.Style.FILL); // 实心

        canvas.drawRect(unitChange_OutDataIn(x), unitChange_OutDataIn(y), unitChange_OutDataIn(width + x), unitChange_OutDataIn(height + y), paint);

        paint.setStyle(Paint.Style.STROKE); // 空心

        return 0;
    }

    @Override
    public int drawRoundRectangle(int x, int y, int width, int height, int rx, int ry, int weight) {
        int nResult = startPageCheck();
        if (nResult != 0)
            return nResult;

        if (weight < 0 || width < 0 || height < 0 || rx < 0 || ry < 0)
            return 1;

        paint.setStyle(Paint.Style.STROKE); // 空心
        paint.setStrokeWidth(unitChange_OutDataIn(weight));// 设置画笔宽度
        int leftTopXOffset = getOffsetForRectLeftTopByPenAlignment(weight);
        int leftTopYOffset = getOffsetForRectLeftTopByPenAlignment(weight);
        int rightBottomXOffset = getOffsetForRectRightBottomByPenAlignment(weight);
        int rightBottomYOffset = getOffsetForRectRightBottomByPenAlignment(weight);
        RectF rectF = new RectF(unitChange_OutDataIn(x + leftTopXOffset), unitChange_OutDataIn(y + leftTopYOffset), unitChange_OutDataIn(width + x + rightBottomXOffset), unitChange_OutDataIn(height + y + rightBottomYOffset));
        // Corner radii are converted separately and are not reduced by the pen offset.
        canvas.drawRoundRect(rectF, unitChange_OutDataIn(rx), unitChange_OutDataIn(ry), paint);

        return 0;
    }

    /**
     * One radius r is used for both the horizontal and vertical corner radius.
     */
    @Override
    public int drawRoundRectangle(int x, int y, int width, int height, int r, int weight) {
        return drawRoundRectangle(x, y, width, height, r, r, weight);
    }

    @Override
    public int drawFillRoundRectangle(int x, int y, int width, int height, int rx, int ry) {
        int nResult = startPageCheck();
        if (nResult != 0)
            return nResult;

        if (width < 0 || height < 0 || rx < 0 || ry < 0)
            return 1;

        paint.setStyle(Paint.Style.FILL); // 实心

        // Filled shapes use the box as given, with no pen offset.
        RectF rectF = new RectF(unitChange_OutDataIn(x), unitChange_OutDataIn(y), unitChange_OutDataIn(width + x), unitChange_OutDataIn(height + y));
        canvas.drawRoundRect(rectF, unitChange_OutDataIn(rx), unitChange_OutDataIn(ry), paint);

        paint.setStyle(Paint.Style.STROKE); // 空心

        return 0;
    }

    @Override
    public int drawFillRoundRectangle(int x, int y, int width, int height, int r) {
        return drawFillRoundRectangle(x, y, width, height, r, r);
    }

    @Override
    public int drawEllipse(int x, int y, int width, int height, int weight) {
        int nResult = startPageCheck();
        if (nResult != 0)
            return nResult;

        // 绘制空心椭圆
        if (weight < 0 || width < 0 || height < 0)
            return 1;

        // Same pen offsets as drawRectangle, applied to the ellipse's bounding box.
        paint.setStyle(Paint.Style.STROKE); // 空心
        paint.setStrokeWidth(unitChange_OutDataIn(weight));// 设置画笔宽度
        int leftTopXOffset = getOffsetForRectLeftTopByPenAlignment(weight);
        int leftTopYOffset = getOffsetForRectLeftTopByPenAlignment(weight);
        int rightBottomXOffset = getOffsetForRectRightBottomByPenAlignment(weight);
        int rightBottomYOffset = getOffsetForRectRightBottomByPenAlignment(weight);
        RectF ovalRect = new RectF(unitChange_OutDataIn(x + leftTopXOffset), unitChange_OutDataIn(y + leftTopYOffset), unitChange_OutDataIn(x + width + rightBottomXOffset), unitChange_OutDataIn(y + height + rightBottomYOffset));
        canvas.drawOval(ovalRect, paint);

        return 0;
    }

    /**
     * r is used as both width and height of the bounding box, so it acts as a diameter, and x and
     * y stay the top-left corner.
     */
    @Override
    public int drawEllipse(int x, int y, int r, int weight) {
        return drawEllipse(x, y, r, r, weight);
    }

    @Override
    public int drawFillEllipse(int x, int y, int width, int height) {
        int nResult = startPageCheck();
        if (nResult != 0)
            return nResult;

        // 绘制实心椭圆
        if (width < 0 || height < 0)
            return 1;

        paint.setStyle(Paint.Style.FILL); // 实心
        // Filled ellipses use the bounding box as given, with no pen offset.
        RectF ovalRect = new RectF(unitChange_OutDataIn(x), unitChange_OutDataIn(y), unitChange_OutDataIn(x + width), unitChange_OutDataIn(y + height));
        canvas.drawOval(ovalRect, paint);
        paint.setStyle(Paint.Style.STROKE); // 空心

        return 0;
    }

    /**
     * As with the outline form, r is the box size, not a radius from a centre point.
     */
    @Override
    public int drawFillEllipse(int x, int y, int r) {
        return drawFillEllipse(x, y, r, r);
    }

    @Override
    public int drawLine(int startX, int startY, int endX, int endY, int weight) {
        int nResult = startPageCheck();
        if (nResult != 0)
            return nResult;

        // Weight 0 is accepted; Android strokes a zero width as a hairline.
        if (weight < 0)
            return 1;

        return drawLineToCanvas(unitChange_OutDataIn(startX), unitChange_OutDataIn(startY), unitChange_OutDataIn(endX), unitChange_OutDataIn(endY), unitChange_OutDataIn(weight));
    }

    /**
     * Splits the line into alternating drawn and skipped segments taken from dash_array, starting
     * with a drawn one; only the first length entries are used. Returns 1 for an empty pattern, a
     * non-positive length, a negative weight, or a pattern that yields no segments.
     */
    @Override
    public int drawDashLine(int x1, int y1, int x2, int y2, int weight, int[] dash_array, int length) {
        int nResult = startPageCheck();
        if (nResult != 0)
            return nResult;

        if (dash_array == null || dash_array.length <= 0 || length <= 0 || weight < 0)
            return 1;

        float realWeight = unitChange_OutDataIn(weight);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(realWeight);

        float startX, startY, endX, endY;
        // Endpoints are ordered left to right, so stepping always moves toward larger x and the
        // slope sign alone gives the vertical direction.
        if (x1 < x2) {
            startX = unitChange_OutDataIn(x1);
            startY = unitChange_OutDataIn(y1);
            endX = unitChange_OutDataIn(x2);
            endY = unitChange_OutDataIn(y2);
        } else {
            startX = unitChange_OutDataIn(x2);
            startY = unitChange_OutDataIn(y2);
            endX = unitChange_OutDataIn(x1);
            endY = unitChange_OutDataIn(y1);
        }

        double lineLen = Math.sqrt(Math.pow(startX - endX, 2) + Math.pow(startY - endY, 2));
        List<Float> lines = getDashLineList(dash_array, length, lineLen);
        if (lines == null || lines.size() <= 0)
            return 1;// 参数数值无效

        double slope = getSlope(startX, startY, endX, endY);
        boolean isPaint = true;
        float[] newPoint = {startX, startY, 0f, 0f};
        // Each step computes the segment end from the current start; that end becomes the next
        // start, and only every other segment, beginning with the first, is drawn.
        for (Float stepLen : lines) {
            getDashLineNextPoint(newPoint, stepLen, slope, realWeight);

            if (isPaint) {
                nResult = drawLineToCanvas(newPoint[0], newPoint[1], newPoint[2], newPoint[3], realWeight);
                if (nResult != 0)
                    return nResult;
            }

            // 设置下一段值
            isPaint = !isPaint;
            newPoint[0] = newPoint[2];
            newPoint[1] = newPoint[3];
        }

        return 0;
    }

    @Override
    public int drawDashLine(int x1, int y1, int x2, int y2, int weight, int dash, int space) {
        // A two-entry pattern: dash, then gap, repeated.
        int[] dash_array = {dash, space};
        return drawDashLine(x1, y1, x2, y2, weight, dash_array, 2);
    }

    @Override
    public int drawDashLine(int x1, int y1, int x2, int y2, int weight, int dash, int space, int dash2, int space2) {
        // A four-entry pattern alternating two dash and gap lengths.
        int[] dash_array = {dash, space, dash2, space2};
        return drawDashLine(x1, y1, x2, y2, weight, dash_array, 4);
    }

    /**
     * Loads an image from a URL, meaning any name with "://" after its first character, or from a
     * file path and draws it through drawBitmap. Returns 1 for an empty name and 7 when the image
     * cannot be fetched, opened or decoded; other exceptions while reading the file give 2.
     */
    @Override
    public int drawImage(String fileName, int x, int y, int width, int height, int noe) {
        int nResult = 7;
        if (TextUtils.isEmpty(fileName))
            nResult = 1;
        else if (fileName.indexOf("://") > 0) {
            // Blocks until the download thread finishes.
            Bitmap bmp = loadUrlBitmap(fileName);

            if (bmp == null)
                return 7;

            try {
                nResult = drawBitmap(bmp, x, y, width, height, noe);
            } finally {
                // The downloaded bitmap is recycled once drawn; drawing has already put its pixels
                // onto the page.
                if (bmp != null) {
                    bmp.recycle();
                }
            }
        } else {
            InputStream stream = null;
            try {
                stream = new FileInputStream(fileName);
                nResult = drawBitmap(stream, x, y, width, height, noe);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                nResult = 2;
            } finally {
                if (stream != null)
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();// 读写错误
                    }
            }
        }

        return nResult;
    }

    /**
     * Fetches the URL with GET on a new thread and blocks the caller until it is done, with
     * 30-second connect and read timeouts. Returns null on a non-200 status, any exception, or a
     * body that does not decode. The one-element arrays let the anonymous thread hand back its
     * result and completion flag, and the bitmap array also serves as the lock.
     */
    protected Bitmap loadUrlBitmap(final String urlFile) {
        final Bitmap[] bmp = new Bitmap[1];
        final boolean[] done = new boolean[1];

        new Thread() {
            public void run() {
                InputStream stream = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(urlFile).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(30 * 1000);
                    connection.setReadTimeout(30 * 1000);

                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        stream = connection.getInputStream();
                        bmp[0] = BitmapFactory.decodeStream(stream);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null)
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();// 读写错误
                        }
                }

                // Setting done under the lock before notifyAll pairs with the wait loop below, so
                // a download that ends before the caller waits is still seen.
                synchronized (bmp) {
                    done[0] = true;
                    bmp.notifyAll();
                }
            }
        }.start();

        // An interrupted wait is caught and whatever result is present, possibly null, is
        // returned.
        try {
            synchronized (bmp) {
                // 下载线程可能在等待开始前就已结束
                while (!done[0])
                    bmp.wait();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return bmp[0];
    }

    @Override
    public int drawImage(String fileName, int x, int y, int width, int height) {
        // 0xC0 is the default black-and-white threshold used by toBlackWhiteBmp.
        return drawImage(fileName, x, y, width, height, 0xC0);
    }

    @Override
    public int drawImage(String fileName, int x, int y) {
        // Width and height 0 keep the image's natural size.
        return drawImage(fileName, x, y, 0, 0);
    }

    /**
     * Scales the bitmap to the box, converts it by noe and draws it aligned and rotated: 0x101
     * draws colour as is, 0x100 draws greyscale, and 0 to 0xFF is a black-and-white threshold.
     * Returns 1 for a null bitmap, negative sizes or noe out of range, and 2 when scaling or
     * conversion fails.
     */
    @Override
    public int drawBitmap(Bitmap bmp, int x, int y, int width, int height, int noe) {
        int nResult = startPageCheck();
        if (nResult != 0)
            return nResult;

        if (bmp != null) {
            if (width < 0 || height < 0 || noe > 0x101 || noe < 0)
                return 1;

            float maxWidth = unitChange_OutDataIn(width);
            float maxHeight = unitChange_OutDataIn(height);
            if (maxWidth < 0 || maxHeight < 0)
                return 1;

            // 以方向变换前的数据作为目标绘制数据
            float itemWidth = getItemWidth(maxWidth, maxHeight, orientation);
            float itemHeight = getItemHeight(maxWidth, maxHeight, orientation);
            if (itemWidth < 0 || itemHeight < 0)
                return 1;

            // A zero size keeps the bitmap's own size on that side. The box is swapped for 90 and
            // 270 because rotation comes later; e.g. at 90 a 300 by 100 box scales the image to
            // 100 by 300, which after turning fills 300 by 100.
            itemWidth = itemWidth > 0 ? itemWidth : bmp.getWidth();
            itemHeight = itemHeight > 0 ? itemHeight : bmp.getHeight();

            // Unfiltered scaling keeps pixel edges hard.
            bmp = Bitmap.createScaledBitmap(bmp, Math.round((float) Math.ceil(itemWidth)), Math.round((float) Math.ceil(itemHeight)), false);
            if (bmp == null || bmp.getWidth() <= 0 || bmp.getHeight() <= 0)
                return 2;

            if (noe == 0x101) {
                drawToCanvas(bmp, unitChange_OutDataIn(x), unitChange_OutDataIn(y), maxWidth, maxHeight, this.paint);

            } else if (noe == 0x100) {// 灰阶
                Paint tempPaint = new Paint();
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);// int颜色值灰阶
                tempPaint.setColorFilter(new ColorMatrixColorFilter(cm));

                // The grey version is drawn through a saturation-0 filter into a new ARGB bitmap.
                Bitmap graytempBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(graytempBitmap);
                tempCanvas.drawBitmap(bmp, 0, 0, tempPaint);

                drawToCanvas(graytempBitmap, unitChange_OutDataIn(x), unitChange_OutDataIn(y), maxWidth, maxHeight, this.paint);

            } else {
                // Thresholding works on a mutable copy, so the bitmap passed in is left as it was.
                Bitmap tempBitmap = toBlackWhiteBmp(bmp.copy(Bitmap.Config.ARGB_8888, true), noe);// 生成黑白位图
                if (tempBitmap == null)
                    return 2;

                drawToCanvas(tempBitmap, unitChange_OutDataIn(x), unitChange_OutDataIn(y), maxWidth, maxHeight, this.paint);
            }
        } else {
            return 1;
        }

        return 0;
    }

    @Override
    public int drawBitmap(Bitmap bmp, int x, int y, int width, int height) {
        return drawBitmap(bmp, x, y, width, height, 0xC0);
    }

    @Override
    public int drawBitmap(Bitmap bmp, int x, int y) {
        return drawBitmap(bmp, x, y, 0, 0);
    }

    /**
     * Decodes the stream and draws it; returns 1 for a null stream, 7 when nothing decodes and 2
     * on an exception. The decoded bitmap is recycled after drawing, and the stream is not closed
     * here.
     */
    @Override
    public int drawBitmap(InputStream stream, int x, int y, int width, int height, int noe) {
        int nResult = 7;
        if (stream == null)
            return 1;
        Bitmap bmp = null;

        try {
            bmp = BitmapFactory.decodeStream(stream);

            if (bmp != null)
                nResult = drawBitmap(bmp, x, y, width, height, noe);
        } catch (Exception e) {
            e.printStackTrace();
            nResult = 2;
        } finally {
            if (bmp != null) {
                bmp.recycle();
            }
        }

        return nResult;
    }

    @Override
    public int drawBitmap(InputStream stream, int x, int y, int width, int height) {
        return drawBitmap(stream, x, y, width, height, 0xC0);
    }

    @Override
    public int drawBitmap(InputStream stream, int x, int y) {
        return drawBitmap(stream, x, y, 0, 0);
    }

    /** 加载复制出的字体文件 */
    private static Typeface getTypeface(String fontName) {
        String fontPath = DzAssets.getClonedFile(fontName, 0x15E1); // 获取复制出的字体文件路径
        // Returns null when no copied font file is available or the file cannot be loaded, so
        // getPaint can try the next name.
        if (fontPath != null) {
            try {
                return Typeface.createFromFile(fontPath);
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    /** 获取画笔基本样式 */
    private Paint getPaint() {
        // Tries three bundled font files in order and falls back to the system default; the result
        // is anti-aliased black in stroke style.
        Paint outPaint = new Paint();

        Typeface tfType = getTypeface("黑体.ttf");
        if (tfType == null)
            // 此处可改成其它字体
            tfType = getTypeface("SIMHEI.ttf");
        if (tfType == null)
            // 此处可改成其它字体
            tfType = getTypeface("FONT.ttf");
        if (tfType == null)
            tfType = Typeface.DEFAULT;
        outPaint.setTypeface(tfType);

        outPaint.setAntiAlias(true);// 启用抗锯齿
        outPaint.setColor(Color.BLACK);// 黑色
        outPaint.setStyle(Paint.Style.STROKE);// 默认空心

        return outPaint;
    }

    /**
     * 初始化打印任务，并从打印机信息中获取DPI
     *
     * @param labelWidth      标签宽度
     * @param labelHeight     标签高度
     * @param gap             标签间隙
     * @param initOrientation 打印方向（0/90/180/270，或0~3表示旋转90°的次数）
     * @param scaleUnit       尺寸单位（0：像素，1：0.01毫米）
     * @param jobName         打印任务名称
     * @return 结果码
     */
    private int initJob(int labelWidth, int labelHeight, int gap, int initOrientation, int scaleUnit, String jobName) {
        // Quarter-turn counts 1 to 3 become degrees by falling through; 0 and the multiples of 90
        // up to 270 pass unchanged, anything else returns 1.
        switch (initOrientation) {
            case 1:
            case 2:
            case 3:
                // 0,1,2,3表示旋转90°的次数，转为对应角度
                initOrientation *= 90;
            case 0:
            case 90:
            case 180:
            case 270:
                break;
            default:
                return 1;
        }

        // Sizes must be positive and the gap non-negative, and the unit must be 0 or 1; the unit
        // is stored before the label sizes are converted, so they are read in the new unit.
        if (labelWidth > 0 && labelHeight > 0 && gap >= 0) {
            if (scaleUnit != 1 && scaleUnit != 0)
                return 1;

            // Any earlier job is dropped first; its pages are recycled unless getJobPages took
            // them.
            clearJobData();

            this.scaleUnit = scaleUnit;
            this.labelHeight = unitChange_OutDataIn(labelHeight);
            this.labelWidth = unitChange_OutDataIn(labelWidth);
            this.initOrientation = initOrientation;
            this.jobName = jobName;

            // The DPI is read from the printer at every start, and pixelsPerMM follows it.
            if (mPrinter != null) {
                bmpDPI = mPrinter.getPrinterInfo().deviceDPI;
            } else {
                bmpDPI = 203;
            }
            pixelsPerMM = bmpDPI / 25.4f;

            // A new canvas and paint per job, so paint settings from the previous job do not carry
            // over; item orientation and alignment are instance settings and do carry over.
            canvas = new Canvas();
            paint = getPaint();
            bmpList = new LinkedList<Bitmap>();
            gapLen = unitChange_OutDataIn(gap);
            jobHasStarted = true; // 已开始打印任务
        } else
            return 1;

        return 0;
    }

    /**
     * 清理打印任务数据
     */
    private void clearJobData() {
        // Pages not handed out are recycled here; after getJobPages they are only dropped from the
        // list.
        if (bmpList != null) {
            if (!bmpListGot) {
                for (Bitmap bmp : bmpList) {
                    bmp.recycle();
                }
            }
            bmpList = null;
        }
        // Reset so the next job's pages are recycled again by default.
        bmpListGot = false;

        canvas = null;
        paint = null;

        pageHasStarted = false;
        jobHasStarted = false;
    }

    /**
     * 清除打印任务对象
     */
    private void clearJob() {
        // Unlike clearJobData, also forgets that the user started the job.
        clearJobData();
        userCallStartJob = false;
    }

    /** 获取新的位图对象 */
    private static Bitmap getNewBitmap(int width, int height, Bitmap.Config config, int color) {
        // Used with a transparent colour for text bitmaps, so only glyph pixels cover the page.
        Bitmap outBitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(outBitmap);
        canvas.drawColor(color);

        return outBitmap;
    }

    /**
     * 将位图绘制到对象位图上
     *
     * @param bmp       绘制的位图
     * @param x         绘制的X坐标点
     * @param y         绘制的Y坐标点
     * @param maxWidth  绘制宽
     * @param maxHeight 绘制高
     * @param paint     参照的画笔
     */
    private void drawToCanvas(Bitmap bmp, float x, float y, float maxWidth, float maxHeight, Paint paint) {
        // No space is reserved at the top.
        drawToCanvas(bmp, x, y, 0, maxWidth, maxHeight, paint);
    }

    /**
     * 将位图绘制到对象位图上
     *
     * @param bmp          绘制的位图
     * @param x            绘制的X坐标点
     * @param y            绘制的Y坐标点
     * @param topMaxHeight 顶端预留高度
     * @param maxWidth     绘制宽
     * @param maxHeight    绘制高
     * @param paint        参照的画笔
     */
    private void drawToCanvas(Bitmap bmp, float x, float y, float topMaxHeight, float maxWidth, float maxHeight, Paint paint) {
        // Rotates the item bitmap by the item orientation, then moves x and y by the alignment
        // within the box. Non-positive box sizes become 0, so alignment then works around the
        // given point; e.g. centred, a 100-wide item at x 50 with no box lands at x 0.
        if (bmp == null)
            return;

        if (!(maxWidth > 0))
            maxWidth = 0;
        if (!(maxHeight > 0))
            maxHeight = 0;
        if (!(topMaxHeight > 0))
            topMaxHeight = 0;

        bmp = adjustBitmapRotation(bmp, orientation);

        // At 90 and 270 the rotated bitmap's width lies along the item's vertical direction, so x
        // uses the vertical rule and y the horizontal one. Example: orientation 0, centred, a box
        // 300 wide and a 100-wide item move x right by 100.
        switch (orientation) {
            case 0:
            default:
                x += getHorizontalAlignmentXaxis(0 + bmp.getWidth(), maxWidth);
                y += getVerticalAlignmentYaxis(topMaxHeight + bmp.getHeight(), maxHeight);
                break;
            case 90:
                x += getVerticalAlignmentYaxis(topMaxHeight + bmp.getWidth(), maxWidth) + topMaxHeight;
                y += getHorizontalAlignmentXaxis(0 + bmp.getHeight(), maxHeight);
                break;
            case 180:
                x += getHorizontalAlignmentXaxis(0 + bmp.getWidth(), maxWidth);
                y += getVerticalAlignmentYaxis(topMaxHeight + bmp.getHeight(), maxHeight) + topMaxHeight;
                break;
            case 270:
                x += getVerticalAlignmentYaxis(topMaxHeight + bmp.getWidth(), maxWidth);
                y += getHorizontalAlignmentXaxis(0 + bmp.getHeight(), maxHeight);
                break;
        }
        canvas.drawBitmap(bmp, x, y, paint);
    }

    /**
     * 旋转打印列表中的位图对象
     */
    private void rotateBmpList() {
        // Turns each finished page about its centre by the job orientation, with 270 done as -90;
        // orientation 0 leaves the pages as drawn.
        if (bmpList == null)
            return;

        // 逆向旋转
        int degree;
        switch (initOrientation) {
            case 1:
            case 90:
                degree = 90;
                break;
            case 2:
            case 180:
                degree = 180;
                break;
            case 3:
            case 270:
                degree = -90;
                break;
            case 0:
            default:
                return;
        }

        for (int i = 0; i < bmpList.size(); i++) {
            if (bmpList.get(i) == null)
                continue;

            Matrix matrix = new Matrix();
            matrix.setRotate(degree, (float) bmpList.get(i).getWidth() / 2, (float) bmpList.get(i).getHeight() / 2);
            try {
                // The rotated copy replaces the page in the list, so 90 and 270 swap page width
                // and height.
                Bitmap tempBmp = Bitmap.createBitmap(bmpList.get(i), 0, 0, bmpList.get(i).getWidth(), bmpList.get(i).getHeight(), matrix, true);
                bmpList.set(i, tempBmp);
            } catch (OutOfMemoryError e) {
                // 内存不足时保留未旋转的位图
            }
        }
    }

    /**
     * 页开始打印时的检测
     *
     * @return 结果码
     */
    private int startPageCheck() {
        // Draw methods call this before drawing, so the first draw after a page was closed opens a
        // new one, and with no job an implicit job starts.
        if (bmpList != null && bmpList.size() > 0 && pageHasStarted)
            return 0;

        return startPage();
    }

    /**
     * 绘制文字到画布中
     *
     * @param content  字符串
     * @param x        文本left坐标
     * @param y        文本top坐标
     * @param width    容框宽
     * @param height   容框高
     * @param fontSize 字体大小
     * @return 结果码，成功为0
     */
    private int drawTextToCanvas(String content, int x, int y, int width, int height, int fontSize) {
        int nResult = startPageCheck();
        if (nResult != 0)
            return nResult;

        // Negative sizes fail and blank content succeeds without drawing; a zero font size falls
        // back to the box height, e.g. size 0 with height 500 draws at 500.
        if (content == null || width < 0 || height < 0 || fontSize < 0)
            return 1;
        if (content.trim() == null || content.trim().equalsIgnoreCase(""))
            return 0;
        if (fontSize <= 0)
            if (height <= 0)
                return 1;
            else
                fontSize = height;

        float maxWidth = unitChange_OutDataIn(width);
        float maxHeight = unitChange_OutDataIn(height);
        float baseFontSize = unitChange_OutDataIn(fontSize);
        if (maxWidth < 0 || maxHeight < 0 || baseFontSize < 0)
            return 1;

        if (baseFontSize <= 0)
            if (maxHeight <= 0)
                return 1;
            else
                baseFontSize = maxHeight;

        // Swapped for 90 and 270 so wrapping uses the width along the text's reading direction.
        float itemWidth = getItemWidth(maxWidth, maxHeight, orientation);
        float itemHeight = getItemHeight(maxWidth, maxHeight, orientation);
        if (itemWidth < 0 || itemHeight < 0)
            return 1;

        paint.setStyle(Paint.Style.FILL); // 实体
        paint.setTextSize(baseFontSize);

        // Zero width means no wrapping other than at newlines.
        float widthLimit = itemWidth <= 0 ? Float.MAX_VALUE : itemWidth;
        List<String> byLines = getStringList(content, baseFontSize, widthLimit, this.paint);
        if (byLines == null || byLines.size() <= 0)
            return 2;

        // 计算实际行的宽度
        float realWidth = 0;
        for (String line : byLines) {
            float w = getLineTextWidth(line, this.paint);
            if (w > realWidth)
                realWidth = w;
        }

        if (itemWidth > 0 && realWidth > itemWidth)// 如果按行计算的实际宽度已超出指定最大宽度，则实际宽度等于指定最大宽度
            realWidth = itemWidth;

        // 计算实际行的高度
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float perHeight = fontMetrics.descent - fontMetrics.ascent;
        float realHeight = perHeight * byLines.size() + 0.1f;// 避免浮点误差，如12.000002

        if (itemHeight > 0 && realHeight > itemHeight)// 如果按行计算的实际高度已超出指定最大高度，则实际高度等于指定最大高度
            realHeight = itemHeight;

        // Rendering into a transparent bitmap lets the whole block be rotated and aligned as one
        // piece.
        Bitmap textBmp = getNewBitmap(Math.round((float) Math.ceil(realWidth)), Math.round((float) Math.ceil(realHeight)), Bitmap.Config.ARGB_8888, Color.TRANSPARENT);
        Canvas textCanvas = new Canvas(textBmp);

        // Rows past the capped height are not drawn, so long text is cut at the bottom rather than
        // shrunk.
        int rows = (int) (realHeight / perHeight + (realHeight % perHeight > baseFontSize ? 1 : 0));
        if (rows < 1)
            rows = 1;
        if (rows > byLines.size())
            rows = byLines.size();

        for (int i = 0; i < rows; i++) {
            float width2 = getLineTextWidth(byLines.get(i), this.paint);
            float startX = 0;

            // Each row is aligned inside the block's width; drawToCanvas then aligns the block in
            // the box.
            switch (horizontalAlignment) {
                // 居中
                case 1:
                    startX = (realWidth - width2) / 2;
                    break;
                // 右齐
                case 2:
                    startX = (realWidth - width2);
                    break;
                // 左齐
                case 0:
                default:
                    startX = 0;
                    break;
            }

            if (startX < 0)
                startX = 0;

            // 绘制文字
            textCanvas.drawText(byLines.get(i), 0 + startX, 0 - fontMetrics.ascent + (i * perHeight), this.paint);
        }

        drawToCanvas(textBmp, unitChange_OutDataIn(x), unitChange_OutDataIn(y), maxWidth, maxHeight, this.paint);

        // Restores the shared paint's default stroke style.
        paint.setStyle(Paint.Style.STROKE); // 空心

        return 0;
    }

    /**
     * 获取单行文字长度
     *
     * @param content 单行文字
     * @param paint   画笔
     * @return 单行文字长度
     */
    private static float getLineTextWidth(String content, Paint paint) {
        // Sums per-character advance widths, so no pair kerning is applied between characters.
        if (content == null)
            return 0;

        float width = 0;

        for (int j = 0; j < content.length(); j++) {
            char ch = content.charAt(j);

            // 倾斜字体的最后一个字符按实际边界计算宽度
            boolean isLastWord = j >= content.length() - 1 ? true : false;
            boolean isItalic = paint.getTextSkewX() < 0 ? true : false;

            if (isLastWord && isItalic && ch != ' ') {
                Rect bounds = new Rect();
                paint.getTextBounds(String.valueOf(ch), 0, 1, bounds);

                // +1避免getTextWidths和bounds的宽度差
                width += bounds.width() + 1;
            } else {
                float[] widths = {0};
                paint.getTextWidths(String.valueOf(ch), widths);

                width += widths[0];
            }
        }

        return width;
    }

    /**
     * 获取包含文字样式转换符的单行文字长度
     *
     * @param content 单行文字
     * @param paint   画笔，样式转换符会改变其样式
     * @return 单行文字长度
     */
    private static float getLineTextWidthWithChangeFontStyle(String content, Paint paint) {
        // Measures a row containing style markers, skipping the markers and applying them to the
        // given paint, which is left in the row's final style so the next row continues from it.
        if (content == null)
            return 0;

        // tempPaint holds the style of the previous character, for measuring its bounds when
        // italics end.
        Paint tempPaint = new Paint(paint);

        float width = 0;
        char before = ' ';
        float lastWidth = 0;
        boolean escapeNext = false;
        float skewX = 0;

        for (int j = 0; j < content.length(); j++) {
            char ch = content.charAt(j);

            if (ch == '\\' && !escapeNext) {
                escapeNext = true;
                continue;
            }

            if (escapeNext) {
                escapeNext = false;
                if (isFontStyleChar(ch)) {
                    // 倾斜结束时，按上一字符的实际边界修正宽度
                    if (skewX < 0 && before != ' ') {
                        if (ch == 'r' || ch == 'R') {
                            Rect bounds = new Rect();
                            tempPaint.getTextBounds(String.valueOf(before), 0, 1, bounds);
                            width = width - lastWidth + bounds.width();

                            before = ' ';
                        }
                    }

                    changePaintFontStyle(ch, paint);
                    continue;
                }
            }

            float[] widths = {0};
            paint.getTextWidths(String.valueOf(ch), widths);

            lastWidth = widths[0];
            width += widths[0];
            before = ch;
            skewX = paint.getTextSkewX();
            tempPaint = new Paint(paint);
        }

        // 倾斜字体的最后一个字符按实际边界计算宽度
        boolean isItalic = skewX < 0 ? true : false;

        // A row ending in italics counts its last glyph by its bounds plus 1, as getLineTextWidth
        // does.
        if (isItalic && before != ' ') {
            Rect bounds = new Rect();
            paint.getTextBounds(String.valueOf(before), 0, 1, bounds);

            width = width - lastWidth + bounds.width() + 1;// +1避免getTextWidths和bounds的宽度差
        }

        return width;
    }

    /**
     * Sets exactly one base style and clears the other flags; unknown values act as 0.
     */
    private static void setPaintFontStyle(int fontStyle, Paint paint) {
        switch (fontStyle) {
            case 1:// 字体加粗
                paint.setTextSkewX(0f);
                paint.setStrikeThruText(false);
                paint.setUnderlineText(false);
                paint.setFakeBoldText(true);
                break;
            case 2:// 字体倾斜
                paint.setFakeBoldText(false);
                paint.setStrikeThruText(false);
                paint.setUnderlineText(false);
                paint.setTextSkewX(-0.6f);// 倾斜
                break;
            case 3:// 字体加粗加倾斜
                paint.setStrikeThruText(false);
                paint.setUnderlineText(false);
                paint.setFakeBoldText(true);
                paint.setTextSkewX(-0.6f);// 倾斜
                break;
            case 4:// 字体带下划线
                paint.setFakeBoldText(false);
                paint.setTextSkewX(0f);// 设置完后清空
                paint.setStrikeThruText(false);
                paint.setUnderlineText(true);
                break;
            case 8:// 字体带删除线
                paint.setFakeBoldText(false);
                paint.setTextSkewX(0f);// 设置完后清空
                paint.setUnderlineText(false);
                paint.setStrikeThruText(true);
                break;
            case 0:
            default:
                paint.setFakeBoldText(false);
                paint.setTextSkewX(0f);// 设置完后清空
                paint.setStrikeThruText(false);
                paint.setUnderlineText(false);
                break;
        }
    }

    /**
     * Each marker adds one flag, so markers combine, e.g. b then i gives bold italic; only r
     * clears them, all at once. Other characters are ignored.
     */
    private static void changePaintFontStyle(char ch, Paint paint) {
        switch (ch) {
            case 'b':// 字体加粗
            case 'B':// 字体加粗
                paint.setFakeBoldText(true);
                break;
            case 'i':// 字体倾斜
            case 'I':// 字体倾斜
                paint.setTextSkewX(-0.6f);// 倾斜
                break;
            case 'u':// 字体带下划线
            case 'U':// 字体带下划线
                paint.setUnderlineText(true);
                break;
            case 's':// 字体带删除线
            case 'S':// 字体带删除线
                paint.setStrikeThruText(true);
                break;
            case 'r':// 字体恢复正常
            case 'R':// 字体恢复正常
                paint.setFakeBoldText(false);
                paint.setTextSkewX(0f);// 设置完后清空
                paint.setStrikeThruText(false);
                paint.setUnderlineText(false);
                break;
            default:
                break;
        }
    }

    /**
     * Letters recognised after a backslash as style markers, in either case.
     */
    private static boolean isFontStyleChar(char ch) {
        return ch == 'r' || ch == 'R' //
                || ch == 'b' || ch == 'B' //
                || ch == 'i' || ch == 'I' //
                || ch == 's' || ch == 'S' //
                || ch == 'u' || ch == 'U' //
                ;
    }

    /**
     * Greedy wrap by character advance width: a character that would push the row past
     * realItemWidth starts a new row. A newline forces a break, and an empty row is kept only for
     * a newline that starts the text or follows another newline; a, newline, newline, b gives the
     * rows a, empty, b, while a trailing newline adds nothing.
     */
    private static List<String> getStringList(String content, float fontSize, float realItemWidth, Paint paint) {

        if (content == null)
            return null;

        List<String> byLines = new ArrayList<String>();
        StringBuilder perLine = new StringBuilder();
        float perLineRealWidth = 0;
        boolean newLine = true;

        for (int i = 0; i < content.length(); i++) {
            char ch = content.charAt(i);

            if (ch == '\n')// 换行符，直接下一行
            {
                if ((perLine != null && !perLine.toString().equalsIgnoreCase("")) || newLine)
                    byLines.add(perLine.toString());

                perLine = new StringBuilder();
                newLine = true;
                perLineRealWidth = 0;
                continue;
            }

            float width = 0f;
            float[] widths = new float[1];
            paint.getTextWidths(String.valueOf(ch), widths);
            width = widths[0];

            // A single character wider than the limit still gets a row of its own, since an empty
            // row is not added here.
            if ((perLineRealWidth + width) > realItemWidth) // 如果在width的前提下，不能容纳下一个字符，则将上一字符串累计加入
            {
                if (perLine != null && !perLine.toString().equalsIgnoreCase(""))
                    byLines.add(perLine.toString());

                perLine = new StringBuilder();
                perLineRealWidth = 0;
            }

            perLine.append(ch);
            perLineRealWidth += width;
            newLine = false;
        }

        // 处理最后一行
        if (perLine != null && !perLine.toString().equalsIgnoreCase(""))
            byLines.add(perLine.toString());

        return byLines;
    }

    /**
     * 获取包含文字样式转换符的文本行列表
     *
     * @param content       文本内容
     * @param fontSize      字体大小
     * @param realItemWidth 文本每行的最大值宽度
     * @param paint         画笔
     * @return 文本行列表
     */
    private static List<String> getStringListWithChangeFontStyle(String content, float fontSize, float realItemWidth, Paint paint) {

        // Same wrapping as getStringList, except that a backslash and a following style letter are
        // copied into the row without width, and the paint copy follows the markers so widths
        // match the style in force.
        if (content == null)
            return null;

        Paint tempPaint = new Paint(paint);

        List<String> byLines = new ArrayList<String>();
        StringBuilder perLine = new StringBuilder();
        float perLineRealWidth = 0;
        boolean newLine = true;
        boolean escapeNext = false;

        for (int i = 0; i < content.length(); i++) {
            char ch = content.charAt(i);

            if (ch == '\n')// 换行符，直接下一行
            {
                if ((perLine != null && !perLine.toString().equalsIgnoreCase("")) || newLine)
                    byLines.add(perLine.toString());

                perLine = new StringBuilder();
                newLine = true;
                perLineRealWidth = 0;
                continue;
            }

            // Backslashes stay in the text so drawRichText can read the markers again; before a
            // non-marker the backslash is kept and the next character is measured normally.
            if (ch == '\\' && !escapeNext) {
                perLine.append(ch);
                escapeNext = true;
                newLine = false;
                continue;
            }

            if (escapeNext) {
                escapeNext = false;
                if (isFontStyleChar(ch)) {
                    perLine.append(ch);
                    if (tempPaint.getTextSkewX() < 0) {
                        if (ch == 'r' || ch == 'R') {
                            // Ending italics reserves the slant's overhang: font size times the
                            // absolute skew, e.g. 24 pixels at size 40 with skew -0.6.
                            perLineRealWidth += tempPaint.getTextSize() * Math.abs(tempPaint.getTextSkewX());
                        }
                    }

                    changePaintFontStyle(ch, tempPaint);
                    newLine = false;
                    continue;
                }
            }

            float width = 0f;
            float[] widths = new float[1];
            tempPaint.getTextWidths(String.valueOf(ch), widths);
            width = widths[0];

            if ((perLineRealWidth + width) > realItemWidth) // 如果在width的前提下，不能容纳下一个字符，则将上一字符串累计加入
            {
                if (perLine != null && !perLine.toString().equalsIgnoreCase(""))
                    byLines.add(perLine.toString());

                perLine = new StringBuilder();
                perLineRealWidth = 0;
            }

            perLine.append(ch);
            perLineRealWidth += width;
            newLine = false;
        }

        // 处理最后一行
        if (perLine != null && !perLine.toString().equalsIgnoreCase(""))
            byLines.add(perLine.toString());

        return byLines;
    }

    /**
     * 绘制二维码
     *
     * @param content 二维码内容
     * @param x       坐标X
     * @param y       坐标Y
     * @param width   宽度
     * @param height  高度
     * @param type    条码类型，41为QR码，43为PDF417
     * @return 结果码，成功为0
     */
    private int draw2DCode(String content, int x, int y, int width, int height, int type) {
        int nResult = startPageCheck();
        if (nResult != 0)
            return nResult;

        // Both sizes zero, a negative size or empty content returns 1; if only one size is zero
        // the other is used for both, e.g. 0 by 500 becomes 500 by 500.
        if (TextUtils.isEmpty(content) || width < 0 || height < 0 || (width == 0 && height == 0))
            return 1;

        if (!(width > 0 && height > 0))
            width = height = Math.max(width, height);// 宽或高为0时，自动设宽高为两者的最大值

        float mX = unitChange_OutDataIn(x), mY = unitChange_OutDataIn(y);
        float mWidth = unitChange_OutDataIn(width), mHeight = unitChange_OutDataIn(height);

        // Only 43 picks PDF417; any other type is encoded as QR.
        EncodeResult eResult = (type == 43) ? new Pdf417Encoder().encode(content) : new QRCodeEncoder().encode(content);
        if (eResult == null || eResult.matrix == null)
            return 1;

        // Both symbol kinds are turned into a bitmap by the same helper.
        Bitmap bmp = QRCodeEncoder.createBitmap(eResult.matrix);
        if (bmp == null) {
            return 2;
        }

        // A QR code is kept square at the shorter side, and the spare length is placed by
        // alignment. For width 300 and height 500, centred, y moves down 100 and the height
        // becomes 300.
        if (type == 43) {
            // A PDF417 symbol fills the whole area.
        } else if (mWidth < mHeight) {
            float deviation = 0;
            switch (verticalAlignment) {
                // 上对齐
                case 0:
                    break;
                // 下对齐
                case 2:
                    deviation = (mHeight - mWidth);
                    break;
                // 居中
                default:
                    deviation = (mHeight - mWidth) / 2;
                    break;
            }

            mY = mY + deviation;
            mHeight = mWidth;
        } else {
            float deviation = 0;
            switch (horizontalAlignment) {
                // 左齐
                case 0:
                    break;
                // 右齐
                case 2:
                    deviation = (mWidth - mHeight);
                    break;
                // 居中
                default:
                    deviation = (mWidth - mHeight) / 2;
                    break;
            }

            mX = mX + deviation;
            mWidth = mHeight;
        }

        // Rotation comes after squaring, so the square target needs no side swap. A PDF417 is
        // drawn into the area as given, as a 1D barcode is.
        bmp = adjustBitmapRotation(bmp, this.orientation);

        RectF rectF = new RectF(mX, mY, mX + mWidth, mY + mHeight);

        // The symbol bitmap is stretched to the target rectangle.
        canvas.drawBitmap(bmp, null, rectF, paint);

        return 0;
    }

    /**
     * Offset of the item inside maxHeight. Centre is the same at every orientation; top and bottom
     * swap ends for 90 and 180 so they stay relative to the rotated item, e.g. top at 180 gives
     * maxHeight - mh.
     */
    private float getVerticalAlignmentYaxis(float mh, float maxHeight) {
        float y = 0;
        switch (verticalAlignment) {
            case 1:// 居中
                y = (maxHeight - mh) / 2;
                break;
            case 2:// 下对齐
                switch (orientation) {
                    case 0:
                    case 270:
                        y = maxHeight - mh;
                        break;
                    default:
                        break;
                }
                break;
            case 0:// 上对齐
            default:
                switch (orientation) {
                    case 90:
                    case 180:
                        y = maxHeight - mh;
                        break;
                    default:
                        break;
                }
                break;
        }

        return y;
    }

    /**
     * Right alignment puts the item at the far end for 0 and 90, left alignment does so for 180
     * and 270, because rotation flips the item's left and right sides.
     */
    private float getHorizontalAlignmentXaxis(float mw, float maxWidth) {
        float x = 0;

        switch (horizontalAlignment) {
            case 1:// 居中
                x = (maxWidth - mw) / 2;
                break;
            case 2:// 右齐
                switch (orientation) {
                    case 0:
                    case 90:
                        x = maxWidth - mw;
                        break;
                    default:
                        break;
                }
                break;
            case 0:// 左齐
            default:
                switch (orientation) {
                    case 180:
                    case 270:
                        x = maxWidth - mw;
                        break;
                    default:
                        break;
                }
                break;
        }

        return x;
    }

    /**
     * Shift of the top-left corner in user units: weight / 2 for pen alignment 1 (integer
     * division, so 5 gives 2), and 0 for alignment 0.
     */
    private int getOffsetForRectLeftTopByPenAlignment(int weight) {
        int leftTopOffset = 0;
        switch (penAlignment) {
            case 0:
                leftTopOffset = 0;
                break;
            case 1:
            default:
                leftTopOffset = weight / 2;
                break;
        }

        return leftTopOffset;
    }

    /**
     * Shift of the bottom-right corner: -weight / 2 for alignment 1, -weight for 0. With alignment
     * 0 and weight 10 a box from 0 to 100 becomes a path from 0 to 90, whose stroke spans -5 to
     * 95.
     */
    private int getOffsetForRectRightBottomByPenAlignment(int weight) {
        int offset = 0;

        switch (penAlignment) {
            case 0:
                offset = -weight;
                break;
            default:
            case 1:
                offset = -(weight / 2);
                break;
        }

        return offset;
    }

    /**
     * With pen alignment 0 the line is drawn as given; otherwise a non-vertical line is shifted
     * sideways by half the weight toward larger y, see getLineNewPoint. A vertical line is drawn
     * unshifted in both cases.
     */
    private int drawLineToCanvas(float startX, float startY, float endX, float endY, float mWeight) {
        if (mWeight < 0)
            return 1;

        paint.setStyle(Paint.Style.STROKE); // 空心
        paint.setStrokeWidth(mWeight);// 设置画笔宽度

        if (penAlignment == 0)
            canvas.drawLine(startX, startY, endX, endY, paint);
        else// 默认居中对齐
        {
            if (startX == endX)// 垂直方向的线
                canvas.drawLine(startX, startY, endX, endY, paint);
            else {
                double slope = getSlope(startX, startY, endX, endY);
                float[] newPoint = {startX, startY, endX, endY};
                getLineNewPoint(slope, newPoint, mWeight);
                canvas.drawLine(newPoint[0], newPoint[1], newPoint[2], newPoint[3], paint);
            }
        }

        return 0;
    }

    /**
     * Moves both endpoints by a vector perpendicular to the line, of length half the weight, with
     * a positive y part. Example: slope 1 and weight 10 give newX = 5 / √2, about 3.54, so each
     * point moves by (-3.54, +3.54).
     */
    private void getLineNewPoint(double slope, float[] newPoint, float mWeight) {
        float halfWeight = mWeight / 2;

        if (slope > 0) {// 向左平移
            double newX = 1 / Math.sqrt(1 + Math.pow(slope, 2)) * halfWeight;
            double newY = slope * newX;

            newPoint[0] = (float) (newPoint[0] - newY);
            newPoint[1] = (float) (newPoint[1] + newX);
            newPoint[2] = (float) (newPoint[2] - newY);
            newPoint[3] = (float) (newPoint[3] + newX);
        } else if (slope < 0) {
            double newX = 1 / Math.sqrt(1 + Math.pow(slope, 2)) * halfWeight;
            double newY = Math.abs(slope) * newX;

            newPoint[0] = (float) (newPoint[0] + newY);
            newPoint[1] = (float) (newPoint[1] + newX);
            newPoint[2] = (float) (newPoint[2] + newY);
            newPoint[3] = (float) (newPoint[3] + newX);
        } else// 水平线
        {
            // A horizontal line moves straight down by half the weight.
            newPoint[1] += halfWeight;
            newPoint[3] += halfWeight;
        }
    }

    /**
     * Returns dy / dx; for a vertical line dx is zero and the result is positive or negative
     * infinity following the sign of dy, which getDashLineNextPoint uses to pick the direction.
     */
    private double getSlope(double startX, float startY, double endX, double endY) {
        double deltaX = startX - endX;
        double deltaY = startY - endY;

        return deltaY / deltaX;
    }

    /**
     * Builds the segment lengths in pixels by cycling through the pattern until the line length is
     * reached, shortening the last one to end on the line. Example: pattern 10, 5 on a 32-pixel
     * line gives 10, 5, 10, 5, 10, a total of 40, and the last is cut to 2.
     */
    private List<Float> getDashLineList(int[] dash_array, int length, double lineLen) {
        if (dash_array == null || dash_array.length <= 0 || length <= 0 || lineLen <= 0)
            return null;

        // A negative entry, or used leading entries that are all zero, returns null. All zeros
        // could never reach the line length.
        boolean hasDash = false;
        for (int k = 0; k < dash_array.length; k++) {
            int i = dash_array[k];
            if (i < 0) {
                return null;
            }

            if (i > 0 && k < length) {
                hasDash = true;
            }
        }

        if (!hasDash)
            return null;

        List<Float> lines = new ArrayList<Float>();
        double totalLen = 0;
        // A length above the array size is capped to the array size.
        if (dash_array.length < length)
            length = dash_array.length;

        // The while loop repeats the pattern; since at least one used entry is positive, each pass
        // adds length and the loop ends.
        while (totalLen < lineLen)
            for (int index = 0; index < length; index++) {
                float stepLen = unitChange_OutDataIn(dash_array[index]);
                if (stepLen < 0)
                    return null;// 数值无效

                totalLen += stepLen;
                lines.add(stepLen);

                if (totalLen >= lineLen)
                    break;
            }

        // 超出直线长度时缩短最后一段，结果为负则取0
        if (totalLen > lineLen && lines.size() > 0) {
            float lastLen = (float) (lines.get(lines.size() - 1) - (totalLen - lineLen));
            lines.set(lines.size() - 1, lastLen < 0 ? 0f : lastLen);
        }

        return lines;
    }

    /**
     * Writes into entries 2 and 3 the point stepLen along the line from entries 0 and 1: for a
     * finite slope s it moves right by stepLen / √(1 + s²) and vertically by the matching amount,
     * its sign following the slope. E.g. slope 0.75 and step 10 move 8 right and 6 down.
     */
    private void getDashLineNextPoint(float[] oldPoints, double stepLen, double slope, float mWeight) {
        double newX = oldPoints[0];
        double newY = oldPoints[1];
        double startX = oldPoints[0];
        double startY = oldPoints[1];

        // Negative infinity comes from a vertical line whose start is above its end, so the step
        // goes down; positive infinity steps up.
        if (slope == Double.NEGATIVE_INFINITY) {// 负无穷
            newX = startX;
            newY = startY + stepLen;
        } else if (slope == Double.POSITIVE_INFINITY)// 正无穷
        {
            newX = startX;
            newY = startY - stepLen;
        } else if (slope >= 0) {
            newX = startX + Math.sqrt(1 / (1 + Math.pow(slope, 2))) * stepLen;
            newY = startY + stepLen * Math.sqrt(Math.pow(slope, 2) / (1 + Math.pow(slope, 2)));
        } else if (slope < 0) {
            newX = startX + Math.sqrt(1 / (1 + Math.pow(slope, 2))) * stepLen;
            newY = startY - stepLen * Math.sqrt(Math.pow(slope, 2) / (1 + Math.pow(slope, 2)));
        } else {
            newX = 0;
            newY = 0;
        }

        oldPoints[2] = (float) newX;
        oldPoints[3] = (float) newY;
    }

    // 将第一页保存为PNG文件
    @SuppressLint("SdCardPath")
    private void saveBitmap() {
        File saveFile = new File("/sdcard/alipay/", "label.png");
        if (saveFile.exists()) {
            saveFile.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(saveFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bmpList.getFirst().compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 灰度图按浓度级别，生成黑白位图 */
    private static Bitmap toBlackWhiteBmp(Bitmap bmp, int noe) {
        // Converts in place: each pixel whose luminance 0.3 R + 0.59 G + 0.11 B is at or above noe
        // becomes white, else black, with alpha ignored. With the default 0xC0 (192), grey 200
        // turns white and grey 150 black; noe 0 turns every pixel white.
        if (bmp == null || bmp.getHeight() <= 0 || bmp.getWidth() <= 0)
            return null;

        int height = bmp.getHeight();
        int width = bmp.getWidth();

        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int colorA = bmp.getPixel(x, y);
                bmp.setPixel(x, y, Color.red(colorA) * 0.3 + Color.green(colorA) * 0.59 + Color.blue(colorA) * 0.11 >= noe ? Color.WHITE : Color.BLACK);
            }

        return bmp;
    }

    /** 单位由输入数据转为输出数据 */
    private float unitChange_OutDataIn(int x) {
        // Converts a user value to pixels; in 0.01 mm, 500 at 203 DPI gives 5 × 7.99, about 40
        // pixels.
        float res = x;
        if (scaleUnit == 1)// 0.01毫米
        {
            res = (x / 100f) * pixelsPerMM;
        }

        return res;
    }

    /** 单位由输出数据转为输入数据 */
    private int unitChange_IndataOut(float x) {
        // Converts pixels back to the user unit, rounding up; e.g. 80 pixels at 203 DPI is about
        // 10.01 mm, returned as 1001.
        int res = Math.round((float) Math.ceil(x));
        if (scaleUnit == 1)// 0.01毫米
        {
            res = Math.round((float) Math.ceil((x / pixelsPerMM) * 100f));
        }

        return res;
    }

    /** 调整旋转 */
    private static Bitmap adjustBitmapRotation(Bitmap bmp, int fixedOrientation) {
        // Returns a new ARGB_8888 bitmap, turned about its centre by the given degrees, so the
        // source is not changed; returns null for a null source or when memory runs out.
        if (bmp == null)
            return null;

        if (fixedOrientation == 0)// 复制到新的ARGB位图
        {
            Bitmap tempBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Paint tempPaint = new Paint();
            tempPaint.setColor(Color.BLACK);
            Canvas canvas = new Canvas(tempBitmap);
            canvas.drawBitmap(bmp, 0, 0, tempPaint);

            return tempBitmap;
        }

        Matrix matrix = new Matrix();
        // createBitmap with this matrix sizes the result to the rotated bounds, so 90 and 270 swap
        // width and height.
        matrix.setRotate(fixedOrientation, (float) bmp.getWidth() / 2, (float) bmp.getHeight() / 2);
        Bitmap tempBmp = null;
        try {
            tempBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            // 内存不足
            return null;
        }

        // 复制到新的ARGB位图
        Bitmap tempBitmap = Bitmap.createBitmap(tempBmp.getWidth(), tempBmp.getHeight(), Bitmap.Config.ARGB_8888);
        Paint tempPaint = new Paint();
        tempPaint.setColor(Color.BLACK);

        Canvas canvas = new Canvas(tempBitmap);
        canvas.drawBitmap(tempBmp, 0, 0, tempPaint);

        return tempBitmap;
    }

    /**
     * For 90 and 270 the item's own height lies along the box width, so the two are swapped.
     */
    private static float getItemHeight(float maxWidth, float maxHeight, int cOrPDrrection) {
        float realHeight = maxHeight;
        if (cOrPDrrection == 90 || cOrPDrrection == 270) {
            realHeight = maxWidth;
        }

        return realHeight;
    }

    /**
     * Mirror of getItemHeight: for 90 and 270 the item's own width lies along the box height.
     */
    private static float getItemWidth(float maxWidth, float maxHeight, int cOrPDrrection) {
        float realWidth = maxWidth;
        if (cOrPDrrection == 90 || cOrPDrrection == 270) {
            realWidth = maxHeight;
        }

        return realWidth;
    }
}
