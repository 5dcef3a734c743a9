/*
 * Keeps the one open page in a static field guarded by the class lock. onClick closes the previous
 * page before starting the new one, and onEnd does nothing when no page is open.
 */
package com.iflytek.business.bi;

import com.iflytek.sunflower.FlowerCollector;

/**
 * Page-view analytics of the home screen: one page is open at a time; opening another ends it.
 */
public class BookPageHelper {
    private static String currentPage;

    public static synchronized void onClick(String pageId) {
        onEnd();
        currentPage = pageId;
        FlowerCollector.onPageStart(pageId);
    }

    public static synchronized void onEnd() {
        if (currentPage != null) {
            FlowerCollector.onPageEnd(currentPage);
            currentPage = null;
        }
    }
}
