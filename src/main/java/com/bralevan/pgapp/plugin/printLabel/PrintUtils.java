/*
 * Wraps the LPAPI label printer SDK: the constructor opens the chosen Bluetooth device by name
 * and, if that succeeds, marks it as the LINIAN brand so later print calls draw an image and a
 * caption onto one label job.
 */
package com.bralevan.pgapp.plugin.printLabel;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import com.syrovia.lpapi.LPAPI;

/**
 * 打印机对接
 */

public class PrintUtils {

    /**
     * 0 when opening failed, LINIAN when it succeeded.
     */
    private int PRINT_BRAND;

    public final static int LINIAN = 20;

    LPAPI api = LPAPI.Factory.createInstance();

    /**
     * 连接蓝牙打印
     */
    public PrintUtils(BluetoothDevice device){
        PRINT_BRAND = getPrintType(device);
        init();
    }

    private void init(){
        switch (PRINT_BRAND){
            case LINIAN:
                api.isPrinterOpened();
                break;
        }
    }


    public int getPrintType(BluetoothDevice device){
        int result = 0;
        if(api.openPrinter(device.getName()) == true){
            result = LINIAN;
        }
        return result;
    }


    /**
     * 打印
     * @param bm 图标bitmap
     * @param name 二维码名称
     */
    public boolean print(Bitmap bm, String name){
        switch (PRINT_BRAND){
            case LINIAN:
                return linianPrint(bm, name);
            // If the printer could not be opened, print returns false without sending anything.
            default:
                return false;
        }
    }

    private boolean linianPrint(Bitmap bm, String name){
        api.startJob(45, 100 ,0);
        api.drawBitmap(bm, 2, 10, 35, 35);
        api.drawText(name, 2, 50, 35, 0, 3, 0);
        return api.commitJob();
    }
}
