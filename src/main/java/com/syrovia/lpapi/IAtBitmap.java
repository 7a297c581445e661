package com.syrovia.lpapi;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.io.InputStream;
import java.util.List;

/**
 * 基于位图的标签打印接口：打印任务、打印页、文本、条码、图形和图片。<br/>
 * 除特别说明外，返回值为结果码，0 表示成功；尺寸单位由 startJob 的 scaleUnit 决定（0：像素，1：0.01毫米）。
 */
public interface IAtBitmap {
    void setBackground(int color);
    int startJob(int labelWidth, int labelHeight, int gap, int orientation, int scaleUnit, String jobName);
    int startJob(int labelWidth, int labelHeight);
    int startJob(int labelWidth, int labelHeight, int orientation);
    int startJob(int labelWidth, int labelHeight, int orientation, int scaleUnit);
    int abortJob();
    int endJob();
    int getJobPages(List<Bitmap> bitmaps);
    List<Bitmap> getJobPages();
    int startPage();
    int endPage();
    int setItemOrientation(int orientation);
    int getItemOrientation();
    int setItemHorizontalAlignment(int horizontalAlignment);
    int getItemHorizontalAlignment();
    int setItemVerticalAlignment(int verticalAlignment);
    int getItemVerticalAlignment();
    int setItemPenAlignment(int penAlignment);
    int getItemPenAlignment();
    Point getStrPrintSize(String content, int fontSize, int fontStyle);
    int drawText(String content, int x, int y, int width, int height, int fontSize, int fontStyle);
    int drawText(String content, int x, int y, int fontSize, int fontStyle);
    int drawText(String content, int x, int y, int fontSize);
    int drawRichText(String content, int x, int y, int width, int height, int fontSizeMax, int fontStyle);
    int draw1DBarcode(String content, int barcodedType, int x, int y, int width, int height, int drawTextHeight);
    int draw1DBarcode(String content, int x, int y, int width, int height);
    int draw2DQRCode(String content, int x, int y, int width, int height);
    int draw2DQRCode(String content, int x, int y, int size);
    int draw2DPdf417(String content, int x, int y, int width, int height);
    int drawRectangle(int x, int y, int width, int height, int weight);
    int drawFillRectangle(int x, int y, int width, int height);
    int drawRoundRectangle(int x, int y, int width, int height, int rx, int ry, int weight);
    int drawRoundRectangle(int x, int y, int width, int height, int r, int weight);
    int drawFillRoundRectangle(int x, int y, int width, int height, int rx, int ry);
    int drawFillRoundRectangle(int x, int y, int width, int height, int r);
    int drawEllipse(int x, int y, int width, int height, int weight);
    int drawEllipse(int x, int y, int r, int weight);
    int drawFillEllipse(int x, int y, int width, int height);
    int drawFillEllipse(int x, int y, int r);
    int drawLine(int startX, int startY, int endX, int endY, int weight);
    int drawDashLine(int x1, int y1, int x2, int y2, int weight, int[] dash_array, int length);
    int drawDashLine(int x1, int y1, int x2, int y2, int weight, int dash, int space);
    int drawDashLine(int x1, int y1, int x2, int y2, int weight, int dash, int space, int dash2, int space2);
    int drawImage(String fileName, int x, int y, int width, int height, int noe);
    int drawImage(String fileName, int x, int y, int width, int height);
    int drawImage(String fileName, int x, int y);
    int drawBitmap(Bitmap bmp, int x, int y, int width, int height, int noe);
    int drawBitmap(Bitmap bmp, int x, int y, int width, int height);
    int drawBitmap(Bitmap bmp, int x, int y);
    int drawBitmap(InputStream stream, int x, int y, int width, int height, int noe);
    int drawBitmap(InputStream stream, int x, int y, int width, int height);
    int drawBitmap(InputStream stream, int x, int y);
}
