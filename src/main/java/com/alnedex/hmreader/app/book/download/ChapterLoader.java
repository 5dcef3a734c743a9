/*
 * Preloads a given number of chapters starting at one chapter. preloadChapters signals onStart and
 * loads the chapter list through ChapterStore. ChapterListCallback then runs ChapterLoadRunnable,
 * which sets currentChapter and calls startChapterTasks. That builds one ChapterTask per chapter
 * and runs them in a ConcurrentExecutor reporting to ChapterExecuteListener. cancel stops
 * whichever stage is still pending.
 */
package com.alnedex.hmreader.app.book.download;

import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.util.ConcurrentExecutor;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.loader.ChapterStore;
import com.alnedex.hmreader.app.book.e.factory.Preloader;

import java.util.ArrayList;
import java.util.List;

public class ChapterLoader implements Preloader {
    Book book;
    TextChapterInfo currentChapter;
    /**
     * Filled in by ChapterListCallback together with chapterListKey, which is passed back on later
     * list loads.
     */
    List<TextChapterInfo> chapters;
    String chapterListKey;
    /**
     * Kept from loadChapterList so cancel can stop a list load still in flight.
     */
    private CallHandler handler;
    private int chapterCount;
    private ConcurrentExecutor executor;
    DownloadListener listener;

    @Override
    public void preloadChapters(Book book, TextChapter chapter, int count, DownloadListener listener) {
        this.book = book;
        chapterCount = count;
        this.listener = listener;
        if (listener != null) {
            listener.onStart(count);
        }
        loadChapterInfos(new ChapterLoadRunnable(this, chapter, listener));
    }

    private void loadChapterInfos(Runnable callback) {
        ChapterStore store = new ChapterStore(new ChapterListCallback(this, callback));
        handler = store.loadChapterList(book, chapterListKey);
    }

    final void startChapterTasks() {
        runChapterTasks();
    }

    private void runChapterTasks() {
        final int listSize = ListUtils.size(chapters);
        int currentIndex = currentChapter.getChapterId() - 1;
        // Clamps the count to the chapters left in the list. Example: with 50 chapters, a current
        // id of 45 (index 44) and a count of 10, 54 >= 50, so the count becomes 6 for ids 45 to
        // 50. The clamped value stays in the field.
        if ((currentIndex + chapterCount) >= listSize) {
            chapterCount = listSize - currentIndex;
        }
        List<ConcurrentExecutor.ConcurrentTask> tasks = new ArrayList<>(chapterCount);
        for (int i = 0; i < chapterCount; i++) {
            tasks.add(new ChapterTask(book, chapters.get(currentIndex + i), chapterListKey));
        }
        // Kept so cancel can stop tasks that are still running.
        executor = new ConcurrentExecutor(tasks, new ChapterExecuteListener(this));
        executor.execute();
    }

    /**
     * Stops both stages and nulls them, so a second call does nothing; no listener is notified.
     */
    @Override
    public void cancel() {
        if (handler != null) {
            handler.cancel();
            handler = null;
        }
        if (executor != null) {
            executor.cancel();
            executor = null;
        }

    }

    @Override
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Downloads one chapter through the e.loader ChapterDownloader, which is a different class
     * from download.ChapterDownloader, and reports to the executor through ChapterTaskCallback.
     */
    static class ChapterTask implements ConcurrentExecutor.ConcurrentTask {
        private Book book;
        TextChapterInfo chapter;
        private String chapterListKey;
        ConcurrentExecutor.OnConcurrentTaskCompleteListener completeListener;

        public ChapterTask(Book book, TextChapterInfo chapter, String chapterListKey) {
            this.book = book;
            this.chapter = chapter;
            this.chapterListKey = chapterListKey;
        }

        @Override
        public void setOnTaskCompleteListener(ConcurrentExecutor.OnConcurrentTaskCompleteListener listener) {
            completeListener = listener;
        }

        @Override
        public void run() {
            com.alnedex.hmreader.app.book.e.loader.ChapterDownloader downloader = new com.alnedex.hmreader.app.book.e.loader.ChapterDownloader(true);
            downloader.downloadChapter(book, chapterListKey, chapter, new ChapterTaskCallback(this), null);
        }
    }
}
