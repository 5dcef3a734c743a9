/*
 * Wraps another OrderListener, logs each payment step and saves the reader's book to the bookshelf
 * on success. Success is forwarded to next only when the paid chapter's id matches the chapter
 * given at construction, or when no chapter is reported. A mismatch is logged and not forwarded.
 * Start, error and finish are only logged and never forwarded.
 */
package com.alnedex.hmreader.app.book.controller;

import android.util.Log;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.common.dao.BookshelfManager;

class PayLoggingCallback implements OrderListener {

    private final BookReadActivity reader;

    private final OrderListener next;

    private final TextChapter chapter;

    PayLoggingCallback(BookReadActivity reader, OrderListener next, TextChapter chapter) {
        this.reader = reader;
        this.next = next;
        this.chapter = chapter;
    }

    @Override
    public void onPayStart() {
        Logging.d("dev_two", "pay start");
    }

    @Override
    public void onPaySuccess(TextChapter textChapter, OrderChapterInfo orderChapterInfo) {
        Logging.d("dev_two", "pay success");
        BookshelfManager.getInstance().updateBook(reader.book);
        if (next != null) {
            // A null textChapter has no id to compare, so it is forwarded as it is.
            if (textChapter == null) {
                next.onPaySuccess(textChapter, orderChapterInfo);
            } else {
                // Ids must be equal. A purchase reported for chapter 12 while this wrapper holds
                // chapter 11 stops here and does not reach next.
                if (chapter.getChapterId() == textChapter.getChapterId()) {
                    Log.d("dev_one", "onPaySuccess");
                    next.onPaySuccess(textChapter, orderChapterInfo);
                } else {
                    Log.d("dev_one", "章节信息不一致");
                }
            }
        }
    }

    @Override
    public void onPayError(IflyException e) {
        Logging.d("dev_two", "pay failure");
    }

    @Override
    public void onPayFinish() {
        Logging.d("dev_two", "pay end");
    }
}
