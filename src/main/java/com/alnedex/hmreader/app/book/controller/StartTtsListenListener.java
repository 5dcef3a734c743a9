/*
 * Dialog button handler that dismisses the TTS switch dialog, sends a local broadcast asking TTS
 * listening to start for a book and chapter, and overwrites the audio_to_tts_book_id preference
 * with an empty string.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.Book;

class StartTtsListenListener implements AlertDialog.OnClickListener {

    BookReadActivity parent;
    Book book;
    int chapterIndex;

    StartTtsListenListener(BookReadActivity parent, Book book, int chapterIndex) {
        this.parent = parent;
        this.book = book;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onClick(View v) {
        parent.ttsSwitchDialog.dismiss();

        Intent startTtsIntent = new Intent("com.iflytek.ggread.ACTION_TTS_LISTEN_START");
        startTtsIntent.putExtra("bookId", book.getBookId());
        startTtsIntent.putExtra("chapterIndex", chapterIndex);
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // get the bookId and chapterIndex extras.
        LocalBroadcastManager.getInstance(parent).sendBroadcast(startTtsIntent);
        PreferenceUtils.getInstance().putString("audio_to_tts_book_id", "");
    }
}
