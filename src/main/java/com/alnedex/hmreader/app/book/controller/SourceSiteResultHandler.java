/*
 * Handles the result of choosing a source site. When the result is RESULT_OK with data, and a site
 * update can be read from that data, the book detail page opens for the reader's book with the
 * updated site's id. Any other result does nothing.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.app.bean.BookSitesUpdate;
import com.alnedex.hmreader.common.base.ActivityResultCallback;

class SourceSiteResultHandler implements ActivityResultCallback {

    private final BookReadActivity reader;

    SourceSiteResultHandler(BookReadActivity reader) {
        this.reader = reader;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            BookSitesUpdate updatedSite = SourceSiteActivity.getSiteUpdate(data);
            if (updatedSite != null) {
                BookDetailLauncher.open(reader, reader.book, String.valueOf(updatedSite.siteId), "book.reader", reader.getLogBundle());
            }
        }
    }
}
