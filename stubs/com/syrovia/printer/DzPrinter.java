package com.syrovia.printer;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.syrovia.data.Command;
import com.syrovia.data.PackageBuffer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the label printer driver (a Bluetooth printer, which is not here). It packs each
 * page with the SDK's BitmapPackage as the driver does, and keeps the pages and the bytes it
 * would have written to the printer, so a run can read back what was printed.
 */
public class DzPrinter implements IDzPrinter {
    /** The printed pages, in order. */
    public final List<Bitmap> printedPages = new ArrayList<Bitmap>();
    /** The bytes sent for each printed page. */
    public final List<byte[]> printedData = new ArrayList<byte[]>();

    protected final IDzPrinter2.PrinterParam mParam;
    protected final PrinterInfo mInfo = new PrinterInfo();

    public DzPrinter(IDzPrinter.PrinterAddress address) {
        mParam = Command.getDefaultParam(address);
        mInfo.deviceDPI = mParam.printerDPI;
    }

    /**
     * The stand-in speaks only the current package format, so no legacy printer is recognised.
     */
    public static boolean getSupportOldPackage() {
        return false;
    }

    @Override
    public PrinterInfo getPrinterInfo() {
        return mInfo;
    }

    public boolean print(Bitmap page, Bundle extraData) {
        BitmapPackage pkg = new BitmapPackage(mParam);
        if (!pkg.print(page, extraData))
            return false;

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (PackageBuffer.PackageListBuffer buffer = pkg.getBufferList().head(); buffer != null; buffer = buffer.next())
            data.write(buffer.getBuffer(), 0, buffer.getBufLen());
        printedPages.add(page);
        printedData.add(data.toByteArray());
        return true;
    }
}
