/*
 * Runs once the chapter list is loaded: it finds the starting chapter in the list and starts the
 * loader's download tasks from it, or reports an error.
 */
package com.alnedex.hmreader.app.book.download;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

class ChapterLoadRunnable implements Runnable {
    final ChapterLoader loader;
    final TextChapter chapter;
    final DownloadListener listener;

    ChapterLoadRunnable(ChapterLoader loader, TextChapter chapter, DownloadListener listener) {
        this.loader = loader;
        this.chapter = chapter;
        this.listener = listener;
    }

    @Override
    public void run() {
        int chapterId = chapter.getChapterId();
        // The chapter id is used as a 1-based position, so id 1 reads item 0; a null result sends
        // onError instead of starting tasks.
        TextChapterInfo textChapterInfo = ListUtils.getItem(loader.chapters, chapterId - 1);
        if (textChapterInfo == null) {
            if (listener != null) {
                listener.onError();
            }
        } else {
            loader.currentChapter = textChapterInfo;
            loader.startChapterTasks();
        }
    }
}
