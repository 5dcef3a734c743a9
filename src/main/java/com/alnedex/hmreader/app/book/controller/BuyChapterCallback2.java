/*
 * Wraps another OrderListener for one chapter purchase and only logs start, error and finish. On
 * success it shelves the fragment's book. It forwards the success to the wrapped callback only
 * when the paid chapter is null or has the expected chapter id.
 */
package com.alnedex.hmreader.app.book.controller;

import android.util.Log;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.common.dao.BookshelfManager;

class BuyChapterCallback2 implements OrderListener {
    final BookReadFragment fragment;
    final OrderListener callback;
    final TextChapter chapter;

    BuyChapterCallback2(BookReadFragment fragment, OrderListener callback, TextChapter chapter) {
        this.fragment = fragment;
        this.callback = callback;
        this.chapter = chapter;
    }


    @Override
    public void onPayStart() {
        Logging.d("jdoe", "pay start");
    }

    @Override
    public void onPaySuccess(TextChapter chapter, OrderChapterInfo orderChapterInfo) {
        Logging.d("jdoe", "pay success");
        // The book is shelved on every success, before and whatever the forwarding check below
        // decides.
        BookshelfManager.getInstance().addBook(fragment.book);
        if (callback != null) {
            // A null chapter has no id to compare, so it is forwarded as it came.
            if (chapter == null) {
                callback.onPaySuccess(chapter, orderChapterInfo);
            } else if (this.chapter.getChapterId() == chapter.getChapterId()) {
                Log.d("asmith", "onPaySuccess");
                callback.onPaySuccess(chapter, orderChapterInfo);
            } else {
                // A different chapter id is only logged, and the wrapped callback is not told of
                // the success.
                Log.d("asmith", "章节信息不一致");
            }
        }
    }

    @Override
    public void onPayError(IflyException e) {
        Logging.d("jdoe", "pay failure");
    }

    @Override
    public void onPayFinish() {
        Logging.d("jdoe", "pay end");
    }
}
