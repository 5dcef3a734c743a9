/*
 * Binds the book to the given site through SourceSiteBinder, then opens BookDetailActivity for it
 * with the same source and log extras. A null book opens nothing and binds nothing.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.os.Bundle;

import com.alnedex.hmreader.app.bean.Book;

/**
 * Opens a book's detail page for a source site: the book is first bound to that site.
 */
public class BookDetailLauncher {

    public static void open(Activity activity, Book book, String siteId, String from, Bundle logBundle) {
        if (book == null) {
            return;
        }
        SourceSiteBinder.bindSite(activity, book, siteId, from, logBundle);
        BookDetailActivity.open(activity, book.getBookId(), from, logBundle);
    }
}
