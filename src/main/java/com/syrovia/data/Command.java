/*
 * Collects the byte codes, value ranges, flag masks and status codes used to talk to the printer.
 * It also builds a default parameter set for a given printer address. getDefaultParam starts from
 * Default_PrinterParam.clone() and, when an address is given, fills in the address, address type
 * and name. It then asks BluetoothUtils for a capability derived from that name and takes the DPI
 * from it.
 */
package com.syrovia.data;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter2;

/**
 * 打印机的常用指令
 */
public final class Command {

	/**
	 * Command bytes are Java bytes, which are signed, so each value must fit in -128..127.
	 */
	public static final byte CMD_IS_PRINTABLE = 0X70; // 是否可打印

	public static final byte CMD_BUFFER_STATE = 0X76; // 缓冲区状态
	public static final byte CMD_BUFFER_SIZE = 0X77; // 缓冲区长度

	public static final byte CMD_DEVICE_NAME = 0X79; // 设备系列名称
	public static final byte CMD_DEVICE_TYPE = 0X78; // 设备类型信息
	public static final byte CMD_DEVICE_VERSION = 0X7A; // 设备版本信息

	public static final byte CMD_SOFTWARE_VERSION = 0X7C; // 软件版本号
	public static final byte CMD_DEVICE_DMINFO = 0X7D; // 设备型号以及制造商
	/**
	 * 0X80 is above Byte.MAX_VALUE, so it needs the cast and is stored as -128; likewise 0X83
	 * becomes -125 and 0X84 becomes -124.
	 */
	public static final byte CMD_ENABLE_SETTING = (byte) 0X80; // 开启设置保护
	public static final byte CMD_PERIPHERALFLAGS = (byte) 0X83; // 获取打印头型号
	public static final byte CMD_HARDWAREFLAGS = (byte) 0X84; // 硬件配置信息

	public static final byte CMD_AUTOPOWEROFF = 0X48; // 自动关机时间
	public static final byte CMD_PRINTER_DPI = 0X71;
	public static final byte CMD_PRINTER_WIDTH = 0X72;

	public static final byte CMD_CAP_GAPTYPE = 0X52; // 打印机支持的标签类型
	public static final byte CMD_GAPTYPE = 0X42; // 标签类型
	public static final byte CMD_GAPLEN = 0X45; // 标签长度

	public static final byte CMD_LANGUAGE = 0X49; // 打印机语言
	public static final byte CMD_CAP_LANGUAGE = 0X59; // 打印机支持的语言

	public static final byte CMD_DARKNESS = 0X43; // 打印浓度
	public static final byte CMD_SPEED = 0X44; // 打印速度

	public static final byte CMD_MOTORMODE = 0X47; // 电机模式
	public static final byte CMD_CAP_MOTORMODE = 0X57; // 打印机支持的电机工作模式

	public static final byte CMD_COMMIT_PARAM = 0X4F; // 提交参数到打印机

	public static final byte CMD_PAGE_START = 0X20; // 新的一页开始
	public static final byte CMD_PAGE_PRINT = 0X21; // 将当前页打印出来
	public static final byte CMD_PAGE_LINE = 0X22; // 将当前页当前指定的几行打印出来
	public static final byte CMD_PAGE_CONTROL = 0X23; // 页纸张控制指令
	public static final byte CMD_PAGE_PARAM = 0X25; // 指定当前页参数
	public static final byte CMD_PAGE_HEIGHT = 0X26; // 指定当前页高度
	public static final byte CMD_PAGE_WIDTH = 0X27; // 指定当前页宽度
	public static final byte CMD_PAGE_END = 0X28; // 当前页的结束

	public static final byte CMD_BITMAP_PRINT = 0X2B; // BMP图像打印
	public static final byte CMD_BITMAP_P_RLEX = 0X2C; // RLEX图像打印
	public static final byte CMD_BITMAP_P_RLED = 0X2D; // RLED图像打印
	public static final byte CMD_BITMAP_REPEAT = 0X2E; // 重复数据

	// 纸张类型
	public static final int GAP_NONE = 0; // 连续纸(没有间隔)
	/**
	 * MIN_GAP_TYPE..MAX_GAP_TYPE covers these four values, 0..3.
	 */
	public static final int GAP_HOLE = 1; // 带空洞的间隔纸(vii_labelLength: 为两空洞间的距离)
	public static final int GAP_GAP = 2; // 带缝隙的间隔纸(vii_labelLength: 为两缝隙间的距离)
	public static final int GAP_BLACK = 3; // 带打印黑标的间隔纸(vii_labelLength: 为两黑标间的距离)
	/**
	 * GAP_UNSET is 4, so it falls outside the MIN_GAP_TYPE..MAX_GAP_TYPE range defined below.
	 */
	public static final int GAP_UNSET = 4;

	//打印浓度
	public static final int DEFAULT_PRINT_DARKNESS = 5;
	/**
	 * The valid darkness range is 0..14, and DEFAULT_PRINT_DARKNESS (5) lies inside it.
	 */
	public static final int MIN_PRINT_DARKNESS = 0;
	public static final int MAX_PRINT_DARKNESS = 14;

	// 打印速度
	public static final int DEFAULT_PRINT_SPEED = 2;
	/**
	 * The valid speed range is 0..4, and the default of 2 sits in the middle.
	 */
	public static final int MIN_PRINT_SPEED = 0;
	public static final int MAX_PRINT_SPEED = 4;

	// 打印旋转
	public static final int DIR_HORIZONTAL = 0;// 0:水平
	/**
	 * Directions come in two encodings: the indices 0..3 and the angles 0/90/180/270. Horizontal
	 * is 0 in both.
	 */
	public static final int DIR_ROTATERIGHT90 = 1;// 1:垂直(旋转90)
	public static final int DIR_ROTATE180 = 2;// 2:水平(旋转180)
	public static final int DIR_ROTATELEFT90 = 3;// 3:垂直(旋转270)
	public static final int DIR_ROTATERIGHT90_ANGLE = 90;
	public static final int DIR_ROTATE180_ANGLE = 180;
	public static final int DIR_ROTATELEFT90_ANGLE = 270;
	/**
	 * MIN/MAX_PRINT_DIRECTION bound the angle form (0..270), not the 0..3 index form.
	 */
	public static final int MIN_PRINT_DIRECTION = 0;
	public static final int MAX_PRINT_DIRECTION = 270;
	public static final int DEFAULT_PRINT_DIRECTION = DIR_HORIZONTAL;

	// 纸张间隔
	public static final int DEFAULT_GAP_LEN = 300;
	/**
	 * Only a lower bound is given for gap length.
	 */
	public static final int MIN_GAP_LEN = 0;

	public static final int MIN_GAP_TYPE = GAP_NONE;
	public static final int MAX_GAP_TYPE = GAP_BLACK;
	public static final int DEFAULT_GAP_TYPE = GAP_GAP;

	// 语言
	public static final int LANGUAGE_ENGLISH = 0x01;
	public static final int LANGUAGE_CHINESE = 0x11;
	public static final int DEFAULT_LANGUAGE = LANGUAGE_CHINESE;
	/**
	 * MIN_LANGUAGE (0) is below both language codes, 0x01 and 0x11.
	 */
	public static final int MIN_LANGUAGE = 0;

	// 自动关机
	public static final int DEFAULT_AUTO_POWEROFF = 0x0F; //默认打开15分钟自动关机
	public static final int MIN_AUTO_POWEROFF = 0x00; //0表示关闭自动关机

	// 电机模式
	public static final int MOTOR_MODE_AUTO =  0x00;// 自动模式
	/**
	 * The motor mode values are not ordered by meaning; MIN_MOTOR_MODE is simply MOTOR_MODE_AUTO
	 * (0).
	 */
	public static final int MOTOR_MODE_ECONOMICAL =  0x0C;// 节电模式
	public static final int MOTOR_MODE_MIN_SOUND =  0x74;// 静音模式
	public static final int MOTOR_MODE_MAX_POWER =  0x16;// 高速模式
	public static final int MIN_MOTOR_MODE = MOTOR_MODE_AUTO;
	public static final int DEFAULT_MOTOR_MODE = MOTOR_MODE_AUTO;

	// 参数没有改变
	public static final int ParamSameAsPrinter = 255;

	/**
	 * These page-control values are typed as byte so they can go directly into a package as a data
	 * byte.
	 */
	public static final byte PAGE_CONTROL_GO_TO_NEXT_GAP = 1;
	public static final byte PAGE_CONTROL_STOP_PRINT_AND_MOTOR = 2;
	/**
	 * A command byte of 0 is what DataPackage.toBytes treats as raw data, returning mData with no
	 * header, length or checksum.
	 */
	public static final byte CMD_NULL = 0;

	// PCPD Flags
	public static final int PCPDHF_RFID_WRITOR = 0x00000008;
	/**
	 * The PCPDHF and PCPDSF sets reuse bits 0x10 and 0x20, so masks from the two sets cannot share
	 * one int without ambiguity.
	 */
	public static final int PCPDHF_SUPER_BITMAP = 0x00000010;
	public static final int PCPDHF_GRAY_BITMAP = 0X00000020;
	public static final int PCPDSF_MOTOR_ANTIDIR = 0X00000001;
	public static final int PCPDSF_RLEX_BITMAP = 0X00000010;
	public static final int PCPDSF_GRAY_BITMAP = 0X00000020;
	public static final int PCPDSF_RLED_BITMAP = 0x00000040;
	/**
	 * 支持2.0蓝牙打印机
	 */
	public static final int PCPDHF_BLUETOOTH_2 = 0X00020000;

	// Device Type
	public static final int DEVICE_TYPE_INVALID_VALUE = 0;//无效值
	/**
	 * DEVICE_TYPE_PRINTER_MAX (0x3F) caps printer types at 63; the writer (0xF0) and other (0xFF)
	 * types lie above that.
	 */
	public static final int DEVICE_TYPE_HEAT_TRANSFER = 1;//热转印
	public static final int DEVICE_TYPE_HEAT_SENSITIVE = 2;//热敏打印机
	public static final int DEVICE_TYPE_CONSUMABLE_WRITER = 0xF0;//耗材写入器
	public static final int DEVICE_TYPE_OTHER_DEVICE = 0xFF;//其它设备
	public static final int DEVICE_TYPE_PRINTER_MAX = 0x3F;//打印机最大值(0-63)

	// Device Address Type
	public static final int DEVICE_ADDRTYPE_UNKNOWN = 0;
	/**
	 * These address-type codes are a separate domain from device types, even though 0xF0 appears
	 * in both.
	 */
	public static final int DEVICE_ADDRTYPE_BT_SPP = 0x10;
	public static final int DEVICE_ADDRTYPE_BT_BLE = 0x14;
	public static final int DEVICE_ADDRTYPE_WIFI = 0xF0;

	// Device Status Code
	public static final byte DZIP_PRINTABLE = 0;
	/**
	 * Status codes form groups: 0..2, 10..12, 20, 30..31 and 32..41. They are not listed in
	 * numeric order.
	 */
	public static final byte DZIP_ISPRINTING = 1;
	public static final byte DZIP_ISROTATING = 2;
	public static final byte DZIP_NOJOB = 10;
	public static final byte DZIP_PAGENOTREADY = 11;
	public static final byte DZIP_JOBCANCELED = 12;
	public static final byte DZIP_ENVNOTREADY = 20;
	public static final byte DZIP_TPHNOTFOUND = 32;
	public static final byte DZIP_TPHTOOHOT = 33;
	public static final byte DZIP_COVEROPENED = 34;
	public static final byte DZIP_NO_PAPER = 35;
	public static final byte DZIP_TPHOPENED = 36;
	public static final byte DZIP_NO_RIBBON = 37;
	public static final byte DZIP_UNMATCHED_RIBBON = 38;
	public static final byte DZIP_TPHTOOCOLD = 39;
	public static final byte DZIP_USEDUP_RIBBON = 40;
	public static final byte DZIP_USEDUP_RIBBON2 = 41;
	public static final byte DZIP_VOLTOOLOW = 30;
	public static final byte DZIP_VOLTOOHIGH = 31;

	/**
	 * A null address returns the cloned defaults unchanged. Otherwise, printerDPI ends up as
	 * whatever capability.DPI holds after getPrinterType runs, which replaces the default value.
	 */
	public static IDzPrinter2.PrinterParam getDefaultParam(IDzPrinter.PrinterAddress address) {
		IDzPrinter2.PrinterParam param = Default_PrinterParam.clone();
		if (address != null) {
			param.deviceAddress = address.macAddress;
			param.deviceAddrType = IDzPrinter2.DeviceAddrTypeConverter.type(address.addressType);
			param.deviceName = address.shownName;
			BluetoothUtils.PrinterCapability capability = new BluetoothUtils.PrinterCapability();
			// The capability is looked up from the display name, so deviceName must be assigned on
			// the line above before this call.
			BluetoothUtils.getPrinterType(param.deviceName, capability);
			param.printerDPI = capability.DPI;
		}
		return param;
	}

	/**
	 * The trailing 0 has the value of GAP_NONE.
	 */
	protected static final int[] Default_CapGapType = { GAP_GAP, GAP_BLACK, 0 };

	/**
	 * These capability arrays are static and mutable, and they are passed into
	 * Default_PrinterParam.
	 */
	protected static final int[] Default_CapMotorMode = { MOTOR_MODE_MAX_POWER, MOTOR_MODE_ECONOMICAL };

	protected static final int[] Default_CapLanguage = { LANGUAGE_CHINESE, LANGUAGE_ENGLISH };

	/**
	 * The default parameter set is built from the DEFAULT_* constants above and the three
	 * capability arrays. getDefaultParam reaches it through clone().
	 */
	protected static final IDzPrinter2.PrinterParam Default_PrinterParam = new IDzPrinter2.PrinterParam(
			DEVICE_TYPE_HEAT_SENSITIVE, "DPXX-XXXXXXXX", "2.0", "2.0.20160118", "",
			0,
			203,
			384,
			DEFAULT_PRINT_DARKNESS,
			DEFAULT_PRINT_SPEED,
			DEFAULT_GAP_TYPE,
			DEFAULT_GAP_LEN,
			DEFAULT_MOTOR_MODE,
			DEFAULT_AUTO_POWEROFF,
			DEFAULT_LANGUAGE,
			Default_CapGapType,
			Default_CapMotorMode,
			Default_CapLanguage,
			"", "",
			0, 0, 0
	);
}
