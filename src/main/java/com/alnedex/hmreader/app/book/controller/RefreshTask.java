/*
 * Reloads the download panel once when run, but only if the fragment is still visible.
 */
package com.alnedex.hmreader.app.book.controller;

class RefreshTask implements Runnable {
    final ChapterDownloadFragment host;

    RefreshTask(ChapterDownloadFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (host.isVisible()) {
            host.refresh();
        }
    }
}
