/*
 * Cuts out the text between two markers.
 */
package com.iflytek.util.common;

public class StringUtils {

    /**
     * @return the text between the first start marker and the end marker after it, or null when
     * either is missing
     */
    public static String substr(String text, String start, String end) {
        if (text == null) {
            return null;
        }
        // Only the first start marker counts, and the end marker is searched for after it:
        // ("<a>x</a><a>y</a>", "<a>", "</a>") gives "x". start and end must not be null, because
        // indexOf throws on null.
        int from = text.indexOf(start);
        if (from < 0) {
            return null;
        }
        from += start.length();
        int to = text.indexOf(end, from);
        if (to < 0) {
            return null;
        }
        return text.substring(from, to);
    }
}
