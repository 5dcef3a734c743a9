package com.iflytek.lab.util;

import java.util.Locale;

public class DateTimeUtil {

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String stringForTime(int millis) {
        int totalSeconds = Math.max(0, millis / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * A time text "mm:ss", "mm:ss.SS" or "hh:mm:ss(.SSS)" in milliseconds. Throws on text that is
     * not such a time.
     */
    public static long timeStringToMills(String time) throws Exception {
        if (time == null) {
            throw new IllegalArgumentException("time is null");
        }
        String[] parts = time.trim().split(":");
        if (parts.length < 2 || parts.length > 3) {
            throw new IllegalArgumentException("bad time: " + time);
        }
        long millis = 0;
        for (int i = 0; i < parts.length - 1; i++) {
            millis = millis * 60 + Long.parseLong(parts[i].trim());
        }
        double seconds = Double.parseDouble(parts[parts.length - 1].trim());
        return millis * 60 * 1000 + Math.round(seconds * 1000);
    }
}
