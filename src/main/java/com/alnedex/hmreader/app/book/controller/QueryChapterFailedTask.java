/*
 * Runnable that handles a failed chapter query: it always reports an error, carrying the exception
 * text or a fixed message when there is no exception, then tells the user why.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.util.ExceptionHandler;

class QueryChapterFailedTask implements Runnable {
    final BookReadListenActivity activity;
    final IflyException e;

    QueryChapterFailedTask(BookReadListenActivity activity, IflyException e) {
        this.activity = activity;
        this.e = e;
    }

    @Override
    public void run() {
        ExceptionHandler.report("error.screen.blank", new Exception(e == null ? "onQueryChapterFailed" : e.toString()));

        // With no network the generic toast wins over the exception's message; with a network and
        // no exception, no toast is shown.
        if (!IflyHelper.isConnectNetwork(activity)) {
            activity.showToast(R.string.network_not_available);
        } else if (e != null) {
            activity.showToast(e.getMessage());
        }
    }
}
