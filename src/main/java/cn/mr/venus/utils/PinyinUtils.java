/*
 * Converts Chinese text to pinyin with pinyin4j. getAlpha and converterToFirstSpell have the same
 * body and keep the uppercase first letter of each character's first listed reading. getPingYin
 * keeps the full lowercase reading without tones. Characters outside the converted range, and
 * characters with no reading, are copied unchanged. Each call builds its own output format, so the
 * methods share no state.
 */
package cn.mr.venus.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

    public static String getAlpha(String str) {
        char[] chars = str.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String pinyinStr = "";
        for (int i = 0; i < chars.length; i++) {
            // Characters above 128 go to pinyin4j, while ASCII and 128 itself are copied, so "中3"
            // gives "Z3".
            if (chars[i] > 128) {
                try {
                    // pinyin4j returns an empty array (or null) for characters it has no reading
                    // for; those are copied as they are.
                    String[] readings = PinyinHelper.toHanyuPinyinStringArray(chars[i], defaultFormat);
                    // For a character with several readings, only the first reading is used. If
                    // the format exception is thrown, that character is dropped from the result.
                    pinyinStr += readings != null && readings.length > 0 ? readings[0].charAt(0) : chars[i];
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyinStr += chars[i];
            }
        }
        return pinyinStr;
    }


    public static String getPingYin(String hanzi) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        String pinyin = "";
        // null, an empty string or the literal text "null" all give "*".
        if (null == hanzi || hanzi.length() <= 0 || ("null").equals(hanzi)) {
            return "*";
        }

        // Trimming happens after the empty check, so an input of only spaces returns "" rather
        // than "*".
        char[] hanzi_char = hanzi.trim().toCharArray();
        try {
            for (int i = 0; i < hanzi_char.length; i++) {

                String cn_ = Character.toString(hanzi_char[i]);
                // Only the range U+4E00 to U+9FA5 is converted. With WITH_V, ü is written as 'v',
                // so 女 gives "nv", and "李a" gives "lia".
                if (cn_.matches("[\\u4E00-\\u9FA5]+")) {
                    String[] str = PinyinHelper.toHanyuPinyinStringArray(hanzi_char[i], format);// 将汉字的几种全拼都存到str数组中
                    pinyin += str != null && str.length > 0 ? str[0] : cn_;// 取出该汉字全拼的第一种读音并连接到字符串pinyin后
                } else {
                    pinyin += Character.toString(hanzi_char[i]);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // The catch sits outside the loop, so an exception ends the conversion and returns
            // what was built so far.
            e.printStackTrace();
        }
        return pinyin;
    }


    public static String converterToFirstSpell(String str) {
        char[] chars = str.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String pinyinStr = "";
        for (int i = 0; i < chars.length; i++) {
            // Characters above 128 that are not Chinese, such as full-width punctuation, get no
            // reading from pinyin4j and are kept as they are.
            if (chars[i] > 128) {
                try {
                    String[] readings = PinyinHelper.toHanyuPinyinStringArray(chars[i], defaultFormat);
                    pinyinStr += readings != null && readings.length > 0 ? readings[0].charAt(0) : chars[i];
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyinStr += chars[i];
            }
        }
        return pinyinStr;
    }
}
