/*
 * Handles the result of the source-site picker: when it returns OK with data that holds a site
 * update, the new site is bound to the activity's book and the chapters are loaded again.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.app.bean.BookSitesUpdate;
import com.alnedex.hmreader.common.base.ActivityResultCallback;

class SourceSiteResultListener3 implements ActivityResultCallback {
    final BookReadListenActivity activity;

    SourceSiteResultListener3(BookReadListenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        // A canceled result, missing data, or data without an update leaves the book and chapters
        // unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            BookSitesUpdate updateInfo = SourceSiteActivity.getSiteUpdate(data);
            if (updateInfo != null) {
                // The site id is passed as a string, with "book.reader" as the source and the
                // activity's log bundle.
                SourceSiteBinder.bindSite(activity, activity.book, String.valueOf(updateInfo.siteId), "book.reader",
                        activity.getLogBundle());
                // The chapters reload from the new site, in the current mode.
                activity.loadBookChapters(false, false);
            }
        }
    }
}
