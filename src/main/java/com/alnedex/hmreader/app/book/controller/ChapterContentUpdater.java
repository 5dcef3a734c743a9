/*
 * Runnable that applies a freshly loaded chapter to the reader. It clears the loading state, makes
 * the chapter current, refreshes the bookmark icon, lays the chapter out in the book view and
 * seeks to the reader's saved chapterOffset.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.TextChapter;

class ChapterContentUpdater implements Runnable {

    private final BookReadActivity reader;
    private final TextChapter chapter;

    ChapterContentUpdater(BookReadActivity reader, TextChapter chapter) {
        this.reader = reader;
        this.chapter = chapter;
    }

    @Override
    public void run() {
        reader.bookView.setLoading(false);
        // Tested against curTextChapter as it stands before setCurrentChapter below replaces it.
        if (!TextChapter.isPayChapter(reader.book, reader.curTextChapter)) {
            reader.logPageOpen();
        }
        reader.setCurrentChapter(chapter, "onQueryChapterContentOK");
        reader.refreshBookmarkIcon();
        reader.bookView.setChapter(chapter, true);
        // A chapter index that does not parse becomes -1 before the seek.
        int chapterId = NumberUtils.parseInt(chapter.getChapterIndex(), -1);
        reader.bookView.seekTo(chapterId, reader.chapterOffset);
        if (reader.readType == 1) {
            reader.showFirstReadGuide();
        }
    }
}
