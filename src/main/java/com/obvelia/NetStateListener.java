/*
 * Callbacks reporting that a page load started, finished or failed.
 */
package com.obvelia;

/**
 * Network side of a {@link CustomWebView}'s page loads.
 */
public interface NetStateListener {
    void onLoadStart();

    void onLoadEnd();

    void onLoadError();
}
