/*
 * Button handler for the off-Wi-Fi download warning. It keeps the start chapter and chapter count
 * from the moment the warning was built, and passes them to
 * ChapterDownloadFragment.downloadChapters on tap.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.app.bean.TextChapter;

/**
 * "Download anyway" off Wi-Fi: starts the download the reader asked for.
 */
class StillDownloadListener implements AlertDialog.OnClickListener {

    final ChapterDownloadFragment host;
    final TextChapter startChapter;
    final int downloadChapterCount;

    StillDownloadListener(ChapterDownloadFragment host, TextChapter startChapter, int downloadChapterCount) {
        this.host = host;
        this.startChapter = startChapter;
        this.downloadChapterCount = downloadChapterCount;
    }

    @Override
    public void onClick(View v) {
        host.downloadChapters(startChapter, downloadChapterCount);
    }
}
