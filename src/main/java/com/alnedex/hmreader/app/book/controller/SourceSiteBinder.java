/*
 * Stores the chosen site id for a book through BookConfig, after logging the book, the site and
 * where the request came from.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.config.BookConfig;

/**
 * Binds a third-party book to the source site picked for it. The reading screen reads the book
 * from that site once it resumes.
 */
class SourceSiteBinder {

    static void bindSite(Context context, Book book, String siteId, String from, Bundle logBundle) {
        // A missing book or a blank site id leaves the stored choice as it was.
        if (book == null || StringUtils.isBlank(siteId)) {
            return;
        }
        Logging.d("SourceSite", "bind " + book.getBookId() + " to site " + siteId + " from " + from);
        BookConfig.setSiteId(book, siteId);
    }
}
