package com.syrovia.lpapi;

import android.graphics.Bitmap;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter;

import java.util.List;

/**
 * Stand-in for the label printer driver's print API (the printer is a Bluetooth device, which is
 * not here). Sizes are in millimetres. The label is drawn by the SDK's AtBitmap (in 0.01 mm) and
 * each page goes to the stand-in DzPrinter, which keeps what it was sent.
 */
public class LPAPI {

    public static class Factory {
        public static LPAPI createInstance() {
            return new LPAPI();
        }
    }

    protected DzPrinter mPrinter;
    protected AtBitmap mAtBitmap = new AtBitmap(null);

    /**
     * Opens the paired printer with this name (or MAC address).
     */
    public boolean openPrinter(String printerName) {
        IDzPrinter.PrinterAddress address = BluetoothUtils.getPrinterByName(printerName);
        if (address == null)
            return false;

        mPrinter = new DzPrinter(address);
        mAtBitmap = new AtBitmap(mPrinter);
        return true;
    }

    public boolean isPrinterOpened() {
        return mPrinter != null;
    }

    /** The opened printer, null when none is open. */
    public DzPrinter getPrinter() {
        return mPrinter;
    }

    public boolean startJob(double width, double height, int orientation) {
        return mAtBitmap.startJob(toUnit(width), toUnit(height), orientation) == 0;
    }

    public boolean drawBitmap(Bitmap bitmap, double x, double y, double width, double height) {
        return mAtBitmap.drawBitmap(bitmap, toUnit(x), toUnit(y), toUnit(width), toUnit(height)) == 0;
    }

    public boolean drawText(String text, double x, double y, double width, double height, double fontHeight, int fontStyle) {
        return mAtBitmap.drawText(text, toUnit(x), toUnit(y), toUnit(width), toUnit(height), toUnit(fontHeight), fontStyle) == 0;
    }

    /**
     * Ends the job and prints its pages. False when no printer is open, the job has no page or a
     * page fails.
     */
    public boolean commitJob() {
        if (mPrinter == null || mAtBitmap.endJob() != 0)
            return false;

        List<Bitmap> pages = mAtBitmap.getJobPages();
        for (Bitmap page : pages) {
            if (!mPrinter.print(page, null))
                return false;
        }
        return true;
    }

    /** Millimetres to AtBitmap's 0.01 mm. */
    protected static int toUnit(double mm) {
        return (int) Math.round(mm * 100);
    }
}
