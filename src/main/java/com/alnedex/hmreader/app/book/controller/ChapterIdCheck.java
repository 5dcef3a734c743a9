/*
 * List predicate that matches a TextChapterInfo by chapter id; the list index passed in plays no
 * part in the result.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

class ChapterIdCheck implements ListUtils.Check {
    final BookReadFragment fragment;
    final int chapterId;

    ChapterIdCheck(BookReadFragment fragment, int chapterId) {
        this.fragment = fragment;
        this.chapterId = chapterId;
    }

    @Override
    public boolean check(Object obj, int index) {
        // The cast assumes the list holds TextChapterInfo objects; any other type throws
        // ClassCastException, while null passes through.
        TextChapterInfo chapterInfo = (TextChapterInfo) obj;
        return isSameChapterInfo(chapterInfo, index);
    }

    public boolean isSameChapterInfo(TextChapterInfo chapterInfo, int index) {
        // Null entries never match.
        return chapterInfo != null && chapterInfo.getChapterId() == chapterId;
    }
}
