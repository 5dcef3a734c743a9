/*
 * Wraps an order listener for one chapter purchase. Start, error and finish only log. A successful
 * payment saves the activity's book through the bookshelf manager and then may forward to the
 * wrapped callback. Forwarding happens when the paid chapter is null or has the same chapter id as
 * the chapter this wrapper was built for; a differing id is only logged.
 */
package com.alnedex.hmreader.app.book.controller;

import android.util.Log;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.common.dao.BookshelfManager;

class PayResultCallback implements OrderListener {
    final BookReadListenActivity activity;
    final TextChapter chapter;
    final OrderListener callback;

    PayResultCallback(BookReadListenActivity activity, OrderListener callback, TextChapter chapter) {
        this.activity = activity;
        this.callback = callback;
        this.chapter = chapter;
    }

    @Override
    public void onPayStart() {
        Logging.d("djtang", "pay start");
    }

    @Override
    public void onPaySuccess(TextChapter textChapter, OrderChapterInfo orderChapter) {
        Logging.d("djtang", "pay success");
        // The book is updated on every success, before the forwarding checks and whatever they
        // decide.
        BookshelfManager.getInstance().updateBook(activity.book);
        if (callback != null) {
            // A null paid chapter is still forwarded, passed on as null.
            if (textChapter == null) {
                callback.onPaySuccess(textChapter, orderChapter);
            } else if (chapter.getChapterId() == textChapter.getChapterId()) {
                Log.d("fgtian", "onPaySuccess");
                callback.onPaySuccess(textChapter, orderChapter);
            } else {
                Log.d("fgtian", "章节信息不一致");
            }
        }
    }

    @Override
    public void onPayError(IflyException e) {
        Logging.d("djtang", "pay failure");
    }

    @Override
    public void onPayFinish() {
        Logging.d("djtang", "pay end");
    }
}
