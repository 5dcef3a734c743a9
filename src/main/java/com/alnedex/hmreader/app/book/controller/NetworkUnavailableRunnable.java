/*
 * When run, shows the network-unavailable toast on the reading fragment, reading the text from the
 * string resource at that moment.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.R;

class NetworkUnavailableRunnable implements Runnable {
    final BookReadFragment fragment;

    NetworkUnavailableRunnable(final BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.showToast(this.fragment.getString(R.string.network_not_available));
    }
}
