/*
 * Delivers an error to a ChapterCallback on the UI thread. It calls onError with the stored
 * exception and then onFinish, so the finish event always follows the error. Nothing happens when
 * listener is null.
 */
package com.alnedex.hmreader.app.book.e.loader;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.book.loader.ChapterLoader.ChapterCallback;

class PostErrorTask implements Runnable {

    final ChapterDownloader downloader;
    final ChapterCallback listener;
    final IflyException exception;

    PostErrorTask(ChapterDownloader downloader, ChapterCallback listener, IflyException exception) {
        this.downloader = downloader;
        this.listener = listener;
        this.exception = exception;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onError(exception);
            listener.onFinish();
        }
    }
}
