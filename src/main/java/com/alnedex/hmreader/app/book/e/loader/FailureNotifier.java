/*
 * Runs on the UI thread after a chapter download's network failure and reports onFailure with the
 * tag when a listener exists.
 */
package com.alnedex.hmreader.app.book.e.loader;

class FailureNotifier implements Runnable {

    private final ChapterFetchCallback parent;

    FailureNotifier(ChapterFetchCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.listener != null) {
            parent.listener.onFailure(parent.tag);
        }
    }
}
