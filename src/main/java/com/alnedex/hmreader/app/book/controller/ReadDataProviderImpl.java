/*
 * Gives AudioPlayerView the reader's current reading state. Each getter reads the reader's fields
 * at the moment of the call, so the values follow the reader instead of being fixed when this
 * provider is made. Most getters return a field directly; the chapter index and the playing list
 * add fallbacks.
 */
package com.alnedex.hmreader.app.book.controller;

import android.os.Bundle;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.media.view.AudioPlayerView;

import java.util.ArrayList;
import java.util.List;

class ReadDataProviderImpl implements AudioPlayerView.BookInfoProvider {

    private final BookReadActivity reader;

    ReadDataProviderImpl(BookReadActivity reader) {
        this.reader = reader;
    }

    @Override
    public Book getBook() {
        return reader.book;
    }

    @Override
    public TextChapter getTextChapter() {
        return reader.curTextChapter;
    }

    @Override
    public int getChapterIndex() {
        // Uses the current chapter's index first, then the reader's chapterIndex string. Either
        // way a value that does not parse yields -1.
        if (reader.curTextChapter != null)
            return NumberUtils.parseInt(reader.curTextChapter.getChapterIndex(), -1);
        return NumberUtils.parseInt(reader.chapterIndex, -1);
    }

    @Override
    public AudioChapter getAudioChapter() {
        return reader.audioChapter;
    }

    @Override
    public List<TextChapterInfo> getCatalog() {
        return reader.chapterInfoList;
    }

    @Override
    public AudioLrc getAudioLrc() {
        return reader.audioLrc;
    }

    @Override
    public List<TextChapter> getPlayingChapterList() {
        // With an empty list and a current chapter, a new one-element list holding that chapter is
        // returned. With neither, the reader's own list is returned as it is.
        if (ListUtils.isEmpty(reader.textChapterList)) {
            if (reader.curTextChapter == null) {
                return reader.textChapterList;
            } else {
                List<TextChapter> result = new ArrayList<>();
                result.add(reader.curTextChapter);
                return result;
            }
        }
        return reader.textChapterList;
    }

    @Override
    public String getSiteId() {
        return reader.siteKey;
    }

    @Override
    public Bundle getLogBundle() {
        return reader.getLogBundle();
    }
}
