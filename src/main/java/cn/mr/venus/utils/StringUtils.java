/*
 * Static helpers for strings, dates and simple validation. They cover null-safe conversion and
 * blank checks, JSON, URL, email and phone checks done with a strict Gson parse or regexes, and
 * byte-size and decimal formatting. Dates are formatted, parsed and compared through shared or
 * per-thread SimpleDateFormat instances, and query parameters are pulled out of URLs. The methods
 * are independent of one another, with a few links: the three time-suffix helpers use isEmpty for
 * their empty check, compareDate takes its formatter from dateFormater2, and formatDate and
 * getCurrentDate use the static dateFormat and dateFormat_notime.
 */
package cn.mr.venus.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Full timestamp pattern with seconds; formatDate is the only method here that uses it.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Each thread lazily gets its own instance the first time it calls get(), built by
     * initialValue; the same holds for dateFormater1 to dateFormater3.
     */
    public static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM",
                    Locale.getDefault());
        }
    };

    public static final ThreadLocal<SimpleDateFormat> dateFormater1 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());
        }
    };

    public static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm",
                    Locale.getDefault());
        }
    };

    /**
     * Compact form with no separators, so fields are told apart only by their fixed widths.
     */
    public static final ThreadLocal<SimpleDateFormat> dateFormater3 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMddHHmmss",
                    Locale.getDefault());
        }
    };

    /**
     * Date-only pattern that getCurrentDate splits on '-' to get the year, month and day pieces.
     */
    public static SimpleDateFormat dateFormat_notime = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * object转string
     *
     * @param Object
     * @return String
     */
    public static String toString(Object Object) {
        // Null becomes the empty string, and anything else goes through String.valueOf, so callers
        // never get a null back.
        return (Object == null) ? "" : String.valueOf(Object);
    }


    /**
     * 格式化日期
     */
    public static String formatDate(Date dataTime) {
        return dateFormat.format(dataTime);
    }

    /**
     * 判断字符串是否为空
     *
     * @param s
     * @return boolean
     */
    public static boolean isEmpty(String s) {
        // Both checks run on the trimmed text, so "   " and " NULL " count as empty just as null
        // does, while "0" or "n" do not.
        if (s == null || "".equalsIgnoreCase(s.trim()) || "null".equalsIgnoreCase(s.trim())) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 判断字符串是否是json
     *
     * @param str
     */
    public static boolean isGoodJson(String str) {
        String json = str;
        try {
            // A non-lenient reader rejects JSON extensions such as unquoted names, single quotes
            // or comments.
            JsonReader reader = new JsonReader(new StringReader(json));
            reader.setLenient(false);
            new Gson().getAdapter(JsonElement.class).read(reader);
            // One complete value is read first, and the result is true only if nothing but end of
            // input follows. So "{}" passes, while trailing text after the value gives false,
            // either here or through the caught exception.
            return reader.peek() == JsonToken.END_DOCUMENT;
        } catch (JsonParseException | IOException e) {
            // Parse failures surface as JsonParseException or IOException; they are printed to
            // standard output and reported as false.
            System.out.println("bad json: " + json);
            return false;
        }
    }


    /**
     * 判断字符串是否是有效的url地址
     *
     * @param urlString
     */
    public static boolean isValidUrl(String urlString) {
        String Regex = "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$";
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(Regex);
        Matcher matcher = pattern.matcher(urlString);
        return matcher.matches();
    }


    /**
     * 按规整格式显示大小
     *
     * @param l
     */
    public static String getPrintSize(long l) {
        // Negative sizes also take this branch, for example -5 gives "-5B".
        if (l < 1024) {
            return String.valueOf(l) + "B";
        } else {
            // From here on, l holds whole kibibytes, and the remainder below 1024 bytes is
            // dropped.
            l = l / 1024;
        }
        if (l < 1024) {
            return String.valueOf(l) + "KB";
        }

        // Two decimals come from scaling by 100 before dividing. For example, 5,000,000 bytes
        // gives l = 4882 KB, then 488200 / 1024 = 476, so the result is "4.76MB". Digits past the
        // second decimal are cut off, not rounded.
        if (l < 1024 * 1024) {
            long gMmod = l * 100 / 1024;
            return String.valueOf(gMmod / 100) + "." + String.format(Locale.US, "%02d", gMmod % 100)
                    + "MB";
        }

        // Sizes of 1048576 KB or more. For example, 3221225472 bytes gives 3145728 KB, and
        // 314572800 / 1048576 = 300, so the result is "3.00GB".
        long gMmod = l * 100 / (1024 * 1024);
        return String.valueOf(gMmod / 100) + "." + String.format(Locale.US, "%02d", gMmod % 100)
                + "GB";

    }


    /**
     * 正则获取开头和结尾部分的字符串
     *
     * @param content
     * @param regStr
     */
    public static List<String> getSubUtil(String content, String regStr) {
        // Collects capture group 1 of every match in order. regStr must define at least one group,
        // or group(1) throws. For example, content "a[x]b[y]" with regStr "\\[(.*?)\\]" yields
        // ["x", "y"].
        List<String> result = new ArrayList<String>();
        Pattern pattern = Pattern.compile(regStr);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            result.add(matcher.group(1));
        }
        return result;
    }

    /**
     * 判断是否是合法手机号
     *
     * @param phone
     */
    public static boolean isVaildPhone(String phone) {
        // Only digits are accepted, of any length. Because of the '*', an empty string also
        // matches and gives true, while "138abc" gives false.
        String regEx = "[0-9]*";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(phone);
        if (!m.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 比较两个"yyyy-MM-dd HH:mm"格式的时间：前者晚返回1，早返回-1，相等或解析失败返回0
     *
     * @param DATE1
     * @param DATE2
     */
    public static int compareDate(String DATE1, String DATE2) {
        // The per-thread "yyyy-MM-dd HH:mm" formatter is used. A parse failure is logged and also
        // returns 0, so callers can't tell it apart from equal times.
        SimpleDateFormat df = dateFormater2.get();
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * 格式化预定配货时间
     *
     * @param time
     */
    public static String getDispatchTime(String time) {
        String temp = "";
        if (isEmpty(time)) {
            return "";
        }

        // Appends minutes and seconds, so a value ending in an hour field "HH" becomes "HH:00:00".
        // Blank or "null" input gives "".
        temp = time + ":00:00";
        return temp;
    }

    /**
     * 格式化预定配货时间
     *
     * @param time
     */
    public static String getDispatchTimeWithSecond(String time) {
        String temp = "";
        if (isEmpty(time)) {
            return "";
        }

        // Appends only seconds, so a value ending in "HH:mm" becomes "HH:mm:00".
        temp = time + ":00";
        return temp;
    }

    /**
     * 格式化要求完成时间
     *
     * @param time
     */
    public static String getRequiredFinishTime(String time) {
        String temp = "";
        if (isEmpty(time)) {
            return "";
        }
        // Same rule as getDispatchTimeWithSecond: blank or "null" gives "", anything else gets
        // ":00" appended.
        temp = time + ":00";
        return temp;
    }

    public static String getCurrentDate(Date date) {
        String currentDate = null;
        // A null date means the current moment. Either way the yyyy-MM-dd text is split into year,
        // month and day and rejoined with the 年, 月 and 日 characters. Leading zeros are kept, so
        // the month stays two digits.
        if (date == null) {
            Calendar now = Calendar.getInstance();
            String[] strDate = dateFormat_notime.format(now.getTime()).split("-");
            currentDate = strDate[0] + "年" + strDate[1] + "月" + strDate[2] + "日";
        } else {
            String[] strDate = dateFormat_notime.format(date).split("-");
            currentDate = strDate[0] + "年" + strDate[1] + "月" + strDate[2] + "日";
        }
        return currentDate;
    }

    public static boolean isToday(String time, String format) {
        int year = 0, month = 0, day = 0, gyear = 0, gmonth = 0, gday = 0;
        boolean today = false;
        // The pattern is compiled before the try block, so only parsing and calendar errors are
        // turned into false; an invalid pattern throws to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat(format);//小写的mm表示的是分钟
        try {
            Date date = sdf.parse(time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH) + 1;//一月从0开始
            day = cal.get(Calendar.DATE);
            //今天
            Calendar gcal = Calendar.getInstance();
            gcal.setTime(new Date());
            gyear = gcal.get(Calendar.YEAR);
            gmonth = gcal.get(Calendar.MONTH) + 1;//一月从0开始
            gday = gcal.get(Calendar.DATE);
        } catch (Exception exception) {
            return false;
        }
        // Only the calendar day is compared, in the default time zone; the time of day is ignored.
        // A time string that parses is therefore "today" at any hour of the current day.
        if (year == gyear && month == gmonth && day == gday) {
            today = true;
        }
        return today;
    }

    /**
     * 是否现在的时间
     */
    public static boolean isNow(Date date) {
        //当前系统时间
        Date now = new Date();
        // Both instants are reduced to yyyyMMdd text, so the result is true for any time on the
        // same calendar day, not only the present moment.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        String nowDate = sf.format(now);
        String selectDate = sf.format(date);
        return selectDate.equals(nowDate);
    }

    public static String getEncodeString(File file) {
        byte[] buffer = new byte[1024];
        FileInputStream in = null;
        ByteArrayOutputStream bos = null;
        try {
            in = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            int len = 0;
            while ((len = in.read(buffer, 0, buffer.length)) > 0) {
                bos.write(buffer);
            }
            in.close();
            bos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Whichever streams were opened are closed here, also after a failed open or read.
            try {
                if (in != null) {
                    in.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String getTwoDigitsNumber(double number) {
        // There is always at least one integer digit and exactly two decimals, using
        // DecimalFormat's default HALF_EVEN rounding and default-locale symbols. For example,
        // 3.14159 gives "3.14", 0.5 gives "0.50", and 0.125 gives "0.12".
        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
        return decimalFormat.format(number);
    }

    /**
     * Description: check the email format.
     */
    public static boolean checkEmail(String email) {
        try {
            String reg = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
            // A null email throws inside the try and is reported as false.
            return Pattern.compile(reg).matcher(email).matches();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean checkMobilePhone(String mobilephone) {
        boolean checkPhone = false;
        try {
            // With matches() the string must be exactly eleven digits, so the '$' adds nothing.
            // For example, "12345678901" passes. Null input throws and gives false.
            checkPhone = Pattern.compile("[0-9]{11}$").matcher(mobilephone).matches();
        } catch (Exception e) {
            checkPhone = false;
        }
        return checkPhone;
    }

    public static String getUrlParams(String urlString) {
        String splitStr = "[?]";
        // "[?]" is a character class, so the split is on a literal question mark. The text between
        // the first and second '?' is returned: "a?x=1?y=2" gives "x=1". Trailing empty pieces are
        // dropped by split, so "a?" gives "".
        String[] arrAll = urlString.split(splitStr);
        if (arrAll.length > 0) {
            if (arrAll.length > 1) {
                String paramStr = arrAll[1];
                return paramStr;
            }
        }
        return "";
    }


    public static String getParamsValueByKey(String urlString, String keyStr) {
        // The key is quoted so that regex characters in it are taken literally. It must start the
        // string or follow '?' or '&', and the value runs until the next '&', '|' or '?'.
        String regExp = "(?:^|[?&])" + Pattern.quote(keyStr) + "=([^&|?]*)(/?|$)";
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(urlString);
        if (matcher.find()) {
            String value = "=";
            // group() contains the whole match, including any leading '?' or '&' and the key.
            // Everything after the first '=' is the value. For example, "p?id=7&x=1" with key "id"
            // matches "?id=7", and the substring after index 3 gives "7".
            if (matcher.group().indexOf(value) > 0) {
                int startIndex = (matcher.group().indexOf(value)) + 1;
                return matcher.group().substring(startIndex);
            } else {
                // Reached only when '=' is the first character of the match, which can only happen
                // with an empty key at the start of the string; the whole match is then returned.
                return matcher.group();
            }
        }
        return "";
    }

}
