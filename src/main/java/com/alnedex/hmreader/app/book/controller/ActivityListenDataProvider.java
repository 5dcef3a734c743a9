/*
 * Exposes the listen activity's book, chapter, audio and lyric state to the listen fragment by
 * reading the activity's fields on each call, so the fragment sees the values the activity holds
 * at that moment. Only getChapterIndex and getChapters derive anything; the other getters return
 * the fields directly.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

import java.util.ArrayList;
import java.util.List;

class ActivityListenDataProvider implements BookListenFragment.ListenDataProvider {
    final BookReadListenActivity activity;

    ActivityListenDataProvider(final BookReadListenActivity activity) {
        this.activity = activity;
    }

    @Override
    public Book getBook() {
        return this.activity.book;
    }

    @Override
    public TextChapter getTextChapter() {
        return this.activity.textChapter;
    }

    @Override
    public int getChapterIndex() {
        // Prefers the loaded text chapter's own index string, parsed with -1 as the fallback
        // argument; the activity's stored chapterIndex is used only when no text chapter is
        // loaded.
        return this.activity.textChapter != null ? NumberUtils.parseInt(this.activity.textChapter.getChapterIndex(), -1) : this.activity.chapterIndex;
    }

    @Override
    public AudioChapter getAudioChapter() {
        return this.activity.audioChapter;
    }

    @Override
    public List<TextChapterInfo> getChapterInfos() {
        return this.activity.textChapterInfoList;
    }

    @Override
    public AudioLrc getAudioLrc() {
        return this.activity.audioLrc;
    }

    @Override
    public List<TextChapter> getChapters() {
        // When the chapter list is empty but a current chapter exists, that chapter is wrapped in
        // a new one-item list so callers still get it in list form.
        if (ListUtils.isEmpty(this.activity.textChapters)) {
            if (this.activity.textChapter == null) {
                // With neither a list nor a current chapter, the activity's field is returned as
                // it stands, which may be null or empty.
                return this.activity.textChapters;
            }
            List<TextChapter> list = new ArrayList<>();
            list.add(this.activity.textChapter);
            return list;
        } else {
            return this.activity.textChapters;
        }
    }
}
