package com.syrovia.printer;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.data.Command;

/**
 * Stand-in for the label printer driver's parameter types (the driver itself is a device): the
 * printer parameters that Command and BitmapPackage read, and the address type conversion.
 */
public interface IDzPrinter2 {

    class PrinterParam implements Cloneable {
        public String deviceName;
        public String deviceAddress;
        public int deviceAddrType;
        public int printerDPI;
        public int printerWidth;
        public int hardwareFlags;
        public int softwareFlags;

        /**
         * Takes every parameter the driver knows; the stand-in keeps those the SDK reads.
         */
        public PrinterParam(int deviceType, String deviceName, String hardwareVersion, String softwareVersion,
                            String deviceAddress, int deviceAddrType, int printerDPI, int printerWidth,
                            int printDarkness, int printSpeed, int gapType, int gapLength, int motorMode,
                            int autoPowerOff, int language, int[] capGapTypes, int[] capMotorModes,
                            int[] capLanguages, String manufacturer, String seriesName,
                            int hardwareFlags, int softwareFlags, int peripheralFlags) {
            this.deviceName = deviceName;
            this.deviceAddress = deviceAddress;
            this.deviceAddrType = deviceAddrType;
            this.printerDPI = printerDPI;
            this.printerWidth = printerWidth;
            this.hardwareFlags = hardwareFlags;
            this.softwareFlags = softwareFlags;
        }

        @Override
        public PrinterParam clone() {
            try {
                return (PrinterParam) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    class DeviceAddrTypeConverter {
        /**
         * The Command.DEVICE_ADDRTYPE_* code of a printer's Bluetooth type.
         */
        public static int type(BluetoothUtils.PrinterType type) {
            if (type == null || type == BluetoothUtils.PrinterType.None)
                return Command.DEVICE_ADDRTYPE_UNKNOWN;
            return type == BluetoothUtils.PrinterType.BLE ? Command.DEVICE_ADDRTYPE_BT_BLE : Command.DEVICE_ADDRTYPE_BT_SPP;
        }
    }
}
