/*
 * Bit queries on a single byte: a 256-entry lookup table answers bitCount, and two loops scan bits
 * 7 down to 0 or 0 up to 7 to find the highest or lowest set bit.
 */
package com.syrovia.common;

/**
 * DzByte类提供了一些对byte简单包装的逻辑函数。
 */
public class DzByte {
	public static final int[] sBitCount = new int[] {
			0, 1, 1, 2, 1, 2, 2, 3, 
			1, 2, 2, 3, 2, 3, 3, 4, 
			1, 2, 2, 3, 2, 3, 3, 4, 
			2, 3, 3, 4, 3, 4, 4, 5, 
			1, 2, 2, 3, 2, 3, 3, 4, 
			2, 3, 3, 4, 3, 4, 4, 5, 
			2, 3, 3, 4, 3, 4, 4, 5, 
			3, 4, 4, 5, 4, 5, 5, 6, 
			1, 2, 2, 3, 2, 3, 3, 4, 
			2, 3, 3, 4, 3, 4, 4, 5, 
			2, 3, 3, 4, 3, 4, 4, 5, 
			3, 4, 4, 5, 4, 5, 5, 6, 
			2, 3, 3, 4, 3, 4, 4, 5, 
			3, 4, 4, 5, 4, 5, 5, 6, 
			3, 4, 4, 5, 4, 5, 5, 6, 
			4, 5, 5, 6, 5, 6, 6, 7, 
			1, 2, 2, 3, 2, 3, 3, 4, 
			2, 3, 3, 4, 3, 4, 4, 5, 
			2, 3, 3, 4, 3, 4, 4, 5, 
			3, 4, 4, 5, 4, 5, 5, 6, 
			2, 3, 3, 4, 3, 4, 4, 5, 
			3, 4, 4, 5, 4, 5, 5, 6, 
			3, 4, 4, 5, 4, 5, 5, 6, 
			4, 5, 5, 6, 5, 6, 6, 7, 
			2, 3, 3, 4, 3, 4, 4, 5, 
			3, 4, 4, 5, 4, 5, 5, 6, 
			3, 4, 4, 5, 4, 5, 5, 6, 
			4, 5, 5, 6, 5, 6, 6, 7, 
			3, 4, 4, 5, 4, 5, 5, 6, 
			4, 5, 5, 6, 5, 6, 6, 7, 
			4, 5, 5, 6, 5, 6, 6, 7, 
			5, 6, 6, 7, 6, 7, 7, 8, 
	};

	/**
	 * 返回该字节中1的个数。
	 * @param n	要计算的数
	 * @return	该数据中1的个数
	 */
	public static final int bitCount(byte n) {
		// The index comes from DzInteger.toInteger and must fall within the table's 256 entries.
		return sBitCount[DzInteger.toInteger(n)];
	}
	
	/**
	 * 获取最高位1的位置。
	 * @param n	要计算的数
	 * @return	最高位1的位置，0为最低位，7为最高位。-1表示没有。
	 */
	public static int getHighest1Position(byte n) {
		// Scans from bit 7 downward; e.g. 0x28 (binary 00101000) stops at 5, and a negative byte
		// always stops at 7 because its sign bit is set.
		int d = 7;
		while (d >= 0) {
			if ((n & (1 << d)) != 0) {
				break;
			}
			
			d--;
		}
		
		// When no bit is set the loop runs out with d at -1, which is returned directly.
		return d;
	}
	
	/**
	 * 获取最低位1的位置。
	 * @param n	要计算的数
	 * @return	最低位1的位置，0为最低位，7为最高位。-1表示没有。
	 */
	public static int getLowest1Position(byte n) {
		int d = 0;
		while (d < 8) {
			if ((n & (1 << d)) != 0) {
				break;
			}
			
			d++;
		}
		
		// With no bit set the loop ends at 8, mapped to -1; e.g. 0x28 stops at 3.
		return d > 7 ? -1 : d;
	}
}
