/*
 * Shows a loaded chapter on the fragment. It clears the loading state, records the chapter as
 * current and refreshes the bookmark icon. It then hands the chapter to the book view, seeks to
 * the saved chapterOffset and shows the first-read guide.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.TextChapter;

class ChapterContentRunnable implements Runnable {
    final BookReadFragment fragment;
    final TextChapter chapter;

    ChapterContentRunnable(BookReadFragment fragment, TextChapter chapter) {
        this.fragment = fragment;
        this.chapter = chapter;
    }

    @Override
    public void run() {
        fragment.bookView.setLoading(false);
        fragment.setCurrentChapter(chapter, "onQueryChapterContentOK");
        fragment.updateBookmarkIcon();
        fragment.bookView.setChapter(chapter, true);
        // A chapter index string that does not parse becomes -1, which is passed to seekTo
        // unchanged.
        int index = NumberUtils.parseInt(chapter.getChapterIndex(), -1);
        fragment.bookView.seekTo(index, fragment.chapterOffset);
        fragment.showFirstReadGuide();
    }
}
