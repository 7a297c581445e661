package com.syrovia.printer;

import android.bluetooth.BluetoothDevice;

import com.syrovia.bluetooth.BluetoothUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the label printer driver's printer interface (the driver talks to a Bluetooth
 * device, which is not here). Only what the SDK's code calls: the printer's DPI, printer addresses
 * and the list of paired printers.
 */
public interface IDzPrinter {

    PrinterInfo getPrinterInfo();

    class PrinterInfo {
        public int deviceDPI;
    }

    class PrinterAddress {
        public String shownName;
        public String macAddress;
        public BluetoothUtils.PrinterType addressType;
    }

    class Factory {
        /**
         * The paired Bluetooth devices whose names are printer names.
         */
        public static List<PrinterAddress> getAllPrinters() {
            List<PrinterAddress> printers = new ArrayList<PrinterAddress>();
            for (BluetoothDevice device : BluetoothUtils.getBondedPrinters()) {
                PrinterAddress address = new PrinterAddress();
                address.shownName = device.getName();
                address.macAddress = device.getAddress();
                address.addressType = BluetoothUtils.getPrinterType(device);
                printers.add(address);
            }
            return printers;
        }
    }
}
