/*
 * A Handler fixed to the main looper, so messages such as PAGE_LOADED are handled on the UI thread
 * whichever thread creates it or sends them.
 */
package com.obvelia;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives a {@link CustomWebView}'s page messages on the main thread; hosts override
 * handleMessage.
 */
public class WebViewHandler extends Handler {
    /** what of the message sent when a page has finished loading. */
    public static final int PAGE_LOADED = 1;

    public WebViewHandler() {
        super(Looper.getMainLooper());
    }
}
