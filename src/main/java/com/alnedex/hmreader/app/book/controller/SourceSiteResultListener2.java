/*
 * Handles the result of the source-site screen by binding the book to the site it returns, and
 * does nothing otherwise.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.app.bean.BookSitesUpdate;
import com.alnedex.hmreader.common.base.ActivityResultCallback;

class SourceSiteResultListener2 implements ActivityResultCallback {
    final BookReadFragment fragment;

    SourceSiteResultListener2(BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        // Only an OK result that carries data is read, and any other result is ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            BookSitesUpdate update = SourceSiteActivity.getSiteUpdate(data);
            if (update != null) {
                // The returned site id is turned into a string for bindSite, with the same
                // "book.reader" origin as the menu path.
                SourceSiteBinder.bindSite(fragment.getContext(), fragment.book, String.valueOf(update.siteId), "book.reader", fragment.getLogBundle());
            }
        }
    }
}
