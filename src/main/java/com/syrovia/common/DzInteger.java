/*
 * Wraps a single mutable int and supplies static helpers around it: zero-padded decimal text,
 * fixed-width hex text, assembly of little-endian bytes or shorts into an int, and unsigned
 * widening of byte and short. Parsing accepts Integer, DzInteger, DzString or String input.
 * Strings may carry a 0x or 0b prefix, and a failed parse yields null or a caller-supplied
 * default. The equals overloads compare the held value against numbers directly and against
 * strings through its decimal text. Padding relies on DzString.getString, and hex prefixes come
 * from DzArrays.HexSeperator.
 */
package com.syrovia.common;

import android.text.TextUtils;

/**
 * Integer的一个封装，功能更多
 */
public class DzInteger {
	/**
	 * Public and mutable, and both equals and hashCode read it, so changing it on an instance
	 * already stored as a hash key moves that instance to a different bucket.
	 */
	public int value;

	/**
	 * 将一个整数转换成字符串，并保证字符串的长度至少为len, 前面多余的位置用0填充
	 *
	 * @param value
	 * @param len
	 */
	public static String toString(int value, int len) {
		String result = Integer.toString(value);
		if (result.length() >= len)
			return result;

		// The requested length includes the minus sign, so zeros go between the sign and the
		// digits. For example, -5 with len 4 gives "-005", and 42 with len 5 gives "00042". Text
		// that is already len characters or longer comes back unchanged.
		if (value < 0)
			return "-" + DzString.getString('0', len - result.length()) + result.substring(1);
		result = DzString.getString('0', len - result.length()) + result;
		return result;
	}

	/**
	 * 将一个整数转换成字符串，并保证字符串的长度至少为len, 前面多余的位置用0填充
	 *
	 * @param value
	 * @param len
	 */
	public static String toString(long value, int len) {
		// Same padding rule as the int overload, applied to the full 64-bit range.
		String result = Long.toString(value);
		if (result.length() >= len)
			return result;

		if (value < 0)
			return "-" + DzString.getString('0', len - result.length()) + result.substring(1);
		result = DzString.getString('0', len - result.length()) + result;
		return result;
	}

	/**
	 * 将一个字节转换成十六进制的字符串
	 *
	 * @param data         要转换的字节
	 */
	public static String toHexString(byte data) {
		return toHexString(data, false);
	}

	/**
	 * 将一个字节转换成十六进制的字符串
	 *
	 * @param data         要转换的字节
	 * @param isUpperCase  要转换的字符串中的字母A~F是否是大写形式
	 */
	public static String toHexString(byte data, boolean isUpperCase) {
		return toHexString(data, isUpperCase, DzArrays.HexSeperator.None);
	}

	/**
	 * 将一个字节转换成十六进制的字符串
	 *
	 * @param data         要转换的字节
	 * @param isUpperCase  要转换的字符串中的字母A~F是否是大写形式
	 * @param hexSeperator 要转换的字符串中可能存在的分割字符
	 */
	public static String toHexString(byte data, boolean isUpperCase, DzArrays.HexSeperator hexSeperator) {
		// The byte is widened without its sign first, so (byte)0xFF becomes 255 and prints as "ff"
		// instead of eight digits.
		return toHexString(toInteger(data), isUpperCase, hexSeperator);
	}

	/**
	 * 将一个整形转换成十六进制的字符串
	 *
	 * @param data        要转换的整形
	 */
	public static String toHexString(int data) {
		return toHexString(data, false);
	}

	/**
	 * 将一个整形转换成十六进制的字符串
	 *
	 * @param data        要转换的整形
	 * @param isUpperCase 要转换的字符串中的字母A~F是否是大写形式
	 */
	public static String toHexString(int data, boolean isUpperCase) {
		return toHexString(data, isUpperCase, DzArrays.HexSeperator.None);
	}

	/**
	 * 将一个整形转换成十六进制的字符串
	 *
	 * @param data         要转换的整形
	 * @param isUpperCase  要转换的字符串中的字母A~F是否是大写形式
	 * @param hexSeperator 要转换的字符串中可能存在的分割字符
	 */
	public static String toHexString(int data, boolean isUpperCase, DzArrays.HexSeperator hexSeperator) {
		String sFormat = "";
		// A Space separator puts one leading space before the digits and WithOx puts "0x" there.
		// Every other separator adds no prefix.
		switch (hexSeperator) {
		case Space:
			sFormat += " ";
			break;
		case WithOx:
			sFormat += "0x";
			break;
		default:
			break;
		}

		// The width depends on the value. 0 to 0xFF get 2 digits, 0x100 to 0xFFFF get 4, and
		// anything larger or negative gets 8. For example, 0x1A3 with upper case and WithOx gives
		// "0x01A3", and -1 gives "ffffffff".
		if (data < 0x10000 && data >= 0) {
			if (data >= 0x100) {
				sFormat += "%04";
			} else {
				sFormat += "%02";
			}
		} else {
			sFormat += "%08";
		}

		sFormat += isUpperCase ? "X" : "x";
		return String.format(sFormat, data);
	}

	/**
	 * 读取低字节在前的整数
	 *
	 * @param low
	 * @param high
	 */
	public static int toInteger(byte low, byte high) {
		int result = 0;
		// Each part is masked to unsigned before shifting so that a negative byte cannot spread
		// set sign bits into the high part. For example, low 0x34 and high 0x12 give 0x1234.
		result |= toInteger(high) << 8;
		result |= toInteger(low) << 0;

		return result;
	}

	/**
	 * 读取低字节在前的整数
	 *
	 * @param low
	 * @param high
	 */
	public static int toInteger(short low, short high) {
		int result = 0;
		// Each short is masked to 16 unsigned bits before the high one is shifted into bits 16 to
		// 31.
		result |= toInteger(high) << 16;
		result |= toInteger(low) << 0;

		return result;
	}

	/**
	 * 读取低字节在前的整数
	 *
	 * @param b0
	 * @param b1
	 * @param b2
	 * @param b3
	 */
	public static int toInteger(byte b0, byte b1, byte b2, byte b3) {
		int result = 0;
		// b0 is the least significant byte. For example, 0x78, 0x56, 0x34, 0x12 gives 0x12345678.
		// If b3 is 0x80 or more, the result is negative.
		result |= toInteger(b3) << 24;
		result |= toInteger(b2) << 16;
		result |= toInteger(b1) << 8;
		result |= toInteger(b0) << 0;

		return result;
	}

	/**
	 * 将一个byte(范围是-128~127)转换成int(0~255)，避免了负数值的产生
	 *
	 * @param b
	 */
	public static int toInteger(byte b) {
		return b & 0xFF;
	}

	/**
	 * 将一个short(范围是-32768~32767)转换成int(0~65535)，避免了负数值的产生
	 *
	 * @param s
	 */
	public static int toInteger(short s) {
		return s & 0xFFFF;
	}

	public byte lowByte() {
		return (byte) (value & 0xFF);
	}

	public byte highByte() {
		// The unsigned shift plus the mask returns bits 8 to 15 regardless of the sign of value.
		// highWord does the same for bits 16 to 31.
		return (byte) ((value >>> 8) & 0xFF);
	}

	public short lowWord() {
		return (short) (value & 0xFFFF);
	}

	public short highWord() {
		return (short) ((value >>> 16) & 0xFFFF);
	}

	/**
	 * 如果sData可以转换成整形，则返回sData对应的整形值，否则返回nDefValue
	 *
	 * @param sData 数据源
	 */
	public static int parse(String sData, int nDefValue) {
		// Delegates to the object parser and replaces its null result (empty text, bad text or
		// unsupported type) with the default.
		DzInteger obj = parse(sData);
		return obj != null ? obj.value : nDefValue;
	}

	/**
	 * 如果sData可以转换成整形，则返回sData对应的整形值，否则返回nDefValue
	 *
	 * @param sData 数据源
	 */
	public static int parse(DzString sData, int nDefValue) {
		// A null wrapper or one holding empty text gets the default without attempting a parse.
		if (sData != null && !sData.isEmpty())
			return parse(sData.value, nDefValue);

		return nDefValue;
	}

	/**
	 * 如果sData可以转换成整形，则返回sData对应的整形值，否则返回nDefValue
	 *
	 * @param sData 数据源
	 */
	public static int parse(Object sData, int nDefValue) {
		if (sData == null)
			return nDefValue;

		// Integer and DzInteger input is returned as is, so the default is never used for them.
		if (sData instanceof Integer)
			return ((Integer) sData).intValue();

		if (sData instanceof DzInteger)
			return ((DzInteger) sData).value;

		if (sData instanceof DzString)
			return parse(((DzString) sData).value, nDefValue);

		if (sData instanceof String)
			return parse((String) sData, nDefValue);

		return nDefValue;
	}

	/**
	 * 将sData转换成一个整形，若sData为null或转换失败，则返回null
	 *
	 * @param sData 数据源
	 */
	public static DzInteger parse(Object sData) {
		if (sData == null)
			return null;

		if (sData instanceof Integer)
			return new DzInteger(((Integer) sData).intValue());

		if (sData instanceof DzInteger)
			return new DzInteger(((DzInteger) sData).value);

		// A DzString is unwrapped and falls into the String branch below. If the wrapper holds
		// null, no branch matches and the result is null.
		if (sData instanceof DzString)
			sData = ((DzString) sData).value;

		if (sData instanceof String) {
			sData = ((String) sData).trim();
			if (TextUtils.isEmpty((String) sData))
				return null;

			try {
				// The length check requires at least one digit after the prefix. "0x" on its own
				// therefore reaches Integer.parseInt, fails, and yields null.
				if (((String) sData).length() > 2) {
					String sPrefix = ((String) sData).substring(0, 2);
					if (sPrefix.compareToIgnoreCase("0x") == 0) {
						// Parsed as a long and narrowed by the long constructor, which keeps the
						// low 32 bits. So "0xFFFFFFFF" gives -1, and "0b101" gives 5.
						long nTmp = Long.parseLong(((String) sData).substring(2), 16);
						return new DzInteger(nTmp);
					} else if (sPrefix.compareToIgnoreCase("0b") == 0) {
						long nTmp = Long.parseLong(((String) sData).substring(2), 2);
						return new DzInteger(nTmp);
					}
				}

				// Text without a prefix is read as decimal only, so "ff" fails and so does any
				// decimal text outside the int range.
				return new DzInteger(Integer.parseInt((String) sData));

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		return null;
	}

	public DzInteger() {
	}

	public DzInteger(int value) {
		this.value = value;
	}

	public DzInteger(long value) {
		// The cast keeps the low 32 bits of the long, so 0x1_0000_0005L stores 5.
		this.value = (int) (value & 0xFFFFFFFF);
	}

	public DzInteger(String sData) {
		// Unparsable text stores 0, which cannot be told apart from parsing "0".
		this.value = parse(sData, 0);
	}

	public DzInteger(DzString sData) {
		this.value = parse(sData, 0);
	}

	public DzInteger(DzInteger other) {
		this.value = other.value;
	}

	public boolean equals(int i) {
		return this.value == i;
	}

	public boolean equals(Integer i) {
		if (i == null)
			return false;
		return this.value == i.intValue();
	}

	public boolean equals(String s) {
		if (TextUtils.isEmpty(s))
			return false;

		// Compares the decimal text, so "16" matches a value of 16 but "0x10" does not, even
		// though parse reads "0x10" as 16.
		return toString().equals(s);
	}

	public boolean equals(DzString s) {
		if (s == null || s.isEmpty())
			return false;
		return equals(s.value);
	}

	public boolean equals(DzInteger other) {
		if (other == null)
			return false;
		return value == other.value;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null)
			return false;

		if (other instanceof Integer)
			return equals((Integer) other);

		if (other instanceof DzInteger)
			return equals((DzInteger) other);

		if (other instanceof DzString)
			return equals(((DzString) other).value);

		if (other instanceof String)
			return equals((String) other);

		// Types not handled above fall back to identity comparison.
		return super.equals(other);
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}

	@Override
	public int hashCode() {
		// Returns the value itself, which matches Integer.hashCode for the Integer case accepted
		// by equals.
		return value;
	}
}
