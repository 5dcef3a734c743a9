/*
 * Applies a site chosen on the source-site screen. On an OK result with data, the site update is
 * read from the intent. If one is present, the fragment's book is switched to that site id through
 * SourceSwitchHelper. Cancelled results or missing data are ignored.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.app.bean.BookSitesUpdate;
import com.alnedex.hmreader.common.base.ActivityResultCallback;

class SourceSiteResultListener implements ActivityResultCallback {
    final BookReadFragment fragment;

    SourceSiteResultListener(final BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            BookSitesUpdate bookSitesUpdate = SourceSiteActivity.getSiteUpdate(data);
            if (bookSitesUpdate != null) {
                SourceSwitchHelper.switchSource(this.fragment.getContext(), this.fragment.book, String.valueOf(bookSitesUpdate.siteId), "book.reader", this.fragment.getLogBundle());
            }
        }
    }
}
