/*
 * Passes the cellular-play dialog's answer to the activity's playTextFromOffset, together with the
 * book, lists, chapter and position captured when the dialog was opened. The choice is therefore
 * applied to the state as it was at that time, not to anything that changed while the dialog was
 * showing.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.base.CellularPlayDialog;

import java.util.List;

class PlayerStartTextListener implements CellularPlayDialog.PlayerStartCallback {
    final Book book;
    final List chapterInfos;
    final List textChapters;
    final TextChapter textChapter;
    final int position;
    final BookReadListenActivity activity;

    PlayerStartTextListener(BookReadListenActivity activity, final Book book, final List chapterInfos, final List textChapters, final TextChapter textChapter, final int position) {
        this.activity = activity;
        this.book = book;
        this.chapterInfos = chapterInfos;
        this.textChapters = textChapters;
        this.textChapter = textChapter;
        this.position = position;
    }

    @Override
    public void onResult(boolean doPlay) {
        activity.playTextFromOffset(book, chapterInfos, textChapters, textChapter, position, doPlay);
    }
}
