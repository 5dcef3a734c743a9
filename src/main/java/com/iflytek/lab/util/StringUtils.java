/*
 * Null-tolerant string checks and sentence ranges for text that mixes Chinese and Western
 * punctuation. getSentencesRangeByOffset walks back from the offset with isSentenceEnd to find
 * where the sentence starts. It then calls nextSentenceEnd once for that sentence, and again for
 * each further sentence that still fits within maxLength. Both helpers read SENTENCE_ENDS and
 * CLOSING_MARKS, so adding a character to either set changes where every range splits.
 */
package com.iflytek.lab.util;

public class StringUtils {

    /** Characters that end a sentence. */
    private static final String SENTENCE_ENDS = "。！？!?；;…\n";
    /** Closing marks that stay with the sentence they follow. */
    private static final String CLOSING_MARKS = "”’\"'」』）)";

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        // trim strips only characters up to U+0020, so a string made of full-width spaces (U+3000)
        // is not blank.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /** value, or defaultValue when value is null. */
    public static String ifNull(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** True when value equals one of the candidates. */
    public static boolean isIn(String value, String... candidates) {
        if (value == null || candidates == null) {
            return false;
        }
        for (String candidate : candidates) {
            // value is non-null here, so a null candidate never matches.
            if (value.equals(candidate)) {
                return true;
            }
        }
        return false;
    }

    /** text.substring(start, end), or null when the text is null or the range is not inside it. */
    public static String substring(String text, int start, int end) {
        // ("abc", 1, 3) gives "bc", while ("abc", 2, 5) and ("abc", 2, 1) give null instead of
        // throwing.
        if (text == null || start < 0 || end > text.length() || start > end) {
            return null;
        }
        return text.substring(start, end);
    }

    /**
     * The range [start, end) of whole sentences around offset: it starts at the beginning of the
     * sentence that holds offset and, when maxLength > 0, takes further whole sentences while the
     * range stays within maxLength characters (a single longer sentence is cut at maxLength).
     * With maxLength <= 0 the range is that one sentence. Null when offset is outside the text.
     */
    public static int[] getSentencesRangeByOffset(String text, int offset, int maxLength) {
        if (text == null || offset < 0 || offset >= text.length()) {
            return null;
        }
        int start = offset;
        // Moves back until the character before start ends a sentence, so start lands just after
        // the previous end mark and takes any leading space with it. In "Hi! Go? Ok!", offset 5
        // gives start 3. Offset 2, the '!', gives start 0, because an end mark belongs to its own
        // sentence.
        while (start > 0 && !isSentenceEnd(text, start - 1)) {
            start--;
        }
        int end = nextSentenceEnd(text, start);
        if (maxLength > 0) {
            // A single sentence longer than maxLength is cut: in the text above with offset 5 and
            // maxLength 3, the range [3, 7) becomes [3, 6).
            if (end - start > maxLength) {
                end = start + maxLength;
            } else {
                while (end < text.length()) {
                    // Each call moves end forward by at least one character, so the loop always
                    // ends. With maxLength 8, the next sentence ends at 11 and 11 - 3 = 8 fits,
                    // giving [3, 11). With maxLength 5, the loop stops at [3, 7).
                    int next = nextSentenceEnd(text, end);
                    if (next - start > maxLength) {
                        break;
                    }
                    end = next;
                }
            }
        }
        return new int[]{start, end};
    }

    /** The end (exclusive) of the sentence that begins at from, closing marks included. */
    private static int nextSentenceEnd(String text, int from) {
        int i = from;
        int length = text.length();
        // When there is no end mark, the sentence runs to the end of the text.
        while (i < length && !isSentenceEnd(text, i)) {
            i++;
        }
        if (i < length) {
            i++;
            // a run of end marks ("！？", "……", line ends) and closing quotes belongs to this sentence
            while (i < length && (SENTENCE_ENDS.indexOf(text.charAt(i)) >= 0
                    || CLOSING_MARKS.indexOf(text.charAt(i)) >= 0)) {
                i++;
            }
        }
        return i;
    }

    private static boolean isSentenceEnd(String text, int index) {
        char c = text.charAt(index);
        if (SENTENCE_ENDS.indexOf(c) >= 0) {
            return true;
        }
        // a closing mark right after an end mark also closes the sentence
        return CLOSING_MARKS.indexOf(c) >= 0 && index > 0 && SENTENCE_ENDS.indexOf(text.charAt(index - 1)) >= 0;
    }
}
