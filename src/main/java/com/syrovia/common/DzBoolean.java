package com.syrovia.common;

import android.text.TextUtils;

/**
 * DzBoolean类提供了一些对boolean对象进行了简单包装的逻辑函数。
 */
public class DzBoolean {
    public boolean value;

    /**
     * Returns a {@code boolean} with the specified value
     * represented by the specified {@code String}. A true value can be
     * represented by a {@code String} starting with "{@code y}", "{@code t}",
     * "{@code +}" or a digit from "{@code 1}" to "{@code 9}", or by "{@code on}".
     * @param s a string.
     * @return the boolean value corresponding to the string, {@code false} if it can not be recognized.
     */
    public static boolean valueOf(String s) {
        return valueOf(s, false);
    }

    public static boolean valueOf(String s, boolean value) {
        if (TextUtils.isEmpty(s)) {
            return value;
        }

        s = s.trim();
        if (TextUtils.isEmpty(s)) {
            return value;
        }

        // 检查首字母
        switch (s.charAt(0)) {
            case '1':  // [1]..[9]
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case 't':  // [t] [true]
            case 'T':  // [T] [TRUE]
            case 'y':  // [y] [yes]
            case 'Y':  // [Y] [YES]
            case '+':  // [+] [+1]
                return true;

            case '0':  // [0]
            case 'f':  // [f] [false]
            case 'F':  // [F] [FALSE]
            case '-':  // [-] [-1]
                return false;

            case 'o':  // [on] [off]
            case 'O':  // [ON] [OFF]
                // A lone "o" is false rather than the default.
                if (s.length() == 1) {
                    return false;
                } else {
                    // [on] [off]
                    return (s.charAt(1) == 'n') || (s.charAt(1) == 'N');
                }

            case 'n':  // [no]
            case 'N':  // [NO]
                return false;
        }

        // The default is returned only when the first character matches no case above.
        return value;
    }

    public static boolean parse(String s) {
        return parse(s, false);
    }

    public static boolean parse(String s, boolean value) {
        return valueOf(s, value);
    }

    public static DzBoolean parse(Object obj) {
        if (obj == null)
            return null;

        if (obj instanceof DzBoolean) {
            return new DzBoolean(((DzBoolean)obj).value);
        }

        if (obj instanceof Boolean) {
            return new DzBoolean(((Boolean)obj).booleanValue());
        }

        if (obj instanceof DzInteger) {
            return new DzBoolean(((DzInteger)obj).value != 0);
        }

        if (obj instanceof Integer) {
            return new DzBoolean(((Integer)obj).intValue() != 0);
        }

        // A whitespace-only DzString value still reaches valueOf and yields false, while a
        // whitespace-only String below is trimmed first and yields null.
        if (obj instanceof DzString) {
            String s = ((DzString)obj).value;
            if (!TextUtils.isEmpty(s))
                return new DzBoolean(valueOf(s));
        }

        if (obj instanceof String) {
            String s = ((String)obj).trim();
            if (!TextUtils.isEmpty(s))
                return new DzBoolean(valueOf(s));
        }

        // Null, empty strings and all other types give null, but an unrecognised non-empty string
        // gives false.
        return null;
    }

    public DzBoolean() {
    }

    public DzBoolean(boolean value) {
        this.value = value;
    }

    public DzBoolean(String s) {
        value = valueOf(s);
    }

    public DzBoolean(DzBoolean another) {
        value = another.value;
    }

    @Override
    public int hashCode() {
        // These are the same values as Boolean.hashCode, matching equals that accepts a Boolean.
        return this.value ? 1231 : 1237;
    }

    public boolean equals(DzBoolean another) {
        return (another != null) && (this.value == another.value);
    }

    public boolean equals(Boolean another) {
        return (another != null) && (this.value == another.booleanValue());
    }

    public boolean equals(DzString another) {
        return (another != null) && (this.value == parse(another.value));
    }

    public boolean equals(String another) {
        // An empty string is never equal, even to false, though an unrecognised one counts as
        // false.
        if (TextUtils.isEmpty(another)) return false;
        return (this.value == parse(another));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;

        if (obj instanceof DzBoolean)
            return equals((DzBoolean)obj);

        if (obj instanceof Boolean)
            return equals(((Boolean)obj));

        if (obj instanceof DzString)
            return equals(((DzString)obj).value);

        if (obj instanceof String)
            return equals((String)obj);

        return super.equals(obj);
    }

    @Override
    public String toString() {
        // Both strings parse back to the same value through valueOf.
        return value ? "yes" : "no";
    }
}
