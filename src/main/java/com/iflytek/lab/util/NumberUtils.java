/*
 * Parsing that returns a default instead of throwing, plus small integer checks and a null
 * default. Each method stands alone, and none keeps state.
 */
package com.iflytek.lab.util;

public class NumberUtils {

    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // trim lets " 42 " parse as 42, while "4.2" or "" throw inside and give defaultValue.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String value, float defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Float.parseFloat also accepts forms such as "1e3" and "NaN", so these do not fall
            // back to the default.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** True when value is one of the candidates. */
    public static boolean isIn(int value, int... candidates) {
        // A null array, or no candidates at all, gives false.
        if (candidates != null) {
            for (int candidate : candidates) {
                if (candidate == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when min <= value <= max. */
    public static boolean between(int value, int min, int max) {
        // When min is greater than max, no value passes.
        return value >= min && value <= max;
    }

    public static int avg(int a, int b) {
        // The sum is taken as a long so it cannot overflow: avg(Integer.MAX_VALUE,
        // Integer.MAX_VALUE) is 4294967294 / 2 = 2147483647. Division truncates toward zero, so
        // avg(-3, 0) is -1.
        return (int) (((long) a + (long) b) / 2);
    }

    /** value, or defaultValue when value is null. */
    public static <T> T ifNull(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }
}
