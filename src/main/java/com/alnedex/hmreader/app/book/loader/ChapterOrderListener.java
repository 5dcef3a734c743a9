/*
 * Resumes a chapter load after the reader buys the chapter. It keeps the owning BookChapterLoader
 * together with the catalog and autoLoad flag of the blocked load, and after a successful payment
 * it runs the owner's loadChapterContent again with them.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

import java.util.List;

/**
 * Handed out with a chapter that must be bought. Once it is bought the chapter load runs again;
 * a failed purchase is reported as a chapter error.
 */
class ChapterOrderListener implements OrderListener {

    final BookChapterLoader owner;
    final boolean autoLoad;
    final List<TextChapterInfo> directory;

    ChapterOrderListener(BookChapterLoader owner, boolean autoLoad, List<TextChapterInfo> directory) {
        this.owner = owner;
        this.autoLoad = autoLoad;
        this.directory = directory;
    }

    /**
     * Start and finish need no action, since only the outcome matters here.
     */
    @Override
    public void onPayStart() {

    }

    @Override
    public void onPaySuccess(TextChapter chapter, OrderChapterInfo orderChapterInfo) {
        owner.loadChapterContent(directory, autoLoad);
    }

    @Override
    public void onPayError(IflyException exception) {
        // The error is reported as a chapter error from the owner, and only when the owner has a
        // chapter listener set.
        if (owner.chapterListener != null) {
            owner.chapterListener.onChapterError(owner, exception);
        }
    }

    @Override
    public void onPayFinish() {

    }
}
