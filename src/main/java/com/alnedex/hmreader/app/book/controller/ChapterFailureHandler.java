/*
 * Runnable that handles a failed chapter load. It reports a blank-screen error, using the error's
 * text or a fixed message when the error is null. It then stops the book view's loading indicator
 * and shows the network toast only when there is no network connection.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.util.ExceptionHandler;

class ChapterFailureHandler implements Runnable {

    private final BookReadActivity reader;
    private final IflyException error;

    ChapterFailureHandler(BookReadActivity reader, IflyException error) {
        this.reader = reader;
        this.error = error;
    }

    @Override
    public void run() {
        ExceptionHandler.report("error.screen.blank", new Exception(error == null ? "onQueryChapterFailed" : error.toString()));
        reader.bookView.setLoading(false);
        if (!IflyHelper.isConnectNetwork(reader)) {
            reader.showToast(R.string.network_not_available);
        }
    }
}
