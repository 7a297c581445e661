package com.syrovia.data;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;

import java.io.InvalidObjectException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * 与打印机通信的数据包(可解析或者构造)<br>
 * <br>
 * 包的头部标志可以替换为特定值，以便与打印机的硬件系统相符
 */
public class DataPackage {
	/**
	 * 空数据
	 */
	public static final byte[] sDataNull = new byte[0];
	/**
	 *  数据包标志
	 */
	public static byte HOST_TO_DEVICE_DATA_START = 31;// 主机至外设方向数据包首字节
	/**
	 * Both start bytes are mutable statics shared by every package; setNewPackageStart and
	 * setOldPackageStart switch them for all later parsing and encoding. Their initial value 31
	 * equals 0x1f, the new format.
	 */
	public static byte DEVICE_TO_HOST_DATA_START = 31;// 外设至主机方向数据包首字节

	/**
	 * A received CRC byte equal to this value (0x88) skips the checksum test in valueOf.
	 */
	public static final byte FIXED_PACKAGE_CRC_RESULT = -120;// 数据包已经校验无误
	public static final byte FIXED_NDEF_INTENT_START = -86;// NDEF传输开始字节
	public static final byte FIXED_NDEF_INTENT_END = -69;// NDEF传输结束字节

	/**
	 * Largest value a two-byte EBV can hold: 14 bits, 0x3FFF = 16383.
	 */
	public static final int MAX_EBV_VALUE = (0X3F << 8) | 0XFF;

	/**
	 * 替换数据包头部标志为0x1f
	 */
	public static void setNewPackageStart() {
		HOST_TO_DEVICE_DATA_START = 0x1f;
		DEVICE_TO_HOST_DATA_START = 0x1f;
	}

	/**
	 * 替换数据包头部标志为旧协议的0xaa(主机至外设)和0xbb(外设至主机)
	 */
	public static void setOldPackageStart() {
		HOST_TO_DEVICE_DATA_START = (byte) 0Xaa;
		DEVICE_TO_HOST_DATA_START = (byte) 0Xbb;
	}

	/**
	 * @return 当前协议标记是否使用的是新版的协议格式
	 */
	public static boolean isNewPackageStart() {
		// Only the host-to-device byte is checked.
		return HOST_TO_DEVICE_DATA_START == 0x1f;
	}

	/**
	 * 从设备发来的数据中解析一个数据包
	 * 
	 * @param data 接收到的数据
	 * @param start 起始数据地址
	 * @param end 结束数据地址
	 * @return 解析出的数据包，数据不完整时返回null
	 * @throws InvalidObjectException 包头错误或者校验失败
	 */
	public static DataPackage valueOf(byte[] data, int start, int end) throws InvalidObjectException {
		// Frame layout: start byte, command, length (one byte, or two when the first is 0xC0 or
		// above), data, CRC. Returns null while bytes are still missing; a wrong start byte throws
		// before any length check, so start must index a received byte.
		if (data[start] != DEVICE_TO_HOST_DATA_START) {
			throw new InvalidObjectException("Package should start with 0x"
					+ DzInteger.toHexString(DEVICE_TO_HOST_DATA_START));
		}
		int available = end - start;
		if (available < 4) return null;

		int lenPos = start + 2;
		// 是否为长数据包(长度占两个字节)
		if (DzInteger.toInteger(data[lenPos]) >= 0XC0) {
			if (available < 5) return null;
			// The low 6 bits of the first length byte are the high part, e.g. 0xC1 0x00 gives 256
			// data bytes and a 261-byte frame.
			int len = ((DzInteger.toInteger(data[lenPos]) & ~0XC0) << 8) + DzInteger.toInteger(data[start + 3]);
			if (available < len + 5) return null;
			int crcPos = start + len + 4;
			// The CRC covers the command through the CRC byte, excluding the start byte; for an
			// intact frame calcCRC over that range is 0.
			if (data[crcPos] != FIXED_PACKAGE_CRC_RESULT && calcCRC(data, start + 1, crcPos + 1) != 0) {
				throw new InvalidObjectException("Package CRC error!");
			}
			if (len <= 0) return new DataPackage(data[start + 1]);
			return new DataPackage(data[start + 1], Arrays.copyOfRange(data, start + 4, crcPos));
		}

		int len = DzInteger.toInteger(data[lenPos]);
		// Short frame: e.g. length 2 needs 6 bytes, with the CRC at start + 5.
		if (available < len + 4) return null;
		int crcPos = start + len + 3;
		if (data[crcPos] != FIXED_PACKAGE_CRC_RESULT && calcCRC(data, start + 1, crcPos + 1) != 0) {
			throw new InvalidObjectException("Package CRC error!");
		}
		if (len <= 0) return new DataPackage(data[start + 1]);
		return new DataPackage(data[start + 1], Arrays.copyOfRange(data, start + 3, crcPos));
	}

	/**
	 * 命令字
	 */
	public final byte mCMD;

	/**
	 * 数据
	 */
	public final byte[] mData;

	/**
	 * 从一个数组中构造一个数据包(数据包为发往设备的的整包数据)
	 * 
	 * @param data 数据
	 * @param start 起始数据地址
	 * @param end 结束数据地址
	 * @return 新建数据包
	 */
	public static DataPackage obtain(byte[] data, int start, int end) {
		// The whole array is stored without copying, so later writes to it change the package; any
		// other range goes into a new array.
		if (start == 0 && end == data.length) return DataPackage.obtain(data);
		byte[] pakData = new byte[end - start];
		DzArrays.copyTo(pakData, 0, data, start, end);
		return DataPackage.obtain(pakData);
	}

	/**
	 * 从一个数组中构造一个数据包(数据包为发往设备的的整包数据)
	 * 
	 * @param data 数据内容，
	 * @param len 数据长度,必须 >= data.length
	 * @return 新建数据包
	 */
	public static DataPackage obtain(byte[] data, int len) {
		return obtain(data, 0, len);
	}

	/**
	 * 从一个数组中构造一个数据包(数据包为发往设备的的整包数据)
	 * 
	 * @param data 数据内容
	 * @return 新建数据包
	 */
	public static DataPackage obtain(byte... data) {
		// Command 0 marks a raw package: toBytes returns mData as is, without header, length or
		// CRC.
		return new DataPackage((byte) 0, data);// 传输类型包
	}

	/**
	 * 构造器
	 * 
	 * @param cmd 包指令
	 * @param data 数据
	 */
	public static DataPackage obtain(byte cmd, byte[] data) {
		// The command byte becomes the first data byte, not mCMD, so the package still goes out
		// raw. A null data array gives a one-byte package.
		byte[] pakData = new byte[1 + (data == null ? 0 : data.length)];
		pakData[0] = cmd;
		if (pakData.length > 1) {
			DzArrays.copyTo(pakData, 1, data);
		}
		return new DataPackage((byte) 0, pakData);
	}

	/**
	 * 构造器
	 * 
	 * @param cmd 包指令
	 * @param subCmd 包的子指令(内容的第一个字节即subCmd)
	 * @param data 数据
	 */
	public static DataPackage obtain(byte cmd, byte subCmd, byte[] data) {
		byte[] pakData = new byte[2 + (data == null ? 0 : data.length)];
		pakData[0] = cmd;
		pakData[1] = subCmd;
		if (pakData.length > 2) {
			DzArrays.copyTo(pakData, 2, data);
		}
		return new DataPackage((byte) 0, pakData);
	}

	/**
	 * 构造器
	 * 
	 * @param cmd 命令字
	 */
	public DataPackage(byte cmd) {
		this.mCMD = cmd;
		this.mData = sDataNull;
	}

	/**
	 * 构造器
	 * 
	 * @param cmd 命令字
	 * @param data 数据
	 */
	public DataPackage(byte cmd, byte[] data) {
		this.mCMD = cmd;
		// The array is stored by reference; null becomes the shared empty sDataNull.
		this.mData = data != null ? data : sDataNull;
	}

	/**
	 * 构造器
	 * 
	 * @param cmd 命令字
	 * @param data 数据
	 * @param offset 数据的起始位置
	 * @param end 数据的结束位置
	 */
	public DataPackage(byte cmd, byte[] data, int offset, int end) {
		this.mCMD = cmd;
		this.mData = new byte[end - offset];
		DzArrays.copyTo(this.mData, 0, data, offset, end);
	}

	/**
	 * 构造器
	 * 
	 * @param cmd 包指令
	 * @param data1
	 * @param offset1
	 * @param end1
	 * @param data2
	 * @param offset2
	 * @param end2
	 */
	public DataPackage(byte cmd, byte[] data1, int offset1, int end1, byte[] data2, int offset2, int end2) {
		this.mCMD = cmd;
		this.mData = new byte[end1 - offset1 + end2 - offset2];
		DzArrays.copyTo(this.mData, 0, data1, offset1, end1);
		DzArrays.copyTo(mData, end1 - offset1, data2, offset2, end2);
	}

	/**
	 * 构造器
	 * 
	 * @param cmd 命令字
	 * @param value 一个字节的数据内容
	 */
	public DataPackage(byte cmd, byte value) {
		this.mCMD = cmd;
		this.mData = new byte[] { value };
	}

	/**
	 * 构造器
	 * 
	 * @param cmd 命令字
	 * @param data1 数据字节1
	 * @param data2 数据字节2
	 */
	public DataPackage(byte cmd, byte data1, byte data2) {
		this.mCMD = cmd;
		this.mData = new byte[] { data1, data2 };
	}

	/**
	 * 构造器
	 * 
	 * @param cmd 命令字
	 * @param value 一个short类型数据
	 */
	public DataPackage(byte cmd, short value) {
		this(cmd, value, false);
	}

	/**
	 * 构造器
	 * 
	 * @param cmd 命令字
	 * @param value 一个short类型数据
	 * @param isMBV 数据是一个多字节数据
	 */
	public DataPackage(byte cmd, short value, boolean isMBV) {
		this.mCMD = cmd;
		// 判断数字数据是否为多字节
		if (isMBV) {
			// EBV: below 0xC0 one byte, otherwise two bytes with the top two bits set, e.g. 300
			// (0x012C) becomes 0xC1 0x2C. Negative values take the one-byte branch and keep only
			// their low byte.
			if (value >= 0XC0) {// 为双字节
				mData = new byte[2];
				mData[0] = (byte) ((0XC0 | (value >>> 8)) & 0XFF);
				mData[1] = (byte) (value & 0XFF);
			} else {// 为 单字节
				mData = new byte[1];
				mData[0] = (byte) (value & 0XFF);
			}
		} else {
			// Without isMBV the value is always two bytes, big-endian.
			mData = new byte[2];
			mData[0] = (byte) (value >>> 8);
			mData[1] = (byte) (value & 0XFF);
		}
	}

	/**
	 * 构造器
	 * 
	 * @param cmd 命令字
	 * @param value int数据
	 */
	public DataPackage(byte cmd, int value) {
		this.mCMD = cmd;
		this.mData = new byte[4];
		this.mData[0] = (byte) (value >>> 24);
		this.mData[1] = (byte) ((value >>> 16) & 0XFF);
		this.mData[2] = (byte) ((value >>> 8) & 0XFF);
		this.mData[3] = (byte) (value & 0XFF);
	}

	/**
	 * 弹出一个字节数据
	 * 
	 * @return 弹出的字节数据,当没有数据时，返回0
	 */
	public byte popByte() {
		return popByte(null, (byte) 0);
	}

	/**
	 * 弹出一个字节数据
	 * 
	 * @param defaultValue 失败时的默认值
	 * @return 弹出的字节数据,当没有数据时，返回defaultValue
	 */
	public byte popByte(byte defaultValue) {
		return popByte(null, defaultValue);
	}

	/**
	 * 弹出一个字节数据
	 * 
	 * @param iPos 弹出指针，由方法动态修改
	 * @return 弹出的字节数据,当没有数据时，返回defaultValue
	 */
	public byte popByte(DzInteger iPos, byte defaultValue) {
		// With a null iPos reading starts at 0 and no position advances, so repeated calls return
		// the same value.
		int pos = iPos != null ? iPos.value : 0;

		if (pos < getDataLen()) {
			defaultValue = mData[pos];
			if (iPos != null) iPos.value = pos + 1;
		}

		return defaultValue;
	}

	/**
	 * 弹出一个short类型数据
	 * 
	 * @return 弹出的short类型数据,失败时返回0
	 */
	public short popShort() {
		return popShort(null, (short) 0);
	}

	/**
	 * 弹出一个short类型数据
	 * 
	 * @param defaultValue 失败时的默认值
	 * @return 弹出的short类型数据,失败时返回defaultValue
	 */
	public short popShort(short defaultValue) {
		return popShort(null, defaultValue);
	}

	/**
	 * 弹出一个short类型数据
	 * 
	 * @param iPos 弹出指针，由方法动态修改
	 * @return 弹出的short类型数据,失败时返回defaultValue
	 */
	public short popShort(DzInteger iPos, short defaultValue) {
		int pos = iPos != null ? iPos.value : 0;
		int next = pos + 2;
		// 如果数据够两个字节，则弹出两个字节
		if (next <= getDataLen()) {
			defaultValue = (short) ((DzInteger.toInteger(mData[pos++]) << 8) | DzInteger.toInteger(mData[pos]));
			// 弹出值
			if (iPos != null) {
				iPos.value = next;
			}
		} else if (pos < getDataLen()) {
			// With only one byte left it is returned alone as the value and the position advances
			// by one.
			defaultValue = (short) DzInteger.toInteger(mData[pos]);
			// 弹出值
			if (iPos != null) {
				iPos.value = pos + 1;
			}
		}
		return defaultValue;
	}

	/**
	 * 获取一个多字节数据
	 * 
	 * @return 弹出的char类型数据（实际为一short类型数据）,当没有数据时，返回0
	 */
	public short popEBV() {
		return popEBV(null, (short) 0);
	}

	/**
	 * 获取一个多字节数据
	 * 
	 * @param defaultValue 失败时的默认值
	 * @return 弹出的数据,当没有数据时，返回defaultValue
	 */
	public short popEBV(short defaultValue) {
		return popEBV(null, defaultValue);
	}

	/**
	 * 弹出一个多字节数据
	 * 
	 * @param iPos 弹出指针，由方法动态修改
	 * @param defaultValue 失败时的默认值
	 * @return 弹出的字节数据,假如弹出失败返回defaultValue
	 */
	public short popEBV(DzInteger iPos, short defaultValue) {
		int pos = iPos != null ? iPos.value : 0;
		if (pos < getDataLen()) {
			int data = DzInteger.toInteger(mData[pos++]);

			// 首字节判断是否为多字节数据,多字节数据的首字节F7,F6为1
			if ((data & 0XC0) == 0XC0) {
				int next = pos + 1;
				// 如果数据够两个字节，则弹出两个字节
				if (next <= getDataLen()) {
					// The low 6 bits of the first byte are the high part, e.g. 0xC1 0x2C reads as
					// 300.
					defaultValue = (short) (((data & 0X3F) << 8) | DzInteger.toInteger(mData[pos]));
					// 弹出值
					if (iPos != null) {
						iPos.value = next;
					}
					return defaultValue;
				}
			}
			// 弹出值
			if (iPos != null) {
				iPos.value = pos;
			}
			defaultValue = (short) data;
		}
		return defaultValue;
	}

	/**
	 * 弹出一个int类型数据
	 * 
	 * @return 弹出的int类型数据,当弹出失败时，返回0
	 */
	public int popInteger() {
		return popInteger(null, 0);
	}

	/**
	 * 弹出一个int类型数据
	 * 
	 * @param defaultValue 失败时的默认值
	 * @return 弹出的int类型数据,当弹出失败时，返回defaultValue
	 */
	public int popInteger(int defaultValue) {
		return popInteger(null, defaultValue);
	}

	/**
	 * 弹出一个int类型数据
	 * 
	 * @param pos 起始位置
	 * @param defaultValue 失败时的默认值
	 * @return 弹出的int类型数据,当弹出失败时，返回defaultValue
	 */
	public int popInteger(int pos, int defaultValue) {
		// The position is wrapped in a new DzInteger, so the caller sees no advance.
		return popInteger(new DzInteger(pos), defaultValue);
	}

	/**
	 * 弹出一个int类型数据
	 * 
	 * @param iPos 弹出指针，由方法动态修改
	 * @param defaultValue 弹出失败时的默认值
	 * @return 弹出的int类型数据,当弹出失败时，返回defaultValue
	 */
	public int popInteger(DzInteger iPos, int defaultValue) {
		int pos = iPos != null ? iPos.value : 0;
		int end = pos + 4;
		if (end <= getDataLen()) {
			defaultValue = (DzInteger.toInteger(mData[pos++]) << 24) | (DzInteger.toInteger(mData[pos++]) << 16) | (DzInteger.toInteger(mData[pos++]) << 8) | DzInteger.toInteger(mData[pos]);
			// 弹出值
			if (iPos != null) {
				iPos.value = end;
			}
		}
		return defaultValue;
	}

	/**
	 * 弹出一个字符串
	 * 
	 * @return 弹出的字符串
	 */
	public String popString() {
		return popString(null);
	}

	/**
	 * 弹出一个字符串
	 * 
	 * @param defaultValue
	 * @return 弹出的字符串，假如弹出失败，返回默认值
	 */
	public String popString(String defaultValue) {
		// 假如没有数据则返回默认值
		if (getDataLen() <= 0) return defaultValue;

		// Always converts all of mData from index 0, whatever position earlier pops reached.
		String str = DzString.createStringWithTailZero(this.mData);
		return str != null ? str : defaultValue;
	}

	/**
	 * 弹出一个int数组
	 * 
	 * @return 弹出的int数组,当弹出失败时，返回null, 成功时，返回数组（长度为 mData中的剩余数据包长度，如果剩余数据包长度为0，则返回null）
	 */
	public int[] popIntArray() {
		// One int per data byte, taken from index 0; empty data gives null, not an empty array.
		int nLen = getDataLen();
		if (nLen <= 0) return null;

		int[] iArray = new int[nLen];
		for (int i = 0; i < nLen; i++) {
			iArray[i] = DzInteger.toInteger(mData[i]);
		}

		return iArray;
	}

	/**
	 * 获取某个包的校验码
	 * @param pack 数据包
	 * @return 校验码
	 */
	public static byte calcCRC(byte[] pack) {
		return calcCRC(pack, 0, pack.length);
	}

	/**
	 * 获取某个包的校验码
	 * @param pack 数据包
	 * @param start 起始位置
	 * @param end 结束位置
	 * @return 校验码
	 */
	public static byte calcCRC(byte[] pack, int start, int end) {
		// Sum of the bytes, inverted, keeping the low byte: bytes 0x01, 0x02 sum to 3 and give
		// 0xFC.
		int crc = 0;
		for (; start < end; ++start) {
			crc += DzInteger.toInteger(pack[start]);
		}
		// 校验和取反
		return (byte) ~crc;
	}

	/**
	 * 发往设备的数据包
	 * 
	 * @return 有效数据长度
	 */
	public int getDataLen() {
		return mData.length;
	}

	/**
	 * @return 当前包的打包后的数据占用长度
	 */
	public int getPackageLen() {
		int len = getDataLen();
		// Command 0 means raw data with no framing. Otherwise add start, command, length and CRC
		// bytes: 4, or 5 when the length needs two bytes, e.g. 10 data bytes give 14, 200 give
		// 205.
		if (mCMD == 0) return len;

		return len += len >= 0XC0 ? 5 : 4;
	}

	/**
	 * @return 数据包字节数组，由包头，命令字，长度，数据部分，效验和 组成
	 */
	public byte[] toBytes() {
		// Raw packages return mData itself, not a copy.
		if (mCMD == 0) return mData;// 为音频数据发送模式

		byte[] pack = new byte[getPackageLen()];

		int cnt = 0;
		int len;
		pack[cnt++] = HOST_TO_DEVICE_DATA_START;
		pack[cnt++] = mCMD;

		len = getDataLen();
		// 是否为长数据包
		if (len >= 0XC0) {
			pack[cnt++] = (byte) ((0XC0 | (len >>> 8)) & 0XFF);
			pack[cnt++] = (byte) (len & 0XFF);
			DzArrays.copyTo(pack, cnt, mData, 0, len);
			cnt += len;
			// The CRC starts at index 1, skipping the start byte, as valueOf expects.
			pack[cnt] = calcCRC(pack, 1, cnt);
		} else {
			pack[cnt++] = (byte) len;
			DzArrays.copyTo(pack, cnt, mData, 0, len);
			cnt += len;
			pack[cnt] = calcCRC(pack, 1, cnt);
		}

		return pack;
	}

	@Override
	public String toString() {
		return DzArrays.toString(toBytes(), DzArrays.HexSeperator.WithOx);
	}

	/**
	 * 向一个字节数组中顺序添加字节
	 * 
	 * @param dst 目标字节数组
	 * @param offset 目标数组的被填充的起始位置
	 * @param b 添加的字节数据
	 * @return 添加完数据后的指针，既目标数组的最新位置
	 */
	public static int push(byte[] dst, int offset, byte b) {
		dst[offset + 0] = b;
		return offset + 1;
	}

	/**
	 * 向一个字节数组中顺序添加两个字节
	 * 
	 * @param dst 目标字节数组
	 * @param offset 目标数组的被填充的起始位置
	 * @param s short类型的数据
	 * @return 添加完数据后的指针，既目标数组的最新位置
	 */
	public static int push(byte[] dst, int offset, short s) {
		// The push helpers write big-endian and return the offset after the written bytes; dst
		// must have room for them.
		dst[offset + 0] = (byte) (s >>> 8);
		dst[offset + 1] = (byte) (s & 0XFF);
		return offset + 2;
	}

	/**
	 * 向一个字节数组中顺序添加四个字节
	 * 
	 * @param dst 目标字节数组
	 * @param offset 目标数组的被填充的起始位置
	 * @param val int类型的数据
	 * @return 添加完数据后的指针，既目标数组的最新位置
	 */
	public static int push(byte[] dst, int offset, int val) {
		dst[offset + 0] = (byte) (val >>> 24);
		dst[offset + 1] = (byte) ((val >>> 16) & 0XFF);
		dst[offset + 2] = (byte) ((val >>> 8) & 0XFF);
		dst[offset + 3] = (byte) (val & 0XFF);
		return offset + 4;
	}

	/**
	 * 往dst字节数组添加值
	 * 
	 * @param dst 目标字节数组
	 * @param offset 目标字节数组起始位置
	 * @param src 源字节数组
	 * @return 添加值后dst的数据结束位置
	 */
	public static int push(byte[] dst, int offset, byte[] src) {
		return push(dst, offset, src, 0, src.length);
	}

	/**
	 * 往dst字节数组添加值
	 * 
	 * @param dst 目标字节数组
	 * @param offset 目标字节数组起始位置
	 * @param src 源字节数组
	 * @param end src数据结束位置
	 * @return 添加值后dst的数据结束位置
	 */
	public static int push(byte[] dst, int offset, byte[] src, int end) {
		return push(dst, offset, src, 0, end);
	}

	/**
	 * 往dst字节数组添加值
	 * 
	 * @param dst 目标字节数组
	 * @param offset 目标字节数组起始位置
	 * @param src 源字节数组
	 * @param start src数据起始位置
	 * @param end src数据结束位置
	 * @return 添加值后dst的数据结束位置
	 */
	public static int push(byte[] dst, int offset, byte[] src, int start, int end) {
		DzArrays.copyTo(dst, offset, src, start, end);
		return offset + end - start;
	}

	/**
	 * 往dst字节数组添加EBV值
	 * 
	 * @param dst 目标字节数组
	 * @param offset 目标字节数组起始位置
	 * @param s 数据
	 * @return 添加值后dst的数据结束位置
	 */
	public static int pushEBV(byte[] dst, int offset, short s) {
		// Same EBV layout as the isMBV constructor.
		if (s >= 0XC0) {// 需要记录两个字节数据
			dst[offset++] = (byte) ((0XC0 | (s >>> 8)) & 0XFF);
			dst[offset++] = (byte) (s & 0XFF);
		} else {
			dst[offset++] = (byte) s;
		}
		return offset;
	}

	public static int pushEBV(byte[] dst, int offset, int i) {
		// Only the low 16 bits of i are kept.
		return pushEBV(dst, offset, (short) i);
	}

	/**
	 * 往dst字节数组添加字符串(UTF-8编码，以'\0'结尾)
	 * 
	 * @param dst 目标字节数组
	 * @param offset 目标字节数组起始位置
	 * @param val 字符串
	 * @return 添加值后dst的数据结束位置
	 */
	public static int push(byte[] dst, int offset, String val) {
		try {
			// dst needs the UTF-8 length plus one byte; if the encoding is not supported nothing
			// is written and offset comes back unchanged.
			offset = push(dst, offset, val.getBytes("utf-8"));
			offset = push(dst, offset, (byte) '\0');// 字符串以'\0'结尾

		} catch (UnsupportedEncodingException e) {
			// 编码不支持时不写入任何数据
		}
		return offset;
	}
}
