/*
 * Runnable that shows the reader's network-not-available toast when it runs.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.R;

class NetworkErrorToast implements Runnable {

    private final BookReadActivity reader;

    NetworkErrorToast(BookReadActivity reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        reader.showToast(reader.getString(R.string.network_not_available));
    }
}
