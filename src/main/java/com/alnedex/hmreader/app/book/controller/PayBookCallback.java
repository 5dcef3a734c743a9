/*
 * Holds the arguments of a text play request until the cellular play dialog answers. They are then
 * passed unchanged to the reader's playTtsChapterAt. The dialog's boolean becomes the isPlaying
 * argument, so the reader decides what to do with it.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.base.CellularPlayDialog;

import java.util.List;

class PayBookCallback implements CellularPlayDialog.PlayerStartCallback {

    private final BookReadActivity reader;
    private final Book book;
    private final List chapters;
    private final List audioList;
    private final TextChapter chapter;
    private final int position;

    PayBookCallback(BookReadActivity reader, Book book, List chapters, List audioList, TextChapter chapter, int position) {
        this.reader = reader;
        this.book = book;
        this.chapters = chapters;
        this.audioList = audioList;
        this.chapter = chapter;
        this.position = position;
    }

    @Override
    public void onResult(boolean isPlaying) {
        reader.playTtsChapterAt(book, chapters, audioList, chapter, position, isPlaying);
    }
}
