/*
 * Places a direct order for a book or chapter, reporting progress through a PurchaseTaskCallback
 * to the manager's payListener. VT9 books order one chapter, with its index recomputed from stored
 * chapter info. Other books choose by chargeMode: "1" calls orderChapters when order is 0 and
 * orderFromChapter otherwise, and "2" orders the whole book. Any other charge mode places no order
 * and notifies no one, and exceptions are only printed.
 */
package com.alnedex.hmreader.app.book.loader;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.dao.TextChapterInfoHelper;

class PurchaseTask implements Runnable {
    final Book book;
    final TextChapter chapter;
    final int index;
    final int order;
    final OrderPayManager owner;

    PurchaseTask(final OrderPayManager manager, final Book book, final TextChapter chapter, final int mode, final int index) {
        this.owner = manager;
        this.book = book;
        this.chapter = chapter;
        this.order = mode;
        this.index = index;
    }

    @Override
    public void run() {
        PurchaseTaskCallback callback = new PurchaseTaskCallback(this);
        try {
            if (book.isVt9Book()) {// Vt9书
                // This local index shadows the field, so the index given by the caller is not used
                // for VT9 books.
                int index = TextChapterInfoHelper.getInstance().parseChapterIndex(book.getBookId(), book.isVt9Book(), "", chapter.chapterId);
                // Unlike payChapter, no request parameters (and so no price) are passed on this
                // path.
                new Vt9OrderHelper(callback, null).orderChapter(book, chapter, index);
            } else if ("1".equals(book.chargeMode)) {
                ChapterOrderHelper manager = new ChapterOrderHelper(callback, null);
                if (order == 0) {
                    manager.orderChapters(book, String.valueOf(chapter.chapterId), index);
                } else {
                    manager.orderFromChapter(book, String.valueOf(chapter.chapterId), index);
                }
            } else if ("2".equals(book.chargeMode)) {
                new ChapterOrderHelper(callback, null).orderBook(book, String.valueOf(chapter.chapterId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
