/*
 * Converts chapter text to and from one line of Base64 over UTF-8. Null passes through both ways.
 */
package com.alnedex.hmreader.common.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The form of chapter text in the chapter files: the text's UTF-8 bytes in Base64, so a file
 * holds one plain line. decode(encode(text)) gives the text back.
 */
public class ChapterTextCodec {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        // NO_WRAP leaves out the line breaks Base64 would otherwise insert, so the output stays on
        // one line.
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    /** Throws IllegalArgumentException on text that is not Base64. */
    public static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        // Trimmed first, so a trailing newline or spaces in the file do not break decoding.
        return new String(Base64.decode(encoded.trim(), Base64.NO_WRAP), UTF8);
    }
}
