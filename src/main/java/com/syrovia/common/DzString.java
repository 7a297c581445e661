/*
 * Null-tolerant static string helpers cover comparison, case mapping, splitting and joining with
 * character-set separators, zero padding, version comparison, decoding of zero-terminated byte
 * buffers, and a character-substitution hash. The same class is also a mutable holder of one
 * nullable String. In the holder, null and "" count as the same value: equals, hashCode and
 * isEmpty all treat them alike, and a holder that is null or empty equals a null argument. Several
 * helpers build on each other. splitUnique relies on split and toKey, the join overloads share
 * PreferJoinSeperator, and compareToVersion relies on the character-set split.
 */
package com.syrovia.common;

import android.content.Context;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String的一个封装，增加了更多的操作方法可以使用
 */
public class DzString {
    /**
     * Shared logger, used to report resource formatting failures from format.
     */
    public static final DzLog Log = DzLog.getLog("DzCommon");
    /**
     * 首选的多值属性连接字符串
     */
    public static final String PreferJoinSeperator = ";";

    /**
     * 区分大小写、允许null的字符串比较器
     */
    public static Comparator<String> sComparator = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            // null sorts before any non-null string, and two nulls compare as equal.
            return DzString.compareTo(lhs, rhs);
        }
    };

    /**
     * 忽略大小写、允许null的字符串比较器
     */
    public static Comparator<String> sComparatorIgnoreCase = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            return DzString.compareToIgnoreCase(lhs, rhs);
        }
    };

    /**
     * 取字符串，不可能为null。 若为null，则返回""
     *
     * @param value
     */
    public static String noNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * 判断字符串value是否为null或空串
     *
     * @param value
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * 判断字符串lhs和rhs是否相同(包括都为null的情况)。<br>
     * 若不需要全字符串匹配，可单独调用lhs.startsWith()或lhs.endsWith()或lhs.contains()方法
     *
     * @param lhs
     * @param rhs
     */
    public static boolean equals(String lhs, String rhs) {
        // Two nulls are equal. A null and a non-null string are never equal.
        if (lhs == null)
            return rhs == null;

        return lhs.equals(rhs);
    }

    /**
     * 判断字符串lhs和rhs是否相同(包括都为null的情况)。<br>
     * 若不需要全字符串匹配，可单独调用lhs.startsWith()或lhs.endsWith()或lhs.contains()方法
     *
     * @param lhs
     * @param rhs
     */
    public static boolean equals(Object lhs, Object rhs) {
        // Unlike the String overload, non-string arguments go through their own equals method,
        // with null handled on both sides first.
        if (lhs == null)
            return rhs == null;

        if (rhs == null)
            return false;

        return lhs.equals(rhs);
    }

    /**
     * 判断字符串lhs和rhs是否忽略大小写后相同(包括都为null的情况)。<br>
     * 若不需要全字符串匹配，可单独调用lhs.startsWith()或lhs.endsWith()或lhs.contains()方法
     *
     * @param lhs
     * @param rhs
     */
    public static boolean equalsIgnoreCase(String lhs, String rhs) {
        if (lhs == null)
            return rhs == null;

        return lhs.equalsIgnoreCase(rhs);
    }

    /**
     * 比较字符串lhs和rhs的大小(包括都为null的情况)，按字典排序，即lhs小于rhs则返回-1，大于则返回1，相等返回0
     *
     * @param lhs
     * @param rhs
     */
    public static int compareTo(String lhs, String rhs) {
        // A null side returns -1 or 1. For two non-null strings, String.compareTo returns a
        // character or length difference, so callers should test only the sign.
        if (lhs == null)
            return rhs == null ? 0 : -1;

        if (rhs == null)
            return 1;

        return lhs.compareTo(rhs);
    }

    /**
     * 比较字符串lhs和rhs的大小(包括都为null的情况)，忽略大小写，按字典排序，即lhs小于rhs则返回-1，大于则返回1，相等返回0
     *
     * @param lhs
     * @param rhs
     */
    public static int compareToIgnoreCase(String lhs, String rhs) {
        if (lhs == null)
            return rhs == null ? 0 : -1;

        if (rhs == null)
            return 1;

        return lhs.compareToIgnoreCase(rhs);
    }

    /**
     * 判断字符串所以是否以指定的后缀结束
     *
     * @param checkString   需要判断的字符串
     * @param suffixString  后缀字符串
     */
    public static boolean endsWithIgnoreCase(String checkString, String suffixString) {
        int checkStringLen = checkString != null ? checkString.length() : 0;
        int suffixStringLen = suffixString != null ? suffixString.length() : 0;
        // An empty suffix counts as no match, unlike String.endsWith. For example, ("photo.JPG",
        // ".jpg") is true, but ("a", "") is false.
        if ((checkStringLen <= 0) || (suffixStringLen <= 0) || (checkStringLen < suffixStringLen))
            return false;
        return checkString.regionMatches(true, checkStringLen - suffixStringLen, suffixString, 0, suffixStringLen);
    }

    /**
     * 去除所有空白字符后返回
     *
     * @param s
     */
    public static String noSpace(String s) {
        if (TextUtils.isEmpty(s))
            return s;

        // Removes ordinary spaces, tabs, carriage returns, line feeds and the full-width space.
        // Other Unicode whitespace is kept.
        return s.replace(" ", "").replace("\t", "").replace("\r", "").replace("\n", "").replace("　", "");
    }

    /**
     * 取字符串sSource中的子串。<br>
     * 若startIndex大于sSource的长度，则返回""；若endIndex大于或等于sSource的长度或小于0，则返回从startIndex到末尾的子串
     *
     * @param sSource    原字符串
     * @param startIndex 起始位置，包含
     * @param endIndex   结束位置，不包含
     */
    public static String substring(String sSource, int startIndex, int endIndex) {
        if (TextUtils.isEmpty(sSource))
            return sSource;

        // A start at or past the end gives "" instead of an exception. For example, ("abc", 5, 9)
        // returns "".
        if (startIndex >= sSource.length())
            return "";

        // A negative or out-of-range end means "to the end", so ("abcdef", 2, -1) returns "cdef".
        if (endIndex < 0 || endIndex >= sSource.length())
            return sSource.substring(startIndex);

        return sSource.substring(startIndex, endIndex);
    }

    /**
     * 生成一个字符串
     *
     * @param resId  字符串ID
     * @param params 参数列表
     */
    public static String format(int resId, Object... params) {
        return format(DzApplication.getContext(), resId, params);
    }

    /**
     * 生成一个字符串
     *
     * @param context 当前环境
     * @param resId   字符串ID
     * @param params  参数列表
     */
    public static String format(Context context, int resId, Object... params) {
        try {
            // A missing resource or a format mismatch is logged and turned into "", so callers
            // never see the exception.
            return String.format(context.getResources().getString(resId), params);
        } catch (Throwable e) {
            Log.e("", "DzString.format(.., %d, ..) failed for %s", resId, e.toString());
        }

        return "";
    }

    /**
     * 将sValue转换成大字字符串
     *
     * @param sValue
     */
    public static String toUpperCase(String sValue) {
        if (TextUtils.isEmpty(sValue))
            return sValue;
        // Uses the device's default locale, so the result and any key built by toKey can differ
        // between locales.
        return sValue.toUpperCase(Locale.getDefault());
    }

    /**
     * 将sValue转换成小字字符串
     *
     * @param sValue
     */
    public static String toLowerCase(String sValue) {
        if (TextUtils.isEmpty(sValue))
            return sValue;
        return sValue.toLowerCase(Locale.getDefault());
    }

    /**
     * 生成一个大字关键字
     */
    public static String toKey(String sValue) {
        return toUpperCase(sValue);
    }

    /**
     * 判断字符串str是否为有效的邮箱地址
     */
    public static boolean isEmail(String str) {
        if (TextUtils.isEmpty(str))
            return false;

        // The regular expression is compiled on every call, and matches() requires the whole
        // string to fit the pattern.
        String check = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(str);
        return matcher.matches();
    }

    // 生成一个字符串。 只取到结束标志0之前
    public static String createStringWithTailZero(byte[] data) {
        if (data == null)
            return null;
        return createStringWithTailZero(data, 0, data.length);
    }

    // 生成一个字符串。 只取到结束标志0之前
    public static String createStringWithTailZero(byte[] data, int start, int length) {
        return createStringWithTailZero(data, start, length, "GBK");
    }

    // 生成一个字符串。 只取到结束标志0之前
    public static String createStringWithTailZero(byte[] data, int start, int length, String encoding) {
        // An invalid range gives null instead of throwing.
        if (data == null || start < 0 || length < 0 || start + length > data.length)
            return null;

        try {
            int end = length;
            // Decoding stops at the first zero byte inside the range. For example, bytes 41 42 00
            // 43 give "AB". With no zero byte, the whole range is decoded. An unsupported encoding
            // name makes the method return null.
            for (int i = 0; i < length; i++) {
                if (data[start + i] == 0x00) {
                    end = i;
                    break;
                }
            }
            return new String(data, start, end, encoding);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断一个字符是否是36进制字符(数字或字母)
     *
     * @param c
     */
    public static boolean isHex36(char c) {
        // 0-9
        if (c >= 0x30 && c <= 0x39)
            return true;

        // A-Z
        if (c >= 0x41 && c <= 0x5A)
            return true;

        // a-z
        if (c >= 0x61 && c <= 0x7A)
            return true;

        return false;
    }

    /**
     * 判断一个字符串是否全部由36进制字符构成，空表示否
     *
     * @param s
     */
    public static boolean isHex36(String s) {
        if (TextUtils.isEmpty(s))
            return false;

        for (int i = 0; i < s.length(); i++) {
            if (!isHex36(s.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * 将一个整数转换成对应的36进制字符串。 注意其中所有的字母都是大写的。
     *
     * @param value
     */
    public static String toHex36(int value) {
        String pre36 = "";
        // The do-while ensures that 0 still produces "0". Digits are built most significant first
        // by prepending. For example, 71 gives the remainder 35, written 'Z', and then the
        // quotient 1, written '1', for "1Z".
        do {
            int t = value % 36;
            if (t < 10)
                pre36 = (char) (0x30 + t) + pre36;
            else
                pre36 = (char) (0x41 - 10 + t) + pre36;

            value = value / 36;
        } while (value > 0);

        return pre36;
    }

    /**
     * 取一个字符串，不可能为null。<br>
     * 若为null，则返回"(null)"
     *
     * @param obj
     */
    public static String toString(Object obj) {
        // Unlike noNull, a null becomes the visible marker "(null)", which is meant for logging.
        return obj == null ? "(null)" : obj.toString();
    }

    /**
     * 通过分隔符分割属性组
     */
    public static String[] split(String strSource) {
        if (strSource == null)
            return null;
        // The separator set is a backslash, a pipe and a semicolon, and the character-set overload
        // turns it into the class [\|;]. So "a|b;c" splits into a, b and c.
        return split(strSource, "\\|;");
    }

    /**
     * 通过分隔符分解组，不包含重复的属性
     */
    public static ArrayList<String> splitUnique(String strSource) {
        // 分解组属性
        ArrayList<String> arrayRet = new ArrayList<String>();
        if (strSource == null)
            return arrayRet;

        String[] arrayItems = split(strSource);
        if (arrayItems == null || arrayItems.length <= 0)
            return arrayRet;

        // The map records keys that have already been seen. Items are trimmed, empties are
        // dropped, and the comparison ignores case through toKey. The first spelling and the order
        // are kept, so "a; B;A;b" gives [a, B].
        HashMap<String, String> map = new HashMap<String, String>();
        for (String strItem : arrayItems) {
            strItem = strItem.trim();
            if (TextUtils.isEmpty(strItem))
                continue;

            String strKey = toKey(strItem);
            if (map.containsKey(strKey))
                continue;

            map.put(strKey, strItem);
            arrayRet.add(strItem);
        }

        return arrayRet;
    }

    /**
     * 通过分隔字符sep分解字符串strSource
     */
    public static String[] split(String strSource, char sep) {
        if (strSource == null)
            return null;

        // Wrapping the separator in a regex character class makes characters such as '.' or '|'
        // match literally. String.split drops trailing empty parts, so "a;;b;" gives a, "", b.
        String sep2 = "[" + sep + "]";
        return strSource.split(sep2);
    }

    /**
     * 通过分隔字符串seps中的任意一个字符分解字符串strSource
     */
    public static String[] split(String strSource, CharSequence seps) {
        if (strSource == null)
            return null;

        if (TextUtils.isEmpty(seps))
            return new String[]{strSource.toString()};

        String sep2 = "";
        for (int i = 0; i < seps.length(); i++) {
            char c = seps.charAt(i);
            // A '-' is escaped so that it cannot form a range inside the class. For example,
            // ".,-#*" becomes [.,\-#*], and any one of those characters splits.
            sep2 += (c == '-') ? "\\-" : String.valueOf(c);
        }
        sep2 = "[" + sep2 + "]";
        return strSource.split(sep2);
    }

    /**
     * 通过分隔符";"合并字符串数组items中的所有字符串。
     *
     * @param items 需要合并的字符串数组
     * @return 合并后的字符串
     */
    public static String join(Iterable<?> items) {
        return join(DzString.PreferJoinSeperator, items);
    }

    /**
     * 通过分隔符sep合并字符串数组items中的所有字符串。
     *
     * @param sep   分隔的字符串
     * @param items 需要合并的字符串数组
     * @return 合并后的字符串
     */
    public static String join(String sep, Iterable<?> items) {
        if (items == null)
            return null;

        String strFormat = "";
        for (Object item : items) {
            // Each item is prefixed with sep, and a null item adds an empty field. The leading sep
            // is then cut off below.
            strFormat += sep + (item == null ? "" : item.toString());
        }

        if (TextUtils.isEmpty(strFormat))
            return "";

        // Removes the first separator. For example, [a, null, b] with ";" builds ";a;;b" and
        // returns "a;;b". An empty iterable returns "".
        strFormat = strFormat.substring(sep.length());
        return strFormat;
    }

    /**
     * 通过分隔符";"合并整数数组items中的所有整数。
     *
     * @param items 需要合并的整数数组
     * @return 合并后的字符串
     */
    public static String join(int[] items) {
        return join(DzString.PreferJoinSeperator, items);
    }

    /**
     * 通过分隔符sep合并整数数组items中的所有整数。
     *
     * @param sep   分隔的字符串
     * @param items 需要合并的整数数组
     * @return 合并后的字符串
     */
    public static String join(String sep, int[] items) {
        if (items == null)
            return null;

        String strFormat = "";
        // Each int is boxed here, so the null test never matches and every item is written as
        // decimal.
        for (Integer item : items) {
            strFormat += sep + (item == null ? "" : item.toString());
        }

        if (TextUtils.isEmpty(strFormat))
            return "";

        strFormat = strFormat.substring(sep.length());
        return strFormat;
    }

    /**
     * 获取多个重复的字符
     *
     * @param c    重复的字符
     * @param nLen 重复的次数
     */
    public static String getString(char c, int nLen) {
        String strFormat = "";
        // A zero or negative count gives "".
        if (nLen <= 0)
            return strFormat;

        StringBuilder sb = new StringBuilder(nLen);
        for (int i = 0; i < nLen; i++)
            sb.append(c);

        strFormat = sb.toString();
        return strFormat;
    }

    /**
     * 将一个整数转换成字符串，并保证字符串的长度至少为len, 前面多余的位置用0填充
     *
     * @param value
     * @param len
     */
    public static String getString(int value, int len) {
        String result = Integer.toString(value);
        if (result.length() >= len)
            return result;

        // Same rule as DzInteger.toString. The minus sign counts toward len, so -5 with len 3
        // gives "-05".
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
    public static String getString(long value, int len) {
        String result = Long.toString(value);
        if (result.length() >= len)
            return result;

        if (value < 0)
            return "-" + DzString.getString('0', len - result.length()) + result.substring(1);
        result = DzString.getString('0', len - result.length()) + result;
        return result;
    }

    /**
     * 将字符串中的字符进行URL编码
     *
     * @param value
     */
    public static String urlEncode(String value) {
        if (TextUtils.isEmpty(value))
            return value;

        // The single-argument URLEncoder.encode uses the platform default charset and writes
        // spaces as '+'.
        return URLEncoder.encode(value);
    }

    /**
     * 比较两个版本号的大小，如果v1<v2则返回负数, 如果v1=v2则返回0, 如果v1>v2则返回正数, 空字符串认为最小
     *
     * @param v1
     * @param v2
     */
    public static int compareToVersion(String v1, String v2) {
        // Empty or null versions sort first. Strings that are equal ignoring case return 0 without
        // being split.
        if (isEmpty(v1))
            return isEmpty(v2) ? 0 : -1;
        else if (isEmpty(v2))
            return 1;
        else if (v1.compareToIgnoreCase(v2) == 0)
            return 0;

        try {
            // Any of the characters . , - # * separates segments. For example, "1.2-beta" gives 1,
            // 2 and beta.
            String[] v1Items = DzString.split(v1, ".,-#*");
            String[] v2Items = DzString.split(v2, ".,-#*");
            int nSize = Math.min(v1Items.length, v2Items.length);
            for (int i = 0; i < nSize; i++) {
                v1Items[i] = v1Items[i].trim();
                v2Items[i] = v2Items[i].trim();

                int compareResult;
                // All-digit segments are compared as numbers and others as text, ignoring case. So
                // "1.10" is greater than "1.9" because 10 - 9 = 1.
                if (TextUtils.isDigitsOnly(v1Items[i]) && TextUtils.isDigitsOnly(v2Items[i]))
                    compareResult = Integer.parseInt(v1Items[i]) - Integer.parseInt(v2Items[i]);
                else
                    compareResult = v1Items[i].compareToIgnoreCase(v2Items[i]);

                if (compareResult != 0)
                    return compareResult;
            }

            // When the shared segments are all equal, the version with more segments is larger, so
            // "1.2" is less than "1.2.0".
            return v1Items.length - v2Items.length;

        } catch (Exception e) {
            // A segment that fails to parse as an int falls back to a plain case-insensitive
            // comparison of the full strings.
            return v1.compareToIgnoreCase(v2);
        }
    }

    /**
     * 一个简单的字符替换哈希，非MD5，不可以做重要验证用，生成的字符串与原字符串长度相同
     */
    protected static final String sSimpleHashSeed = "BgZvPNjyXiH0fJGoEAuDkxR5U4bMrhOsa8_2WQznmC1T96KqedFwlSV$I3pL7cYt";

    /**
     * Replaces each character one for one, so the output has the same length as the input. Digits
     * use seed indexes 0 to 9, A to Z use 10 to 35, a to z use 36 to 61, '_' uses 62 and '$' uses
     * 63. Every other character passes through unchanged, and null or empty input is returned as
     * is.
     */
    public static String simpleHash(String strSource) {
        if (TextUtils.isEmpty(strSource))
            return strSource;

        StringBuilder sb = new StringBuilder(strSource.length());
        for (int i = 0; i < strSource.length(); i++) {
            char c = strSource.charAt(i);

            if (c >= '0' && c <= '9') {
                // 数字0~9用0~9的密钥替代
                c = (char) (sSimpleHashSeed.charAt(c - '0'));
            } else if (c >= 'A' && c <= 'Z') {
                // 大字字母A~Z用10~35的密钥替代
                c = (char) (sSimpleHashSeed.charAt(c - 'A' + 10));
            } else if (c >= 'a' && c <= 'z') {
                // 小字字母a~z用36~61的密钥替代
                c = (char) (sSimpleHashSeed.charAt(c - 'a' + 36));
            } else if (c == '_') {
                // 下划线_用62的密钥替代
                c = (char) (sSimpleHashSeed.charAt(62));
            } else if (c == '$') {
                // 美元符号$用63的密钥替代
                c = (char) (sSimpleHashSeed.charAt(63));
            }

            // 如果是其它字符则不控制
            sb.append(c);
        }

        return sb.toString();
    }

    /**
     * 计算字符串末尾加上"@"后的MD5值
     *
     * @param text
     */
    public static String dothanHash(String text) {
        // A null text is treated as "", so null and "" produce the same digest.
        return DzMD5.getMD5(noNull(text) + "@");
    }

    /**
     * 解析形如$1=$2的字符串，如果包含=号则$1作为key，$2作为value，否则整个字符串作为key，value为null
     *
     * @param strText 可能包含键值对的字符串
     * @param keyOut   返回key值，会trim
     * @param valueOut 返回value值，可能会为null，会trim
     * @return strText为null时返回false，否则返回true
     */
    public static boolean toKeyValue(String strText, DzString keyOut, DzString valueOut) {
        if (strText == null)
            return false;

        // Only the first '=' separates the pair. For example, " a = b=c " gives the key "a" and
        // the value "b=c". Both output holders must be non-null because their fields are written
        // directly.
        int nSepIndex = strText.indexOf('=');
        if (nSepIndex < 0) {
            keyOut.value = strText.trim();
            // With no '=', the value is set to null instead of "", which lets callers tell "k"
            // apart from "k=".
            valueOut.value = null;
        } else {
            keyOut.value = strText.substring(0, nSepIndex).trim();
            valueOut.value = strText.substring(nSepIndex + 1).trim();
        }

        return true;
    }

    public boolean toKeyValue(DzString keyOut, DzString valueOut) {
        return toKeyValue(this.value, keyOut, valueOut);
    }

    /**
     * Nullable. equals, hashCode, toString and isEmpty all treat null the same as "".
     */
    public String value;

    public DzString() {
        this.value = null;
    }

    public DzString(String sValue) {
        this.value = sValue;
    }

    @Override
    public String toString() {
        // Never returns null, because a null value prints as "".
        return noNull(this.value);
    }

    @Override
    public int hashCode() {
        // A null value hashes like "", which keeps hashCode consistent with equals, where null and
        // "" are equal.
        String sValue = this.value;
        if (sValue == null)
            sValue = "";

        return sValue.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        // A null argument is equal to a holder whose value is null or empty.
        if (other == null)
            return isEmpty();

        if (other instanceof DzString)
            return equals((DzString) other);

        if (other instanceof String)
            return equals((String) other);

        return super.equals(other);
    }

    public boolean equals(DzString sValue) {
        if (sValue == null)
            return isEmpty();

        // Two empty holders are equal even when one holds null and the other holds "".
        if (isEmpty())
            return sValue.isEmpty();

        if (sValue.isEmpty())
            return false;

        return this.value.equals(sValue.value);
    }

    public boolean equals(String sValue) {
        // An empty or null argument matches only an empty holder. Otherwise the comparison is
        // exact and case-sensitive.
        if (TextUtils.isEmpty(sValue))
            return isEmpty();

        if (isEmpty())
            return false;

        return this.value.equals(sValue);
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(this.value);
    }
}
