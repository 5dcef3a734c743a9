/*
 * Runs on the UI thread after a chapter's data has been saved and reports onSuccess with the
 * request's tag when a listener exists.
 */
package com.alnedex.hmreader.app.book.e.loader;

class SuccessNotifier implements Runnable {

    private final ChapterFetchCallback parent;

    SuccessNotifier(ChapterFetchCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.listener != null) {
            parent.listener.onSuccess(parent.tag);
        }
    }
}
