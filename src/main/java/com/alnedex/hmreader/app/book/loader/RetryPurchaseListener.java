/*
 * Resumes an automatic chapter payment after the login screen returns, holding every argument
 * checkAndPurchase needs to call payChapter again.
 */
package com.alnedex.hmreader.app.book.loader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.base.ActivityResultCallback;

class RetryPurchaseListener implements ActivityResultCallback {
    final Activity activity;
    final Book book;
    final Bundle bundle;
    final TextChapter chapter;
    final boolean goOn;
    final OrderPayManager owner;
    final int payMode;

    RetryPurchaseListener(final OrderPayManager manager, final Activity activity2, final Book book2, final TextChapter chapter2, final int payMode2, final boolean goOn2, final Bundle bundle2) {
        this.owner = manager;
        this.activity = activity2;
        this.book = book2;
        this.chapter = chapter2;
        // payMode is handed to payChapter as its index argument.
        this.payMode = payMode2;
        this.goOn = goOn2;
        this.bundle = bundle2;
    }

    @Override
    public void onActivityResult(int resultCode, Intent intent) {
        // Only Activity.RESULT_OK proceeds. Any other result drops the purchase with no listener
        // callback.
        if (resultCode == Activity.RESULT_OK) {
            // The payment restarts with the same goOn and bundle, so the statistics keep the
            // caller's original context.
            owner.payChapter(activity, book, chapter, payMode, goOn, bundle);
        }
    }
}
