/*
 * Static helpers for object, byte and int arrays: comma-joined and hex text, range copies that
 * stay correct when source and destination are the same array, range equality checks, reflective
 * joining of two arrays, and byte trimming and slicing. The overloads without indices pass the
 * full length to the overloads that take indices. trimEnd and subArray allocate their result and
 * fill it through the byte copyTo. End indices are exclusive throughout, and the toString
 * overloads read a negative end as the array length.
 */
package com.syrovia.common;

import java.lang.reflect.Array;

public final class DzArrays {
    public static <T> String toString(T[] arr) {
        if (arr == null) return null;
        return toString(arr, 0, arr.length);
    }

    /**
     * Joins the elements from startIndex up to, but not including, endIndex with ", " and writes
     * null elements as empty text, so {"a", null, "c"} gives "a, , c". An empty or inverted range
     * yields "" rather than null.
     */
    public static <T> String toString(T[] arr, int startIndex, int endIndex) {
        if (arr == null) return null;
        // A negative endIndex means the range runs to the end of the array.
        if (endIndex < 0) endIndex = arr.length;
        if (startIndex >= endIndex) return "";
        String ret = (arr[startIndex] == null) ? "" : arr[startIndex].toString();
        for (int i = startIndex + 1; i < endIndex; i++) {
            ret += ", " + ((arr[i] == null) ? "" : arr[i].toString());
        }
        return ret;
    }

    /**
     * The overloads that take no separator use WithOx.
     */
    public static String toString(byte[] arr) {
        if (arr == null) return null;
        return toString(arr, 0, arr.length, HexSeperator.WithOx);
    }

    public static String toString(byte[] arr, HexSeperator seperator) {
        if (arr == null) return null;
        return toString(arr, 0, arr.length, seperator);
    }

    public static String toString(byte[] arr, int startIndex, int endIndex) {
        if (arr == null) return null;
        return toString(arr, startIndex, endIndex, HexSeperator.WithOx);
    }

    /**
     * Each byte is rendered by DzInteger.toHexString. Only WithOx puts "0x" before the first byte.
     * Each later byte is preceded by one space for Space, by nothing for None, or by ", 0x" for
     * WithOx.
     */
    public static String toString(byte[] arr, int startIndex, int endIndex, HexSeperator seperator) {
        if (arr == null) return null;
        if (endIndex < 0) endIndex = arr.length;
        if (startIndex >= endIndex) return "";
        String ret = ((seperator == HexSeperator.WithOx) ? "0x" : "") + DzInteger.toHexString(arr[startIndex]);
        for (int i = startIndex + 1; i < endIndex; i++) {
            switch (seperator) {
                case Space:
                    ret += " ";
                    break;
                case None:
                    break;
                default:
                    ret += ", 0x";
                    break;
            }
            ret += DzInteger.toHexString(arr[i]);
        }
        return ret;
    }

    /**
     * The three-argument copyTo overloads copy the whole of src and do nothing when src is null or
     * empty.
     */
    public static <T> void copyTo(T[] dst, int dstStartIndex, T[] src) {
        if ((src == null) || (src.length <= 0)) return;
        copyTo(dst, dstStartIndex, src, 0, src.length);
    }

    /**
     * Copies src[srcStartIndex, srcEndIndex) into dst starting at dstStartIndex, and stays correct
     * when dst and src are the same array with overlapping ranges. Nothing is copied when
     * srcEndIndex is not above srcStartIndex. Out-of-range indices surface as
     * ArrayIndexOutOfBoundsException from the element accesses.
     */
    public static <T> void copyTo(T[] dst, int dstStartIndex, T[] src, int srcStartIndex, int srcEndIndex) {
        if ((dst == src) && (dstStartIndex == srcStartIndex)) return;
        if ((dst == src) && (dstStartIndex != srcStartIndex)) {
            // When the destination lies after the source in one array, a forward copy would
            // overwrite elements before they are read, so this copy runs from the last element
            // down. For {1,2,3,4} with source range [0,3) and dstStartIndex 1, dstStartIndex
            // becomes 3, and the writes arr[3]=3, arr[2]=2, arr[1]=1 give {1,1,2,3}; a forward
            // copy would give {1,1,1,1}.
            if (dstStartIndex > srcStartIndex) {
                // copy backward
                dstStartIndex += srcEndIndex - srcStartIndex - 1;
                for (int i = srcEndIndex - 1; i >= srcStartIndex; i--, dstStartIndex--) {
                    dst[dstStartIndex] = src[i];
                }
            } else {
                // copy forward
                while (srcStartIndex < srcEndIndex) {
                    dst[dstStartIndex++] = src[srcStartIndex++];
                }
            }
        } else {
            // Distinct arrays cannot overlap, so a plain forward copy suffices.
            while (srcStartIndex < srcEndIndex) {
                dst[dstStartIndex++] = src[srcStartIndex++];
            }
        }
    }

    public static void copyTo(byte[] dst, int dstStartIndex, byte[] src) {
        if ((src == null) || (src.length <= 0)) return;
        copyTo(dst, dstStartIndex, src, 0, src.length);
    }

    /**
     * Same overlap-aware algorithm as the object version, for byte arrays. trimEnd and subArray
     * use it to fill newly allocated arrays.
     */
    public static void copyTo(byte[] dst, int dstStartIndex, byte[] src, int srcStartIndex, int srcEndIndex) {
        if ((dst == src) && (dstStartIndex == srcStartIndex)) return;
        if ((dst == src) && (dstStartIndex != srcStartIndex)) {
            if (dstStartIndex > srcStartIndex) {
                // copy backward
                dstStartIndex += srcEndIndex - srcStartIndex - 1;
                for (int i = srcEndIndex - 1; i >= srcStartIndex; i--, dstStartIndex--) {
                    dst[dstStartIndex] = src[i];
                }
            } else {
                // copy forward
                while (srcStartIndex < srcEndIndex) {
                    dst[dstStartIndex++] = src[srcStartIndex++];
                }
            }
        } else {
            while (srcStartIndex < srcEndIndex) {
                dst[dstStartIndex++] = src[srcStartIndex++];
            }
        }
    }

    public static void copyTo(int[] dst, int dstStartIndex, int[] src) {
        if ((src == null) || (src.length <= 0)) return;
        copyTo(dst, dstStartIndex, src, 0, src.length);
    }

    /**
     * Same overlap-aware algorithm as the object version, for int arrays.
     */
    public static void copyTo(int[] dst, int dstStartIndex, int[] src, int srcStartIndex, int srcEndIndex) {
        if ((dst == src) && (dstStartIndex == srcStartIndex)) return;
        if ((dst == src) && (dstStartIndex != srcStartIndex)) {
            if (dstStartIndex > srcStartIndex) {
                // copy backward
                dstStartIndex += srcEndIndex - srcStartIndex - 1;
                for (int i = srcEndIndex - 1; i >= srcStartIndex; i--, dstStartIndex--) {
                    dst[dstStartIndex] = src[i];
                }
            } else {
                // copy forward
                while (srcStartIndex < srcEndIndex) {
                    dst[dstStartIndex++] = src[srcStartIndex++];
                }
            }
        } else {
            while (srcStartIndex < srcEndIndex) {
                dst[dstStartIndex++] = src[srcStartIndex++];
            }
        }
    }

    /**
     * Compares the range [startIndex, endIndex) element by element with equals. An empty range, a
     * negative start, or an end past either array yields false rather than true. Elements of first
     * within the range must be non-null.
     */
    public static <T> boolean equals(T[] first, T[] second, int startIndex, int endIndex) {
        if ((startIndex < 0) || (startIndex >= endIndex) || (endIndex > first.length) || (endIndex > second.length))
            return false;
        while (startIndex < endIndex) {
            if (!first[startIndex].equals(second[startIndex])) return false;
            startIndex++;
        }
        return true;
    }

    /**
     * Same range rules as the object version, comparing primitive values with !=.
     */
    public static boolean equals(byte[] first, byte[] second, int startIndex, int endIndex) {
        if ((startIndex < 0) || (startIndex >= endIndex) || (endIndex > first.length) || (endIndex > second.length))
            return false;
        while (startIndex < endIndex) {
            if (first[startIndex] != second[startIndex]) return false;
            startIndex++;
        }
        return true;
    }

    public static boolean equals(int[] first, int[] second, int startIndex, int endIndex) {
        if ((startIndex < 0) || (startIndex >= endIndex) || (endIndex > first.length) || (endIndex > second.length))
            return false;
        while (startIndex < endIndex) {
            if (first[startIndex] != second[startIndex]) return false;
            startIndex++;
        }
        return true;
    }

    /**
     * Joins two arrays of any type into a new array of the combined length, with the component
     * type chosen below. A null or zero-length argument makes the method return the other argument
     * itself, not a copy. Any failure yields null: Array.getLength throws IllegalArgumentException
     * for a non-array, and System.arraycopy rejects mismatched primitive element types. Example:
     * int[]{1} and int[]{2} give int[]{1, 2}.
     */
    public static Object combine(Object first, Object second) {
        if (first == null) return second;
        if (second == null) return first;
        try {
            Class<?> itemCls = null;
            int firstLen = Array.getLength(first);
            int secondLen = Array.getLength(second);
            if (firstLen <= 0) return second;
            if (secondLen <= 0) return first;
            // A primitive first array keeps its component type. Otherwise the result's component
            // type is the class of the first non-null element, searched in first and then in
            // second, or Object when the elements' classes differ. An Object[] holding Strings
            // therefore yields a String[].
            Class<?> compCls = first.getClass().getComponentType();
            if (compCls.isPrimitive()) itemCls = compCls;
            for (int i = 0; (itemCls == null) && (i < firstLen); i++) {
                Object item = Array.get(first, i);
                if (item != null) {
                    itemCls = item.getClass();
                    break;
                }
            }
            if (itemCls == null) {
                for (int i = 0; i < secondLen; i++) {
                    Object item = Array.get(second, i);
                    if (item != null) {
                        itemCls = item.getClass();
                        break;
                    }
                }
            }
            // Both arrays hold only nulls, so no element class can be found and null is returned.
            if (itemCls == null) return null;
            // A reference class taken from one element must accept every non-null element of both
            // arrays. String[]{"a"} joined with Integer[]{1} fails this test on the Integer, so
            // the result falls back to an Object[].
            if (!itemCls.isPrimitive() && !(fits(itemCls, first, firstLen) && fits(itemCls, second, secondLen)))
                itemCls = Object.class;
            Object ret = Array.newInstance(itemCls, firstLen + secondLen);
            System.arraycopy(first, 0, ret, 0, firstLen);
            System.arraycopy(second, 0, ret, firstLen, secondLen);
            return ret;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Reports whether every non-null entry among the first len entries is an instance of cls; null
     * entries always fit.
     */
    private static boolean fits(Class<?> cls, Object arr, int len) {
        for (int i = 0; i < len; i++) {
            Object item = Array.get(arr, i);
            if ((item != null) && !cls.isInstance(item)) return false;
        }
        return true;
    }

    public static byte[] trimEnd(byte[] arr) {
        return trimEnd(arr, (byte) 0);
    }

    /**
     * Drops trailing bytes equal to tail by scanning back from the end, so {1,0,2,0,0} with tail 0
     * gives {1,0,2}. An array made only of tail bytes gives an empty array, and a new array is
     * returned even when nothing is trimmed.
     */
    public static byte[] trimEnd(byte[] arr, byte tail) {
        if (arr == null) return null;
        int i = arr.length - 1;
        while ((i >= 0) && (arr[i] == tail)) {
            i--;
        }
        if (i < 0) return new byte[0];
        byte[] ret = new byte[i + 1];
        copyTo(ret, 0, arr, 0, ret.length);
        return ret;
    }

    /**
     * Copies [startIndex, endIndex) into a new array and clamps endIndex to the array length, so a
     * four-byte array with range [2,10) gives its last two bytes. A null array, a negative index,
     * an empty range, or a start at or past the end returns null rather than an empty array.
     */
    public static byte[] subArray(byte[] arr, int startIndex, int endIndex) {
        if ((arr == null) || (startIndex < 0) || (endIndex < 0) || (startIndex >= endIndex) || (startIndex >= arr.length))
            return null;
        if (endIndex > arr.length) endIndex = arr.length;
        byte[] ret = new byte[endIndex - startIndex];
        copyTo(ret, 0, arr, startIndex, endIndex);
        return ret;
    }

    /**
     * Selects how the byte toString overloads separate hex values; WithOx is used when no
     * separator is given.
     */
    public enum HexSeperator {
        None,
        Space,
        WithOx,
    }
}
