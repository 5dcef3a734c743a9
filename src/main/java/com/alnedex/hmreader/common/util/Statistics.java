/*
 * Sends page views and timed events to FlowerCollector, and logs single events and their
 * parameters. Start and end calls are paired by the same page name or event id, so every start
 * needs a matching end with an equal string.
 */
package com.alnedex.hmreader.common.util;

import com.alnedex.hmreader.common.base.HMApp;
import com.iflytek.lab.util.Logging;
import com.iflytek.sunflower.FlowerCollector;

import java.util.Map;

/**
 * The app's usage statistics: pages and timed events go to the analytics SDK (FlowerCollector),
 * single events are logged.
 */
public class Statistics {

    private static final String TAG = "Statistics";

    public static void onPageStart(String page) {
        // Must be followed by onPageEnd with the same page string for the SDK to close the page.
        FlowerCollector.onPageStart(page);
    }

    public static void onPageEnd(String page) {
        FlowerCollector.onPageEnd(page);
    }

    public static void onEventStart(String eventId, Map<String, String> params) {
        Logging.d(TAG, "event start " + eventId + " " + params);
        // Only the id reaches the SDK; params appear in the log line alone. The application
        // context from HMApp is used, so this works without an activity.
        FlowerCollector.onEventBegin(HMApp.getContext(), eventId);
    }

    public static void onEventEnd(String eventId) {
        // Ends the event started with the same eventId; a different id does not close it.
        FlowerCollector.onEventEnd(HMApp.getContext(), eventId);
    }

    public static void onEvent(String eventId, Map<String, String> params) {
        // Logged only; nothing is sent to the SDK.
        Logging.d(TAG, "event " + eventId + " " + params);
    }

    /** A share of a chapter; type "1" is a text chapter. */
    public static void onShareEvent(String bookId, String type, String chapterId) {
        Logging.d(TAG, "share book=" + bookId + " type=" + type + " chapter=" + chapterId);
    }

    /** A chapter read; type "1" is a text chapter. */
    public static void reportChapterRead(String bookId, String type, String chapterId) {
        Logging.d(TAG, "read book=" + bookId + " type=" + type + " chapter=" + chapterId);
    }

    /** A batch download of chapters started; type "1" is text chapters. */
    public static void reportChapterDownload(String bookId, String type, String count) {
        Logging.d(TAG, "download book=" + bookId + " type=" + type + " count=" + count);
    }
}
