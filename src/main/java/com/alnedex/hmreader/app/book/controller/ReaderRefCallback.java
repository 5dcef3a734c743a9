/*
 * RefreshCallback that holds a reference to the reading activity and declares no methods of its
 * own.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.support.callback.RefreshCallback;

class ReaderRefCallback implements RefreshCallback {

    BookReadActivity parent;

    ReaderRefCallback(BookReadActivity parent) {
        this.parent = parent;
    }


}
