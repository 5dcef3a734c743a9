/*
 * Matcher for ListUtils that accepts the TextChapterInfo whose chapter id equals the id given at
 * construction; the list position is not used.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

class ChapterIndexCheck implements ListUtils.Check {

    private final BookReadActivity reader;

    private final int chapterId;

    ChapterIndexCheck(BookReadActivity reader, int chapterId) {
        this.reader = reader;
        this.chapterId = chapterId;
    }

    @Override
    public boolean check(Object item, int index) {
        // The cast requires every item in the searched list to be a TextChapterInfo. A null item
        // does not match.
        TextChapterInfo chapter = (TextChapterInfo) item;
        return matchesChapter(chapter, index);
    }

    public boolean matchesChapter(TextChapterInfo chapter, int index) {
        return (chapter != null && (chapter.getChapterId() == chapterId));
    }
}
