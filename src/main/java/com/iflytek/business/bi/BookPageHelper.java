package com.iflytek.business.bi;

import com.iflytek.sunflower.FlowerCollector;

import java.util.HashMap;
import java.util.Map;

/**
 * Page-view analytics of the home screen: one page is open at a time; opening another ends it.
 */
public class BookPageHelper {
    /** Store channel name to page id, filled by {@link BookPage#init()}. */
    public static Map<String, String> ids = new HashMap<>();

    private static String currentPage;

    public static synchronized void onClick(String pageId) {
        onEnd();
        if (pageId != null) {
            currentPage = pageId;
            FlowerCollector.onPageStart(pageId);
        }
    }

    public static synchronized void onEnd() {
        if (currentPage != null) {
            FlowerCollector.onPageEnd(currentPage);
            currentPage = null;
        }
    }
}
