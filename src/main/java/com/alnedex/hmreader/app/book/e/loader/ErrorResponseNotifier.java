/*
 * Runs on the UI thread after a non-200 chapter response and reports onFailure with the request's
 * tag when a listener exists.
 */
package com.alnedex.hmreader.app.book.e.loader;

class ErrorResponseNotifier implements Runnable {

    private final ChapterFetchCallback parent;

    ErrorResponseNotifier(ChapterFetchCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.listener != null) {
            parent.listener.onFailure(parent.tag);
        }
    }
}
