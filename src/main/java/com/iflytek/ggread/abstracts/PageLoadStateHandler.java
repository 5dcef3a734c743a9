package com.iflytek.ggread.abstracts;

/**
 * Load states of a page in a {@link com.obvelia.CustomWebView}. A host overrides the states it
 * shows; the others do nothing.
 */
public abstract class PageLoadStateHandler {

    /** The page starts loading. */
    public void onStart() {
    }

    /** The server answered that the page does not exist. */
    public void onPageNotFound() {
    }

    /** The page's document has loaded. */
    public void onPageLoaded() {
    }

    /** Load progress: what has arrived of the total, and the percentage. */
    public void onLoading(int getSize, int totalSize, int percent) {
    }

    /** The page failed to load; err describes why. */
    public void onFailure(String err) {
    }

    /** The load has ended, whether it failed or not. */
    public void onPageLoadFinished() {
    }
}
