/*
 * Runnable that records reading progress on the activity's book and saves it through
 * ConfigManager. The position comes from the given chapter and the view's offset when a chapter is
 * given, and otherwise from the activity's stored index and offset.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.ConfigManager;

/**
 * 保存阅读进度
 */
class SaveReadProgressTask implements Runnable {

    BookReadActivity parent;

    TextChapter chapter;

    SaveReadProgressTask(BookReadActivity parent, TextChapter chapter) {
        this.parent = parent;
        this.chapter = chapter;
    }

    @Override
    public void run() {
        PlayerService playerService = HMApp.getPlayerService();
        // The read type is set to reading only when no player service exists or it is not playing,
        // so active playback keeps its type.
        if (playerService == null
                || (playerService != null && !playerService.isPlaying())) {
            parent.book.setReadType(Book.BOOK_READ_TYPE_READ);
        }

        if (null != chapter) {
            // A non-numeric chapter index parses to -1 here but to 1 in the fallback branch below.
            parent.book.setReadTextChapterId(NumberUtils.parseInt(chapter.getChapterIndex(), -1));
            parent.book.setReadTextChapterOffset(parent.bookView.getCurrentOffset());
        } else {
            parent.book.setReadTextChapterId(NumberUtils.parseInt(parent.chapterIndex, 1));
            parent.book.setReadTextChapterOffset(parent.chapterOffset);
        }
        // The read time is taken and the update status cleared just before saving.
        parent.book.setLastReadTime(System.currentTimeMillis());
        parent.book.setUpdateStatus(false);
        ConfigManager.getInstance().saveBook(parent.book);
    }
}
