/*
 * Turns loose input into enum constants with a fallback default. The Class-based overloads accept
 * an enum instance or an exact, case-sensitive constant name and reject all-digit text. The
 * array-based overloads also match names ignoring case and accept a number, read either as
 * ValueEnum.value() or as an index into the array. nextValue and prevValue step through constants
 * cyclically.
 */
package com.syrovia.common;

import android.text.TextUtils;

public class DzEnum {
    /**
     * ValueEnum是为了可自定义每个枚举对应的整形值。
     */
    public interface ValueEnum {
        /**
         * 获取枚举对应的整形值。
         */
        int value();
    }

    /**
     * 根据类和名称获取枚举值。
     *
     * @param clazz 枚举类对象。
     * @param v     枚举值的名称。
     * @return 如果名称不合法，返回null。值区分大小写。
     */
    public static <T extends Enum<T>> T valueOf(Class<T> clazz, Object v) {
        return valueOf(clazz, v, null);
    }

    /**
     * 根据默认值和名称获取枚举值。
     *
     * @param def 默认值。
     * @param v   枚举值的名称。
     * @return 如果名称不合法，返回默认值。值区分大小写。
     */
    public static <T extends Enum<T>> T valueOf(Object v, T def) {
        // With a null default no class is known, so only an enum instance can be returned and any
        // string gives null.
        Class<T> clazz = def == null ? null : def.getDeclaringClass();
        return valueOf(clazz, v, def);
    }

    /**
     * 根据类和名称获取枚举值。
     *
     * @param clazz 枚举类对象。
     * @param v     枚举值的名称。
     * @return 如果名称不合法，返回默认值。值区分大小写。
     */
    public static <T extends Enum<T>> T valueOf(Class<T> clazz, Object v, T def) {
        if (v == null) return def;
        // An enum argument is returned directly, without a name lookup.
        if (v instanceof Enum<?>) {
            try {
                return (T) v;
            } catch (Throwable e) {
            }
        }
        String strValue = v.toString().trim();
        if (TextUtils.isEmpty(strValue)) return def;
        // Trimmed input is looked up exactly; e.g. " Yes " finds TripleState.Yes, while "yes" and
        // "2" both give the default.
        if (!TextUtils.isDigitsOnly(strValue) && clazz != null) {
            try {
                return Enum.valueOf(clazz, strValue);
            } catch (Exception e) {
                return def;
            }
        } else {
            return def;
        }
    }

    /**
     * 根据枚举集合和名称获取枚举值。
     *
     * @param array 枚举值的集合。如果集合长度为0则返回null。
     * @param v     枚举值的名称或者整形值。
     * @return 如果名称和整形值都不合法，返回null。值不区分大小写。
     */
    public static <T extends Enum<T>> T valueOf(T[] array, Object v) {
        return valueOf(array, v, null);
    }

    /**
     * 根据枚举集合和名称获取枚举值。
     *
     * @param array 枚举值的集合。如果集合长度为0则返回默认值。
     * @param v     枚举值的名称或者整形值。
     * @param def   默认值。
     * @return 如果名称和整形值都不合法，返回默认值。值不区分大小写。
     */
    public static <T extends Enum<T>> T valueOf(T[] array, Object v, T def) {
        if (v == null) return def;
        if (array == null || array.length <= 0) return def;

        if (v instanceof Enum<?>) {
            try {
                return (T) v;
            } catch (Throwable e) {
            }
        }

        String strValue = v.toString().trim();
        if (TextUtils.isEmpty(strValue)) return def;

        // Text with a sign, such as "-1", is not digits-only and is treated as a name.
        if (!TextUtils.isDigitsOnly(strValue)) {
            for (T e : array) {
                if (e.name().compareToIgnoreCase(strValue) == 0) {
                    return e;
                }
            }
        } else {
            try {
                // A number too big for int makes parseInt throw, and the catch then falls through
                // to the default.
                int value = Integer.parseInt(strValue);
                // Only the first element decides whether numbers are matched against
                // ValueEnum.value(); otherwise the number is a position in the array, so "2" with
                // TripleState.values() gives Triple and "3" the default.
                if (array[0] instanceof ValueEnum) { // 如果是自定义值的枚举
                    for (T e : array) {
                        if (value == ((ValueEnum) e).value()) {
                            return e;
                        }
                    }
                } else if (value >= 0 && value < array.length) {
                    return array[value];
                }
            } catch (Exception e) {
            }
        }
        return def;
    }

    /**
     * 获取枚举的下一个值。
     *
     * @param value  当前值
     * @param values 所有值的集合
     * @return 返回下一个值。如果当前值已经是最后一个，则返回第一个。
     */
    public static <T extends Enum<T>> T nextValue(T value, T[] values) {
        // The ordinal serves as the index, so values must be the full values() array in
        // declaration order; nextValue(Triple) wraps to No and prevValue(No) wraps to Triple.
        int index = value.ordinal() + 1;
        if (index >= values.length)
            index = 0;
        return values[index];
    }

    /**
     * 获取枚举的上一个值。
     *
     * @param value  当前值
     * @param values 所有值的集合
     * @return 返回上一个值。如果当前值已经是第一个，则返回最后一个。
     */
    public static <T extends Enum<T>> T prevValue(T value, T[] values) {
        int index = value.ordinal() - 1;
        if (index < 0)
            index = values.length - 1;
        return values[index];
    }

}
