/*
 * Helper functions around the default Android Bluetooth adapter and printer identification.
 * Adapter calls are wrapped so that a missing adapter or any thrown error yields false, null, an
 * empty string or BOND_NONE instead of an exception. Bonding and PIN calls reach BluetoothDevice
 * methods by reflection. Printers are recognised by parsing the serial after the last dash of a
 * device name: a weighted check digit is validated, and the Bluetooth mode and, optionally, Wi-Fi
 * and DPI are written into a PrinterCapability. A six-character mark decodes the same capabilities
 * and can be cross-checked against a name, while getBondedPrinters and getPrinterByName apply this
 * matching to the bonded device list and the printer factory.
 */
package com.syrovia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.text.TextUtils;

import com.syrovia.common.DzLog;
import com.syrovia.common.DzString;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.R;
import com.syrovia.view.DzResource;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothUtils {
    public static final DzLog Log = DzLog.getLog("Bluetooth.Utils");

    public static final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";

    public static final int BOND_PAIRING_REQUEST = 10000;

    /**
     * 序列号校验位对照表
     */
    static final String sDeTongCheckSum = "5682904137";

    /**
     * 蓝牙串口UUID
     */
    public static final UUID BLUETOOTH_SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * getDefaultAdapter returns null on devices without Bluetooth, which is reported as disabled;
     * any throwable is logged and also gives false.
     */
    public static boolean isAdapterEnabled() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return false;
            }
            return adapter.isEnabled();
        } catch (Throwable t) {
            Log.e("", "BluetoothUtils.isAdapterEnabled() failed for %s", t.toString());
        }
        return false;
    }

    /**
     * Returns null, not an empty set, when there is no adapter or the call throws, so callers must
     * check before iterating as getBondedPrinters does.
     */
    public static Set<BluetoothDevice> getBondedDevices() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return null;
            }
            return adapter.getBondedDevices();
        } catch (Throwable t) {
            Log.e("", "BluetoothUtils.getBondedDevices() failed for %s", t.toString());
        }
        return null;
    }

    /**
     * 获得当前已绑定的打印机
     */
    public static Set<BluetoothDevice> getBondedPrinters() {
        // Keeps bonded devices whose names pass getPrinterType with legacy names allowed; the
        // result is never null, only empty when nothing matches or the adapter is missing.
        Set<BluetoothDevice> devices = getBondedDevices();
        Set<BluetoothDevice> printers = new HashSet<>();
        if (devices != null) {
            for (BluetoothDevice device : devices) {
                if (isPrinterDevice(device))
                    printers.add(device);
            }
        }
        return printers;
    }

    public static BluetoothDevice getRemoteDevice(String address) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return null;
            }
            return getRemoteDevice(adapter, address);
        } catch (Throwable t) {
            Log.e("", "BluetoothUtils.getRemoteDevice(%s) failed for %s", address, t.toString());
        }
        return null;
    }

    /**
     * adapter.getRemoteDevice throws IllegalArgumentException for a malformed address; that and
     * any other exception is logged and turned into null.
     */
    public static BluetoothDevice getRemoteDevice(BluetoothAdapter adapter, String address) {
        if (adapter == null) return null;

        try {
            return adapter.getRemoteDevice(address);
        } catch (Exception e) {
            Log.e("", "BluetoothUtils.getRemoteDevice(.., %s) failed for %s", address, e.toString());
        }
        return null;
    }

    public static String getDeviceName(String address) {
        return getDeviceName(BluetoothAdapter.getDefaultAdapter(), address);
    }

    /**
     * Gives an empty string when the address cannot be resolved or any error occurs.
     */
    public static String getDeviceName(BluetoothAdapter adapter, String address) {
        try {
            BluetoothDevice device = getRemoteDevice(adapter, address);
            if (device != null) {
                return device.getName();
            }
        } catch (Throwable t) {
        }
        return "";
    }

    public static int getDeviceBondState(String address) {
        return getDeviceBondState(BluetoothAdapter.getDefaultAdapter(), address);
    }

    /**
     * Any failure, including an unresolvable address or missing adapter, is reported as BOND_NONE,
     * so callers cannot tell an error from an unbonded device.
     */
    public static int getDeviceBondState(BluetoothAdapter adapter, String address) {
        try {
            BluetoothDevice device = getRemoteDevice(adapter, address);
            if (device == null) return BluetoothDevice.BOND_NONE;

            return device.getBondState();
        } catch (Throwable t) {
        }
        return BluetoothDevice.BOND_NONE;
    }

    /**
     * Invokes the device's public createBond() by name through reflection; a null device, a
     * missing method or a failed invocation prints the stack trace and returns false.
     */
    public static boolean createBond(BluetoothDevice device) {
        boolean result = false;
        try {
            Method creMethod = device.getClass().getMethod("createBond");
            result = (Boolean) creMethod.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same reflective pattern as createBond, calling removeBond().
     */
    public static boolean removeBond(BluetoothDevice device) {
        boolean result = false;
        try {
            Method creMethod = device.getClass().getMethod("removeBond");
            result = (Boolean) creMethod.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Encodes the PIN as UTF-8 first; a null pin or encoding error returns false without logging.
     */
    public static boolean setPin(BluetoothDevice device, String pin) {
        try {
            return setPin(device, pin.getBytes("UTF-8"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Looks up setPin with a single byte[] parameter by reflection; errors print the stack trace
     * and give false.
     */
    public static boolean setPin(BluetoothDevice device, byte[] pin) {
        boolean result = false;
        try {
            Method creMethod = device.getClass().getMethod("setPin", byte[].class);
            result = (Boolean) creMethod.invoke(device, pin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean cancelPairingUserInput(BluetoothDevice device) {
        boolean result = false;
        try {
            Method creMethod = device.getClass().getMethod("cancelPairingUserInput");
            result = (Boolean) creMethod.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean cancelBondProcess(BluetoothDevice device) {
        boolean result = false;
        try {
            Method creMethod = device.getClass().getMethod("cancelBondProcess");
            result = (Boolean) creMethod.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each close has its own try so a failure on the input stream does not stop the output stream
     * or the socket from being closed; a null socket is ignored.
     */
    public static void closeSocket(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.getInputStream().close();
            } catch (Throwable t) {
            }

            try {
                socket.getOutputStream().close();
            } catch (Throwable t) {
            }

            try {
                socket.close();
            } catch (Throwable t) {
            }
        }
    }

    public static void cancelDiscovery() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Only cancels while discovery is running; errors are swallowed without logging.
            if (adapter != null && adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Capabilities decoded from a serial or a mark; defaults are no Bluetooth, no Wi-Fi and 203
     * DPI, which are also what serials shorter than nine digits report.
     */
    public static class PrinterCapability {
        public PrinterType Bluetooth = PrinterType.None;
        public boolean WiFi = false;
        public int DPI = 203;

        /**
         * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
         * static type is PrinterCapability, as in isNameMatched.
         */
        public boolean equals(PrinterCapability pc) {
            if (pc == null)
                return false;

            return Bluetooth == pc.Bluetooth && WiFi == pc.WiFi && DPI == pc.DPI;
        }
    }

    static public enum PrinterType {
        None, LSPP, SPP, BLE, Dual
    }

    /**
     * 打印机旧型号名（LIST）
     */
    public static String LegacyPrinterNames = DzResource.getString(R.string.DzPrinter_legacy_printer_names);

    /**
     * Drops everything from the last dash on, e.g. "AB-123" becomes "AB"; null, empty, dash-free
     * names and names whose last dash is at index 0 come back unchanged.
     */
    public static String getPrinterModel(String name) {
        if (TextUtils.isEmpty(name)) return name;

        int pos = name.lastIndexOf('-');
        return pos > 0 ? name.substring(0, pos) : name;
    }

    public static PrinterType getPrinterType(BluetoothDevice device) {
        if (device == null)
            return PrinterType.None;

        return getPrinterType(device.getName(), true, null);
    }

    public static PrinterType getPrinterType(BluetoothDevice device, PrinterCapability pc) {
        if (device == null)
            return PrinterType.None;

        return getPrinterType(device.getName(), true, pc);
    }

    public static PrinterType getPrinterType(String name) {
        return getPrinterType(name, true, null);
    }

    /**
     * Passing false for isOldType skips the legacy name list, so only serial-style names can
     * match.
     */
    public static PrinterType getPrinterType(String name, boolean isOldType) {
        return getPrinterType(name, isOldType, null);
    }

    public static PrinterType getPrinterType(String name, PrinterCapability pc) {
        return getPrinterType(name, true, pc);
    }

    /**
     * Returns None for anything not recognised; when pc is non-null and a serial is recognised, pc
     * is overwritten with the decoded mode, Wi-Fi and DPI.
     */
    public static PrinterType getPrinterType(String name, boolean isOldType, PrinterCapability pc) {
        if (TextUtils.isEmpty(name))
            return PrinterType.None;

        // Exact case-insensitive match against the legacy name list gives LSPP and returns before
        // pc is filled, leaving pc unchanged.
        if (isOldType && DzPrinter.getSupportOldPackage()) {
            String[] names = DzString.split(LegacyPrinterNames);
            if (names != null && names.length > 0) {
                for (String legacyName : names) {
                    if (name.equalsIgnoreCase(legacyName.trim()))
                        return PrinterType.LSPP;
                }
            }
        }

        // The last dash must follow at least one character and be followed by at least 8, e.g.
        // "XY-12345678" passes while "XY-1234567" fails.
        int pos = name.lastIndexOf('-');
        if (pos <= 0 || pos + 8 >= name.length())
            return PrinterType.None;

        String sn = name.substring(pos + 1);
        if (!TextUtils.isDigitsOnly(sn))
            return PrinterType.None;

        // Eight-digit serials whose fourth digit is 0 carry no check digit; all others treat sn[3]
        // as a check digit over the other digits, weighted 2, 3, 5 for the first three and then 7
        // at even and 9 at odd indexes from 4.
        if (sn.length() < 9 && sn.charAt(3) == '0')
            ; // 无校验码
        else {
            // For "123?45678" the sum is 2+6+15+28+45+42+63+56 = 257, so sn[3] must equal the
            // table character at index 257 % 10 = 7.
            int sum = (sn.charAt(0) - '0') * 2 + (sn.charAt(1) - '0') * 3 + (sn.charAt(2) - '0') * 5;
            for (int i = 4; i < sn.length(); ++i)
                sum += (sn.charAt(i) - '0') * ((i & 1) == 0 ? 7 : 9);
            if (sDeTongCheckSum.charAt(sum % 10) != sn.charAt(3))
                return PrinterType.None;
        }

        // Digits 1-2 pick the mode in blocks of twenty: 00-19 SPP, 20-39 Dual, 40-59 BLE, 60-99
        // not a printer; "123..." gives 23 and therefore Dual.
        int sn00 = Integer.parseInt(sn.substring(1, 3));
        PrinterType type;
        switch (sn00 / 20) {
            case 1:
                type = PrinterType.Dual;
                break;
            case 2:
                type = PrinterType.BLE;
                break;
            case 0:
                type = PrinterType.SPP;
                break;
            default:
                return PrinterType.None;
        }

        if (pc != null) {
            pc.Bluetooth = type;
            // Serials of nine or more digits encode Wi-Fi and DPI in digit 4: 5-9 set Wi-Fi and
            // the digit modulo 5 picks 305, 180, 203, 300 or 600, so "123?45678" gives no Wi-Fi at
            // 600 DPI.
            if (sn.length() >= 9) {
                sn00 = sn.charAt(4) - '0';
                pc.WiFi = sn00 >= 5;
                switch (sn00 % 5) {
                    case 0:
                        pc.DPI = 305;
                        break;
                    case 1:
                        pc.DPI = 180;
                        break;
                    case 2:
                        pc.DPI = 203;
                        break;
                    case 3:
                        pc.DPI = 300;
                        break;
                    case 4:
                        pc.DPI = 600;
                        break;
                }
            } else {
                pc.WiFi = false;
                pc.DPI = 203;
            }
        }
        return type;
    }

    public static boolean isPrinterDevice(BluetoothDevice device) {
        return getPrinterType(device) != PrinterType.None;
    }

    public static boolean isPrinterDevice(String name) {
        return getPrinterType(name) != PrinterType.None;
    }

    public static boolean isPrinterDevice(String name, boolean isOldType) {
        return getPrinterType(name, isOldType) != PrinterType.None;
    }

    /**
     * Returns null unless the mark has exactly six characters that pass DzString.isHex36 after
     * uppercasing; only characters 1 and 2 are decoded here.
     */
    public static PrinterCapability getMarkCapability(String mark) {
        if (TextUtils.isEmpty(mark))
            return null;
        if (mark.length() != 6)
            return null;
        mark = DzString.toUpperCase(mark);
        if (!DzString.isHex36(mark))
            return null;

        PrinterCapability pc = new PrinterCapability();

        // Converts the character to its base-36 value: digits map to 0-9 and 'A' to 10 because 'A'
        // - '0' is 17; then the low four bits are kept.
        int n = mark.charAt(1) - '0';
        if (n >= 10)
            n -= 7;
        n &= 0xF;

        // Low three bits choose the mode (5 SPP, 6 BLE, 7 Dual, anything else rejects the mark)
        // and bit 3 sets Wi-Fi, so 'D' = 13 = binary 1101 gives SPP with Wi-Fi.
        switch (n & 0x07) {
            case 5:
                pc.Bluetooth = PrinterType.SPP;
                break;
            case 6:
                pc.Bluetooth = PrinterType.BLE;
                break;
            case 7:
                pc.Bluetooth = PrinterType.Dual;
                break;
            default:
                return null;
        }
        pc.WiFi = (n & 0x08) != 0;

        n = mark.charAt(2) - '0';
        if (n >= 10)
            n -= 7;
        // Character 2 modulo 5 selects DPI in the same order as the serial digit; its quotient by
        // 5 is checked separately in isNameMatched.
        switch (n % 5) {
            case 0:
                pc.DPI = 305;
                break;
            case 1:
                pc.DPI = 180;
                break;
            case 2:
                pc.DPI = 203;
                break;
            case 3:
                pc.DPI = 300;
                break;
            case 4:
                pc.DPI = 600;
                break;
            default:
                return null;
        }
        return pc;
    }

    /**
     * Only the mark is uppercased, so comparing the name's last two characters with mark
     * characters 4-5 is case-sensitive for the name.
     */
    public static boolean isNameMatched(String name, String mark) {
        if (TextUtils.isEmpty(name))
            return false;
        if (name.length() < 10)
            return false;
        if (TextUtils.isEmpty(mark))
            return false;
        if (mark.length() != 6)
            return false;
        mark = DzString.toUpperCase(mark);
        if (!name.substring(name.length() - 2).equals(mark.substring(4)))
            return false;

        PrinterCapability pc = new PrinterCapability();
        // A legacy-name match returns LSPP without filling pc, leaving its mode None, which never
        // equals a decoded mark's mode.
        if (getPrinterType(name, pc) == PrinterType.None)
            return false;

        PrinterCapability pc2 = getMarkCapability(mark);
        if (pc2 == null || pc2.Bluetooth == PrinterType.None)
            return false;

        if (!pc.equals(pc2))
            return false;

        // Weighted sum of character codes by 1-based position, e.g. "AB" gives 65*1 + 66*2 = 197;
        // mark character 3 must be the base-36 digit of this sum modulo 36.
        int n = 0;
        for (int i = 0; i < name.length(); ++i)
            n += (name.charAt(i) * (i + 1));

        if (DzString.toHex36(n % 36).charAt(0) != mark.charAt(3))
            return false;

        // Mark character 2 must also satisfy value / 5 == sum % 7; with 'C' (12), DPI is 203 and
        // the sum must be 2 modulo 7.
        int m = mark.charAt(2) - '0';
        if (m >= 10)
            m -= 7;

        return (m / 5 == n % 7);
    }

    public static String[] decodeScannedURL(String scanInfo) {
        return decodeScannedURL(scanInfo, null);
    }

    /**
     * The whole trimmed text is uppercased before parsing, so returned parts are uppercase and the
     * host is compared case-insensitively with siteDomain or the built-in host; a malformed URL
     * lands in the catch and gives null.
     */
    public static String[] decodeScannedURL(String scanInfo, String siteDomain) {
        if (TextUtils.isEmpty(scanInfo))
            return null;

        scanInfo = DzString.toUpperCase(scanInfo.trim());
        try {
            URL url = new URL(scanInfo);
            if (!DzString.equalsIgnoreCase(TextUtils.isEmpty(siteDomain) ? "SCAN.EXAMPLE" : siteDomain, url.getHost()))
                return null;

            // getFile keeps any query string, so it ends up inside the last part.
            String[] parts = DzString.split(url.getFile(), '/');
            if (parts == null || parts.length <= 0)
                return null;

            // A single part is returned as {"P", part}; otherwise the first part must be one or
            // two characters and the second non-empty, and all parts are returned.
            if (parts.length == 1) {
                if (TextUtils.isEmpty(parts[0]))
                    return null;

                return new String[]{"P", parts[0]};
            }

            if (TextUtils.isEmpty(parts[0]))
                return null;
            if (parts[0].length() > 2)
                return null;
            if (TextUtils.isEmpty(parts[1]))
                return null;

            return parts;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the factory list is null or name is empty.
     */
    public static IDzPrinter.PrinterAddress getPrinterByName(String name) {
        List<IDzPrinter.PrinterAddress> PAList = IDzPrinter.Factory.getAllPrinters();
        if (PAList == null) {
            return null;
        }

        if (TextUtils.isEmpty(name)) {
            return null;
        }

        // A colon after the first character marks a MAC address, matched case-insensitively
        // against macAddress only, with no fallback to names.
        if (name.indexOf(':') > 0) {
            for (IDzPrinter.PrinterAddress pa : PAList) {
                if (name.equalsIgnoreCase(pa.macAddress)) {
                    return pa;
                }
            }
            return null;
        }

        IDzPrinter.PrinterAddress result = null;
        // Each token is tried against shownName and its model; a later token's match replaces an
        // earlier one, so the last matching token wins, and within a token the first printer in
        // list order is kept.
        for (String s : DzString.split(name)) {
            if (!TextUtils.isEmpty(s)) {
                for (IDzPrinter.PrinterAddress pa : PAList) {
                    if (s.equalsIgnoreCase(pa.shownName) || s.equalsIgnoreCase(BluetoothUtils.getPrinterModel(pa.shownName))) {
                        result = pa;
                        break;
                    }
                }
            }
        }
        return result;
    }

}
