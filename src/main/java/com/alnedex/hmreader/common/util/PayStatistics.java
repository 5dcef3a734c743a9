/*
 * Turns each paid-content event into one debug log line and sends it nowhere else. Every method
 * accepts null book or chapter objects and prints "null" for their ids instead of failing.
 */
package com.alnedex.hmreader.common.util;

import android.os.Bundle;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.iflytek.lab.util.Logging;

/**
 * Statistics of paid content: which fee chapters are read or listened to (with the path of
 * pages that led there) and how payments end. They are logged.
 */
public class PayStatistics {

    private static final String TAG = "PayStatistics";

    public static void logReadPage(String path, Book book, TextChapterInfo chapterInfo) {
        // unpaid is printed as false when chapterInfo is null.
        Logging.d(TAG, "read path=" + path + " book=" + (book == null ? null : book.getBookId())
                + " chapter=" + (chapterInfo == null ? null : chapterInfo.getChapterId())
                + " unpaid=" + (chapterInfo != null && chapterInfo.isUnpaid()));
    }

    /** mode 1 is listening to the text, others to recorded audio. */
    public static void logListenPage(String path, Book book, AudioChapter audioChapter, TextChapter textChapter, int mode) {
        // mode is printed as the raw number.
        Logging.d(TAG, "listen path=" + path + " book=" + (book == null ? null : book.getBookId())
                + " mode=" + mode + " text=" + (textChapter == null ? null : textChapter.getChapterId())
                + " audio=" + (audioChapter == null ? null : audioChapter.getChapterId()));
    }

    /** A batch purchase of chapters from the download panel. */
    public static void report(String sourcePage, Book book, int chapters, float payPrice, float totalPrice,
                              boolean auto, String result, String pageName) {
        // Prices are printed as "pay/total" and the source as "sourcePage/pageName", so the two
        // halves of each pair can be told apart in the log.
        Logging.d(TAG, "pay " + result + " from=" + sourcePage + "/" + pageName + " book="
                + (book == null ? null : book.getBookId()) + " chapters=" + chapters + " price=" + payPrice
                + "/" + totalPrice + " auto=" + auto);
    }

    /** The end of one payment (result code, e.g. "success"). */
    public static void onPayResult(String pageName, Book book, int chapters, float price, float originalPrice,
                                   boolean auto, String code, Bundle extras) {
        // extras goes through string concatenation, which prints the Bundle's toString, or "null"
        // when it is absent.
        Logging.d(TAG, "pay " + code + " page=" + pageName + " book=" + (book == null ? null : book.getBookId())
                + " chapters=" + chapters + " price=" + price + "/" + originalPrice + " auto=" + auto + " " + extras);
    }
}
