/*
 * Activity-result callback that loads the captured chapter from the given chapter source for the
 * parent's book once the launched screen returns RESULT_OK. Progress goes to the stored
 * ChapterCallback, and any other result code does nothing.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;
import com.alnedex.hmreader.common.base.ActivityResultCallback;

class AudioSiteResultListener implements ActivityResultCallback {

    BookReadActivity parent;
    /**
     * Fully qualified because the imported ChapterLoader name belongs to the loader package class
     * whose ChapterCallback type is used.
     */
    com.alnedex.hmreader.app.book.e.factory.ChapterLoader chapterSource;
    TextChapterInfo textChapterInfo;
    ChapterLoader.ChapterCallback chapterCallback;

    AudioSiteResultListener(BookReadActivity parent, com.alnedex.hmreader.app.book.e.factory.ChapterLoader chapterSource,
            TextChapterInfo textChapterInfo, ChapterLoader.ChapterCallback chapterCallback) {
        this.parent = parent;
        this.chapterSource = chapterSource;
        this.textChapterInfo = textChapterInfo;
        this.chapterCallback = chapterCallback;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            chapterSource.loadChapter(parent.book, textChapterInfo, "", chapterCallback);
        }
    }
}
