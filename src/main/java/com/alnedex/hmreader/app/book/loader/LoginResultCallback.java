/*
 * Resumes chapter loading after the login screen opened by BookChapterLoader.loadChapterContent:
 * on RESULT_OK it reruns that method with the saved directory and auto-load flag, and any other
 * result code does nothing.
 */
package com.alnedex.hmreader.app.book.loader;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.common.base.ActivityResultCallback;

import java.util.List;

class LoginResultCallback implements ActivityResultCallback {

    final BookChapterLoader owner;

    final List chapterList;
    final boolean autoLoad;

    LoginResultCallback(BookChapterLoader owner, List chapterList, boolean autoLoad) {
        this.owner = owner;
        this.chapterList = chapterList;
        this.autoLoad = autoLoad;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            owner.loadChapterContent(chapterList, autoLoad);
        }
    }
}
