/*
 * Saves reading progress for the fragment's book. It marks the book as read by text, records the
 * chapter and offset, stamps the current time, clears the update flag and saves the book through
 * ConfigManager.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.config.ConfigManager;

class SaveReadProgressRunnable implements Runnable {
    final BookReadFragment fragment;
    final TextChapter chapter;

    SaveReadProgressRunnable(final BookReadFragment fragment, final TextChapter chapter) {
        this.fragment = fragment;
        this.chapter = chapter;
    }

    @Override
    public void run() {
        this.fragment.book.setReadType(Book.BOOK_READ_TYPE_READ);
        // With a chapter, progress comes from its index (fallback -1) and the book view's current
        // offset; without one, it comes from the fragment's stored chapterIndex (fallback 1) and
        // chapterOffset.
        if (this.chapter != null) {
            this.fragment.book.setReadTextChapterId(NumberUtils.parseInt(this.chapter.getChapterIndex(), -1));
            this.fragment.book.setReadTextChapterOffset(this.fragment.bookView.getCurrentOffset());
        } else {
            this.fragment.book.setReadTextChapterId(NumberUtils.parseInt(this.fragment.chapterIndex, 1));
            this.fragment.book.setReadTextChapterOffset(this.fragment.chapterOffset);
        }
        this.fragment.book.setLastReadTime(System.currentTimeMillis());
        this.fragment.book.setUpdateStatus(false);
        ConfigManager.getInstance().saveBook(this.fragment.book);
    }
}
