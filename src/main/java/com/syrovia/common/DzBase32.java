/*
 * Converts bytes to and from base-32 text whose 32 digits are '0' to '9' followed by 'A' to 'V',
 * with no padding characters. encode reads the input in 5-byte groups and turns each into 8
 * characters of 5 bits, most significant bits first. A final partial group of 1 to 4 bytes becomes
 * 2, 4, 5 or 7 characters, with the unused low bits set to zero. decode reverses this, accepts
 * either letter case, and returns null for malformed input; toBase32Char and toBase32Byte map
 * single 5-bit values to and from characters.
 */
package com.syrovia.common;

import java.security.InvalidParameterException;

public abstract class DzBase32 {
    public static String encode(byte[] data) {
        if (data == null) return null;
        // Allowing 8 characters for each started 5-byte group is an upper bound, since partial
        // groups emit fewer characters and no padding is added.
        StringBuilder sb = new StringBuilder((data.length + 4) / 5 * 8);
        int offset = 0;
        int len = data.length;
        while (offset + 5 <= len) {
            // Each argument here is an int expression, so the int overload of toBase32Char is
            // used. Bytes are masked with 0xFF before right shifts so sign extension cannot add
            // set bits; where a raw byte is shifted, the result is masked to 5 bits afterwards.
            sb.append(toBase32Char((data[offset] & 0xFF) >>> 3));
            sb.append(toBase32Char(((data[offset] & 0x07) << 2) | ((data[offset + 1] & 0xFF) >>> 6)));
            sb.append(toBase32Char(data[offset + 1] >>> 1 & 0x1F));
            sb.append(toBase32Char(((data[offset + 1] & 0x01) << 4) | ((data[offset + 2] & 0xFF) >>> 4)));
            sb.append(toBase32Char(((data[offset + 2] & 0x0F) << 1) | ((data[offset + 3] & 0xFF) >>> 7)));
            sb.append(toBase32Char(data[offset + 3] >>> 2 & 0x1F));
            sb.append(toBase32Char(((data[offset + 3] & 0x03) << 3) | ((data[offset + 4] & 0xFF) >>> 5)));
            sb.append(toBase32Char(data[offset + 4] & 0x1F));
            offset += 5;
        }
        // For a single 0xFF byte, the first character takes 0xFF >>> 3 = 31, giving 'V', and the
        // second takes (0xFF & 0x07) << 2 = 28, giving 'S', so the output is "VS".
        switch (len - offset) {
            case 1:
                sb.append(toBase32Char((data[offset] & 0xFF) >>> 3));
                sb.append(toBase32Char((data[offset] & 0x07) << 2));
                break;
            case 2:
                sb.append(toBase32Char((data[offset] & 0xFF) >>> 3));
                sb.append(toBase32Char(((data[offset] & 0x07) << 2) | ((data[offset + 1] & 0xFF) >>> 6)));
                sb.append(toBase32Char(data[offset + 1] >>> 1 & 0x1F));
                sb.append(toBase32Char((data[offset + 1] & 0x01) << 4));
                break;
            case 3:
                sb.append(toBase32Char((data[offset] & 0xFF) >>> 3));
                sb.append(toBase32Char(((data[offset] & 0x07) << 2) | ((data[offset + 1] & 0xFF) >>> 6)));
                sb.append(toBase32Char(data[offset + 1] >>> 1 & 0x1F));
                sb.append(toBase32Char(((data[offset + 1] & 0x01) << 4) | ((data[offset + 2] & 0xFF) >>> 4)));
                sb.append(toBase32Char((data[offset + 2] & 0x0F) << 1));
                break;
            case 4:
                sb.append(toBase32Char((data[offset] & 0xFF) >>> 3));
                sb.append(toBase32Char(((data[offset] & 0x07) << 2) | ((data[offset + 1] & 0xFF) >>> 6)));
                sb.append(toBase32Char(data[offset + 1] >>> 1 & 0x1F));
                sb.append(toBase32Char(((data[offset + 1] & 0x01) << 4) | ((data[offset + 2] & 0xFF) >>> 4)));
                sb.append(toBase32Char(((data[offset + 2] & 0x0F) << 1) | ((data[offset + 3] & 0xFF) >>> 7)));
                sb.append(toBase32Char(data[offset + 3] >>> 2 & 0x1F));
                sb.append(toBase32Char((data[offset + 3] & 0x03) << 3));
                break;
        }

        return sb.toString();
    }

    public static byte[] decode(String str) {
        if (str == null) return null;
        // Each full 8 characters give 5 bytes, and a remainder of 2, 4, 5 or 7 characters gives 1
        // to 4 more bytes. Remainders of 1, 3 and 6 cannot come from encode and return null.
        // Example: 12 characters give 5 + 2 = 7 bytes.
        int len = str.length() / 8 * 5;
        switch (str.length() % 8) {
            case 0:
                break;
            case 2:
                len += 1;
                break;
            case 4:
                len += 2;
                break;
            case 5:
                len += 3;
                break;
            case 7:
                len += 4;
                break;
            default:
                return null;
        }
        byte[] ret = new byte[len];
        byte[] buf = new byte[8];
        try {
            int offset = 0;
            int pos = 0;
            while (offset + 8 <= str.length()) {
                for (int i = 0; i < 8; i++) {
                    buf[i] = toBase32Byte(str.charAt(offset + i));
                }
                // Each 5-bit value goes back to its bit offset, mirroring the shifts in encode:
                // byte 0 holds all 5 bits of buf[0] and the top 3 bits of buf[1], and so on.
                ret[pos++] = (byte) ((buf[0] << 3) | (buf[1] >>> 2 & 0x07));
                ret[pos++] = (byte) ((buf[1] & 0x03) << 6 | buf[2] << 1 | (buf[3] >>> 4 & 0x01));
                ret[pos++] = (byte) ((buf[3] & 0x0F) << 4 | (buf[4] >>> 1 & 0x0F));
                ret[pos++] = (byte) ((buf[4] & 0x01) << 7 | buf[5] << 2 | (buf[6] >>> 3 & 0x03));
                ret[pos++] = (byte) ((buf[6] & 0x07) << 5 | buf[7]);
                offset += 8;
            }
            // The leftover characters, fewer than 8, are converted into the start of buf, reusing
            // the array from the last full group.
            int j = 0;
            while (offset < str.length()) {
                buf[j++] = toBase32Byte(str.charAt(offset));
                offset += 1;
            }

            // Bits left after the last whole byte are ignored, so decoding "VS" gives (31 << 3) |
            // (28 >>> 2 & 7) = 248 | 7 = 255, the single byte 0xFF from the encode example.
            switch (str.length() % 8) {
                case 0:
                    return ret;
                case 2:
                    ret[pos++] = (byte) ((buf[0] << 3) | (buf[1] >>> 2 & 0x07));
                    break;
                case 4:
                    ret[pos++] = (byte) ((buf[0] << 3) | (buf[1] >>> 2 & 0x07));
                    ret[pos++] = (byte) ((buf[1] & 0x03) << 6 | buf[2] << 1 | (buf[3] >>> 4 & 0x01));
                    break;
                case 5:
                    ret[pos++] = (byte) ((buf[0] << 3) | (buf[1] >>> 2 & 0x07));
                    ret[pos++] = (byte) ((buf[1] & 0x03) << 6 | buf[2] << 1 | (buf[3] >>> 4 & 0x01));
                    ret[pos++] = (byte) ((buf[3] & 0x0F) << 4 | (buf[4] >>> 1 & 0x0F));
                    break;
                case 7:
                    ret[pos++] = (byte) ((buf[0] << 3) | (buf[1] >>> 2 & 0x07));
                    ret[pos++] = (byte) ((buf[1] & 0x03) << 6 | buf[2] << 1 | (buf[3] >>> 4 & 0x01));
                    ret[pos++] = (byte) ((buf[3] & 0x0F) << 4 | (buf[4] >>> 1 & 0x0F));
                    ret[pos++] = (byte) ((buf[4] & 0x01) << 7 | buf[5] << 2 | (buf[6] >>> 3 & 0x03));
                    break;
            }
        } catch (InvalidParameterException e) {
            // Any character outside '0' to '9', 'A' to 'V' and 'a' to 'v', padding included, makes
            // toBase32Byte throw, and the whole decode returns null.
            return null;
        }

        return ret;
    }

    /**
     * Maps a digit character to its 5-bit value, with letters of either case giving 10 to 31; any
     * other character throws InvalidParameterException.
     */
    public static byte toBase32Byte(char v) throws InvalidParameterException {
        if ((v >= '0') && (v <= '9')) return (byte) (v - '0');
        if ((v >= 'A') && (v <= 'V')) return (byte) (v - 'A' + 10);
        if ((v >= 'a') && (v <= 'v')) return (byte) (v - 'a' + 10);
        throw new InvalidParameterException();
    }

    /**
     * Maps 0 to 31 onto '0' to '9' and 'A' to 'V'. Values outside that range produce 'Z', which
     * toBase32Byte rejects, so such text fails to decode.
     */
    public static char toBase32Char(int v) {
        if (v >= 0) {
            if (v < 10) return (char) (v + '0');
            if (v < 32) return (char) (v - 10 + 'A');
        }
        return 'Z';
    }

    /**
     * The byte overload uses the same mapping for 0 to 31 and returns 'Z' for 32 and above; encode
     * never calls it because its arguments are int expressions.
     */
    public static char toBase32Char(byte v) {
        if (v < 10) return (char) (v + '0');
        if (v < 32) return (char) (v - 10 + 'A');
        return 'Z';
    }
}
