/*
 * Handles a failed chapter load: it reports the error, stops the loading indicator, and shows a
 * toast chosen by network state.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.util.ExceptionHandler;

class ChapterErrorRunnable implements Runnable {
    final BookReadFragment fragment;
    final IflyException error;

    ChapterErrorRunnable(BookReadFragment fragment, IflyException error) {
        this.fragment = fragment;
        this.error = error;
    }

    @Override
    public void run() {
        // The report is sent even for a null error, then with the fixed text
        // "onQueryChapterFailed".
        ExceptionHandler.report("error.screen.blank", new Exception(error == null ? "onQueryChapterFailed" : error.toString()));
        fragment.bookView.setLoading(false);
        // With no network, the network-unavailable toast wins whatever the error. With a network,
        // a toast shows only when an error object exists, so a null error shows nothing.
        if (!IflyHelper.isConnectNetwork(fragment.getContext())) {
            fragment.showToast(R.string.network_not_available);
        } else {
            if (error != null) {
                fragment.showToast(error.getMessage());
            }
        }
    }
}
