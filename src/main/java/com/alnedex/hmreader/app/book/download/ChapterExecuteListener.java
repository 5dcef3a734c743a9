/*
 * Forwards ConcurrentExecutor progress and completion for a ChapterLoader's tasks to the loader's
 * listener. It reads loader.listener on each call, so a listener set later is used.
 */
package com.alnedex.hmreader.app.book.download;

import com.iflytek.lab.util.ConcurrentExecutor;

class ChapterExecuteListener implements ConcurrentExecutor.OnTaskExecuteListener {
    final ChapterLoader chapterLoader;

    ChapterExecuteListener(ChapterLoader chapterLoader) {
        this.chapterLoader = chapterLoader;
    }

    @Override
    public void onExecuteProgress(int progress, int total, ConcurrentExecutor.ConcurrentTask task) {
        // The cast holds because ChapterLoader submits only ChapterTask instances.
        ChapterLoader.ChapterTask chapterTask = (ChapterLoader.ChapterTask) task;
        if (chapterLoader.listener != null) {
            // Reports the book id, the total, the done count and the finished task's chapter id,
            // with 0 last.
            chapterLoader.listener.onProgress(chapterLoader.book.getBookId(), total, progress, chapterTask.chapter.getChapterId(), 0);
        }
    }

    @Override
    public void onExecuteComplete() {
        if (chapterLoader.listener != null) {
            chapterLoader.listener.onComplete();
        }
    }
}
