/*
 * Activity-result callback that, on RESULT_OK with non-null data, reads the site update from the
 * intent and binds the book to that site.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.app.bean.BookSitesUpdate;
import com.alnedex.hmreader.common.base.ActivityResultCallback;

class SourceSiteResultListener implements ActivityResultCallback {

    BookReadActivity parent;

    SourceSiteResultListener(BookReadActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            BookSitesUpdate update = SourceSiteActivity.getSiteUpdate(data);
            if (update != null) {
                // The numeric site id is turned into a string, so 12 becomes "12", before binding
                // with the reader's log bundle.
                SourceSiteBinder.bindSite(parent, parent.book, String.valueOf(update.siteId), "book.reader", parent.getLogBundle());
            }
        }
    }
}
