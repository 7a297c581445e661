/*
 * Holds a mutable float whose equality, ordering and text form depend on a number of decimal
 * places taken from getDecimalLength(). Two values are equal when they differ by less than one
 * tenth of the last shown place, and toString prints that many places. The static helpers do the
 * tolerant comparison, formatting and parsing for several numeric and string types, and the
 * instance methods pass getDecimalLength() to them. DzFloat0 to DzFloat6 override only that
 * length, as 0 to 6, while the base uses 2.
 */
package com.syrovia.common;

import android.text.TextUtils;

/**
 * 浮点值保存类。
 */
public class DzFloat {
    /**
     * The base class's default number of decimal places.
     */
    public static final int DecimalLength = 2;
    /**
     * Entry n is 10 to the power -(n+1), so valid lengths are 0 to 9; other values index outside
     * the array and throw ArrayIndexOutOfBoundsException.
     */
    protected static final float[] DecimalComparators = new float[]{0.1f, 0.01f, 0.001f, 0.0001f, 0.00001f, 0.000001f, 0.0000001f, 0.00000001f, 0.000000001f, 0.0000000001f};

    /**
     * 判断两个浮点值是否相等。
     *
     * @param l                 浮点值1。
     * @param r                 浮点值2。
     * @param decimalComparator 小数点后的位数。
     * @return 如果浮点值相等则返回true。
     */
    public static boolean equals(double l, double r, int decimalComparator) {
        // Example with length 2: 1.2344 and 1.2351 differ by 0.0007, under 0.001, so they are
        // equal; 1.234 and 1.236 differ by 0.002 and are not.
        return Math.abs(l - r) < DecimalComparators[decimalComparator];
    }

    /**
     * 判断两个浮点值是否相等。
     *
     * @param l                 浮点值1。
     * @param r                 浮点值2。
     * @param decimalComparator 小数点后的位数。
     * @return 如果浮点值相等则返回true。
     */
    public static boolean equals(float l, float r, int decimalComparator) {
        // Here the subtraction happens in float, while the float compare overload widens to double
        // first.
        return Math.abs(l - r) < DecimalComparators[decimalComparator];
    }

    /**
     * 比较两个浮点数。
     * 举例：
     * compareTo(-2, -1) < 0
     * compareTo(-1, -1) = 0
     * compareTo(0, -1) > 0
     * compareTo(1, -1) > 0
     * compareTo(2, -1) > 0
     *
     * @param l                 浮点值1。
     * @param r                 浮点值2。
     * @param decimalComparator 小数点后的位数。
     * @return 如果浮点数1小于浮点数2则返回负数，否则，如果浮点值相等则返回0，否则，如果浮点数1大于浮点数2则返回正数。
     */
    public static int compare(double l, double r, int decimalComparator) {
        double diff = l - r;
        // Differences under the tolerance give 0, otherwise only the sign is returned:
        // compare(1.0, 1.004, 2) gives -1 because 0.004 is not below 0.001.
        if (Math.abs(diff) < DecimalComparators[decimalComparator])
            return 0;
        return diff > 0 ? 1 : -1;
    }

    /**
     * 比较两个浮点数。
     * 举例：
     * compareTo(-2, -1) < 0
     * compareTo(-1, -1) = 0
     * compareTo(0, -1) > 0
     * compareTo(1, -1) > 0
     * compareTo(2, -1) > 0
     *
     * @param l                 浮点值1。
     * @param r                 浮点值2。
     * @param decimalComparator 小数点后的位数。
     * @return 如果浮点数1小于浮点数2则返回负数，否则，如果浮点值相等则返回0，否则，如果浮点数1大于浮点数2则返回正数。
     */
    public static int compare(float l, float r, int decimalComparator) {
        // Both operands are widened to double before subtracting, as in the double overload.
        double diff = (double) l - r;
        if (Math.abs(diff) < DecimalComparators[decimalComparator])
            return 0;
        return diff > 0 ? 1 : -1;
    }

    /**
     * 把浮点值转成固定指定小数点后几位的字符串值。
     *
     * @param value             要转换的浮点值。
     * @param decimalComparator 小数点后的位数。
     * @return 返回参数对应的字符串值。
     */
    public static String toString(double value, int decimalComparator) {
        // The double is narrowed to float before formatting, so digits beyond float precision are
        // lost.
        return toString((float) value, decimalComparator);
    }

    /**
     * 把浮点值转成固定指定小数点后几位的字符串值。
     *
     * @param value             要转换的浮点值。
     * @param decimalComparator 小数点后的位数。
     * @return 返回参数对应的字符串值。
     */
    public static String toString(float value, int decimalComparator) {
        // The format uses the default locale, so the decimal separator follows the device setting;
        // toString(3.14159f, 2) gives "3.14" where the separator is a dot.
        return String.format("%." + decimalComparator + "f", value);
    }

    /**
     * 把字符串转成浮点值。
     *
     * @param value      要转换的字符串值，如果为null或为非数字的字符串，则返回默认值。
     * @param defaultVal 默认值。
     * @return 返回转换后的浮点值。
     */
    public static float parse(String value, float defaultVal) {
        // Float.parseFloat ignores surrounding whitespace and accepts forms such as "1e3" or
        // "NaN"; other text such as "abc" makes it throw, which yields the default.
        if (TextUtils.isEmpty(value))
            return defaultVal;

        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * 把字符串转成浮点值。
     *
     * @param value      要转换的字符串值，如果为null、空或为非数字的字符串，则返回默认值。
     * @param defaultVal 默认值。
     * @return 返回转换后的浮点值。
     */
    public static float parse(DzString value, float defaultVal) {
        // Null or an isEmpty() result gives the default; otherwise the wrapped value string goes
        // through the String overload.
        if (value == null || value.isEmpty())
            return defaultVal;
        return parse(value.value, defaultVal);
    }

    /**
     * 把对象转成浮点值。
     *
     * @param value      要转换的对象，如果为null或无法转换则返回默认值。
     * @param defaultVal 默认值。
     * @return 返回转换后的浮点值。
     */
    public static float parse(Object value, float defaultVal) {
        // Types are checked in a fixed order; Long, Short and other Number types match no branch
        // and give the default, and Integer values above 2^24 can lose precision when widened to
        // float.
        if (value == null) {
            return defaultVal;
        } else if (value instanceof DzFloat) {
            return ((DzFloat)value).value;
        } else if (value instanceof Float) {
            return (Float)value;
        } else if (value instanceof Double) {
            return ((Double)value).floatValue();
        } else if (value instanceof DzInteger) {
            return ((DzInteger)value).value;
        } else if (value instanceof Integer) {
            return (float)(Integer)value;
        } else if (value instanceof DzString) {
            return parse(((DzString)value).value, defaultVal);
        } else if (value instanceof String) {
            return parse((String) value, defaultVal);
        } else {
            return defaultVal;
        }
    }

    /**
     * 把对象转成浮点值。
     *
     * @param value 要转换的浮点值，如果无法转换则返回null。
     * @return 返回转换后的浮点值。
     */
    public static DzFloat parse(Object value) {
        // Every match yields a new plain DzFloat, so copying a DzFloat2 loses its decimal length
        // of 2; unparseable text or an unknown type gives null instead of a default.
        if (value == null) {
            return null;
        } else if (value instanceof DzFloat) {
            return new DzFloat(((DzFloat)value).value);
        } else if (value instanceof Float) {
            return new DzFloat((Float)value);
        } else if (value instanceof Double) {
            return new DzFloat((Double)value);
        } else if (value instanceof DzInteger) {
            return new DzFloat(((DzInteger)value).value);
        } else if (value instanceof Integer) {
            return new DzFloat((Integer)value);
        } else if (value instanceof DzString) {
            try {
                // A DzString holding null makes parseFloat throw NullPointerException, which is
                // caught and gives null.
                return new DzFloat(Float.parseFloat(((DzString) value).value));
            } catch (Exception e) {
                return null;
            }
        } else if (value instanceof String) {
            try {
                return new DzFloat(Float.parseFloat((String)value));
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Public and mutable; starts at 0 and stays 0 when a constructor gets null.
     */
    public float value;

    public DzFloat() {
    }

    public DzFloat(double value) {
        this.value = (float)value;
    }

    public DzFloat(float value) {
        this.value = value;
    }

    public DzFloat(int value) {
        this.value = value;
    }

    /**
     * Text that Float.parseFloat rejects leaves the value at 0.
     */
    public DzFloat(String value) {
        this.value = parse(value, 0f);
    }

    public DzFloat(DzFloat value) {
        if (value != null) {
            this.value = value.value;
        }
    }

    public DzFloat(Float value) {
        if (value != null) {
            this.value = value;
        }
    }

    public DzFloat(Double value) {
        if (value != null) {
            this.value = value.floatValue();
        }
    }

    public boolean equals(double value) {
        // The argument is narrowed to float before the tolerant comparison with
        // getDecimalLength().
        return equals(this.value, (float)value, getDecimalLength());
    }

    public boolean equals(float value) {
        return equals(this.value, value, getDecimalLength());
    }

    public boolean equals(int value) {
        return equals(this.value, value, getDecimalLength());
    }

    public boolean equals(Double value) {
        if (value == null) return false;
        return equals(this.value, value.floatValue(), getDecimalLength());
    }

    public boolean equals(DzFloat value) {
        if (value == null) return false;
        return equals(this.value, value.value, getDecimalLength());
    }

    public boolean equals(Float value) {
        if (value == null) return false;
        return equals(this.value, value.floatValue(), getDecimalLength());
    }

    public boolean equals(Integer value) {
        if (value == null) return false;
        return equals(this.value, value.floatValue(), getDecimalLength());
    }

    public boolean equals(DzInteger value) {
        if (value == null) return false;
        return equals(this.value, value.value, getDecimalLength());
    }

    public boolean equals(String value) {
        if (TextUtils.isEmpty(value)) return false;
        try {
            // Unparseable text gives false rather than an exception.
            return equals(this.value, Float.parseFloat(value), getDecimalLength());
        } catch (Exception e) {
            return false;
        }
    }

    public boolean equals(DzString value) {
        // An empty DzString counts as unequal instead of being parsed.
        if (value == null || value.isEmpty()) return false;
        return equals(value.value);
    }

    @Override
    public boolean equals(Object value) {
        // Dispatch is by runtime type to the typed overloads; a DzString is compared through its
        // string value, and any other type falls back to Object.equals, which is identity.
        if (value == null) return false;
        if (value instanceof DzFloat) {
            return equals((DzFloat)value);
        } else if (value instanceof Float) {
            return equals((Float)value);
        } else if (value instanceof Double) {
            return equals((Double)value);
        } else if (value instanceof DzInteger) {
            return equals((DzInteger)value);
        } else if (value instanceof Integer) {
            return equals((Integer)value);
        } else if (value instanceof DzString) {
            return equals(((DzString)value).value);
        } else if (value instanceof String) {
            return equals((String)value);
        } else {
            return super.equals(value);
        }
    }

    public int compareTo(DzFloat value) {
        // A null argument sorts below this value, so the result is 1.
        if (value == null) return 1;
        return compare(this.value, value.value, getDecimalLength());
    }

    public int compareTo(Float value) {
        if (value == null) return 1;
        return compare(this.value, value.floatValue(), getDecimalLength());
    }

    public int compareTo(Double value) {
        if (value == null) return 1;
        return compare(this.value, value.floatValue(), getDecimalLength());
    }

    public int compareTo(float value) {
        return compare(this.value, value, getDecimalLength());
    }

    public int compareTo(double value) {
        // The double is narrowed to float first, so it compares as its nearest float.
        return compare(this.value, (float)value, getDecimalLength());
    }

    @Override
    public String toString() {
        // Prints getDecimalLength() places; e.g. a base DzFloat holding 2.5 prints "2.50".
        return toString(value, getDecimalLength());
    }

    public String toString(int decimalLength) {
        return toString(value, decimalLength);
    }

    @Override
    public int hashCode() {
        return Float.valueOf(value).hashCode();
    }

    /**
     * Subclasses override this to change both the tolerance and the printed places of every
     * instance method; the base returns DecimalLength, 2, giving a tolerance of 0.001.
     */
    public int getDecimalLength() {
        return DecimalLength;
    }

    /**
     * 保存浮点值并固定保留0位小数点的类。能有效地判断两个浮点值是否相等，防止因为浮点值存在的精度问题而引起比较异常。
     */
    public static class DzFloat0 extends DzFloat {
        public DzFloat0() {
            super();
        }

        /**
         * A null source gives 0, and the copy takes this class's decimal length, not the source's.
         */
        public DzFloat0(DzFloat value) {
            super(value == null ? 0 : value.value);
        }

        public DzFloat0(float value) {
            super(value);
        }

        public DzFloat0(double value) {
            super(value);
        }

        /**
         * With length 0 the tolerance is 0.1: 2.96 equals 3 and prints "3", while 2.8 also prints
         * "3" but does not equal 3, since it differs by 0.2.
         */
        @Override
        public int getDecimalLength() {
            return 0;
        }
    }

    /**
     * 保存浮点值并固定保留1位小数点的类。能有效地判断两个浮点值是否相等，防止因为浮点值存在的精度问题而引起比较异常。
     */
    public static class DzFloat1 extends DzFloat {
        public DzFloat1() {
            super();
        }

        public DzFloat1(DzFloat value) {
            super(value == null ? 0 : value.value);
        }

        public DzFloat1(float value) {
            super(value);
        }

        public DzFloat1(double value) {
            super(value);
        }

        /**
         * Tolerance 0.01, one printed decimal.
         */
        @Override
        public int getDecimalLength() {
            return 1;
        }
    }

    /**
     * 保存浮点值并固定保留2位小数点的类。能有效地判断两个浮点值是否相等，防止因为浮点值存在的精度问题而引起比较异常。
     */
    public static class DzFloat2 extends DzFloat {
        public DzFloat2() {
            super();
        }

        public DzFloat2(DzFloat value) {
            super(value == null ? 0 : value.value);
        }

        public DzFloat2(float value) {
            super(value);
        }

        public DzFloat2(double value) {
            super(value);
        }

        /**
         * Tolerance 0.001, two printed decimals, the same as the base DzFloat.
         */
        @Override
        public int getDecimalLength() {
            return 2;
        }
    }

    /**
     * 保存浮点值并固定保留3位小数点的类。能有效地判断两个浮点值是否相等，防止因为浮点值存在的精度问题而引起比较异常。
     */
    public static class DzFloat3 extends DzFloat {
        public DzFloat3() {
            super();
        }

        public DzFloat3(DzFloat value) {
            super(value == null ? 0 : value.value);
        }

        public DzFloat3(float value) {
            super(value);
        }

        public DzFloat3(double value) {
            super(value);
        }

        /**
         * Tolerance 0.0001, three printed decimals.
         */
        @Override
        public int getDecimalLength() {
            return 3;
        }
    }

    /**
     * 保存浮点值并固定保留4位小数点的类。能有效地判断两个浮点值是否相等，防止因为浮点值存在的精度问题而引起比较异常。
     */
    public static class DzFloat4 extends DzFloat {
        public DzFloat4() {
            super();
        }

        public DzFloat4(DzFloat value) {
            super(value == null ? 0 : value.value);
        }

        public DzFloat4(float value) {
            super(value);
        }

        public DzFloat4(double value) {
            super(value);
        }

        /**
         * Tolerance 0.00001, four printed decimals.
         */
        @Override
        public int getDecimalLength() {
            return 4;
        }
    }

    /**
     * 保存浮点值并固定保留5位小数点的类。能有效地判断两个浮点值是否相等，防止因为浮点值存在的精度问题而引起比较异常。
     */
    public static class DzFloat5 extends DzFloat {
        public DzFloat5() {
            super();
        }

        public DzFloat5(DzFloat value) {
            super(value == null ? 0 : value.value);
        }

        public DzFloat5(float value) {
            super(value);
        }

        public DzFloat5(double value) {
            super(value);
        }

        /**
         * Tolerance 0.000001, five printed decimals.
         */
        @Override
        public int getDecimalLength() {
            return 5;
        }
    }

    /**
     * 保存浮点值并固定保留6位小数点的类。能有效地判断两个浮点值是否相等，防止因为浮点值存在的精度问题而引起比较异常。
     */
    public static class DzFloat6 extends DzFloat {
        public DzFloat6() {
            super();
        }

        public DzFloat6(DzFloat value) {
            super(value == null ? 0 : value.value);
        }

        public DzFloat6(float value) {
            super(value);
        }

        public DzFloat6(double value) {
            super(value);
        }

        /**
         * Tolerance 0.0000001, six printed decimals.
         */
        @Override
        public int getDecimalLength() {
            return 6;
        }
    }
}
