/*
 * Deferred manual purchase, built by OrderPayManager when a book has no auto-buy setting, and run
 * either directly or after login returns RESULT_OK. Running it opens the chapter pay flow through
 * ChapterPayController with a PurchaseResultListener. That listener reads this task's fields when
 * the result arrives, so the same book, chapter and index carry through to success handling.
 */
package com.alnedex.hmreader.app.book.loader;

import android.app.Activity;
import android.os.Bundle;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.controller.ChapterPayController;
import com.alnedex.hmreader.common.base.FragmentHost;

class LoginPurchaseTask implements Runnable {
    final Activity activity;
    final Book book;
    final Bundle bundle;
    final TextChapter chapter;
    /**
     * Holds the payMode value from checkAndPurchase, which PurchaseResultListener later passes as
     * the chapter index to queryChapterInfo.
     */
    final int index;
    final boolean goOn;
    final FragmentHost host;
    final OrderPayManager owner;

    LoginPurchaseTask(final OrderPayManager manager, final Activity activity2, final FragmentHost fragmentHost, final Book book2, final TextChapter chapter2, final boolean goOn, final int index, final Bundle bundle) {
        this.owner = manager;
        this.activity = activity2;
        this.host = fragmentHost;
        this.book = book2;
        this.chapter = chapter2;
        this.goOn = goOn;
        this.index = index;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        ChapterPayController.startPay(activity, host, book, chapter, goOn, new PurchaseResultListener(this), bundle);
    }
}
