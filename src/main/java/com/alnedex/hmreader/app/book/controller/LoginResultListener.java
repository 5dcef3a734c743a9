/*
 * Resumes a chapter load after a login screen returns. On an OK result it asks the stored loader
 * to load the given chapter info for the fragment's book. Any other result does nothing.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.e.factory.ChapterLoader;
import com.alnedex.hmreader.common.base.ActivityResultCallback;

class LoginResultListener implements ActivityResultCallback {
    final BookReadFragment fragment;
    final ChapterLoader loader;
    final TextChapterInfo chapterInfo;

    LoginResultListener(final BookReadFragment fragment, final ChapterLoader loader, final TextChapterInfo chapterInfo) {
        this.fragment = fragment;
        this.loader = loader;
        this.chapterInfo = chapterInfo;
    }

    @Override
    public void onActivityResult(final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The fragment's chapterCallback is read when the result arrives, not when this
            // listener was built.
            this.loader.loadChapter(this.fragment.book, this.chapterInfo, "", this.fragment.chapterCallback);
        }
    }
}
