/*
 * A reader callback bound to a reading fragment; it adds no methods of its own and only stores the
 * fragment.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.module.callback.ReaderCallback;

class ReadFragmentCallback implements ReaderCallback {
    final BookReadFragment fragment;

    ReadFragmentCallback(final BookReadFragment fragment) {
        this.fragment = fragment;
    }

}
