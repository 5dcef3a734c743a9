/*
 * Static entry point that logs what is being opened and then opens the URL in
 * SwipeBackBrowserActivity.
 */
package com.alnedex.hmreader.app.common.controller;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.book.controller.SwipeBackBrowserActivity;

/**
 * Opens a web page (an operation activity's page, a topic) in the app's browser screen.
 */
public class WebPageLauncher {

    /**
     * @param title    the page's title
     * @param url      the page, a full URL
     * @param cover    a picture of the page (for sharing); may be empty
     * @param pageId   the id of what the page shows (an activity's id), for the logs
     * @param logBundle the log extras of the screen that opens it
     */
    public static void launch(Context context, String title, String url, String cover, String pageId, Bundle logBundle) {
        // Returns silently, with no log and no screen, when the context is null or StringUtils
        // finds the URL blank; nothing here checks that the URL is well formed.
        if (context == null || StringUtils.isBlank(url)) {
            return;
        }
        Logging.d("WebPageLauncher", "open " + pageId + " " + title + ": " + url);
        // Only the URL is handed to the browser screen, with null as the third argument; the title
        // and page id reach nothing but the log line above.
        SwipeBackBrowserActivity.start(context, url, null);
    }
}
