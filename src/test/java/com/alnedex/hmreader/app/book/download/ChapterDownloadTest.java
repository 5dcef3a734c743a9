/*
 * Tests chapter downloads against the stub server through the objects ReaderFactory builds.
 * createPreloader fetches a range of chapters and reports to a DownloadListener, and the test then
 * reads the results through AudioDownloadManager. createChapterListLoader handles chapters that
 * have just been listed and caches them in the background. setUp points the app at the server,
 * hands the shared classes to reset and registers free storage. Every test waits with await,
 * because all the work finishes off the test thread.
 */
package com.alnedex.hmreader.app.book.download;

import static com.alnedex.hmreader.TestSupport.await;
import static com.alnedex.hmreader.TestSupport.reset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.iflytek.lab.util.FileUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.e.factory.ReaderFactory;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.config.BookConfig;
import com.alnedex.hmreader.common.dao.TextChapterInfoHelper;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;
import com.alnedex.hmreader.common.util.ChapterTextCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * Batch download of chapters as the download panel starts it through ReaderFactory.createPreloader,
 * and the prefetch of the chapters after the one being read.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadTest {

    @Before
    public void setUp() throws Exception {
        AppConfig.init(StubServer.shared().getBaseUrl());
        reset(AudioDownloadManager.class, TextChapterInfoHelper.class, com.alnedex.hmreader.app.book.loader.ChapterLoader.class);
        // Room for downloads on the device's storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    /** Own book 1004: five chapters from the first; the sixth, a fee chapter, is not fetched. */
    @Test
    public void ownBookBatchDownloadReportsProgressAndKeepsTheChapters() throws Exception {
        // Own book 1004 with six chapters. Asking for 5 from chapter 1 covers chapters 1 to 5, and
        // onStart is called once with 5.
        Book book = new Book();
        book.bookId = "1004";
        book.latestChapterCount = 6;
        TextChapter first = new TextChapter("");
        first.chapterId = 1;
        Listener listener = new Listener();
        ReaderFactory.createPreloader(book).preloadChapters(book, first, 5, listener);
        await(() -> listener.completed);
        assertEquals(Arrays.asList(5), listener.started);
        // One progress call per finished chapter, with the complete count rising from 1 to 5.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), listener.progress);
        for (int chapter = 1; chapter <= 5; chapter++) {
            assertTrue(AudioDownloadManager.getInstance().isChapterDownloaded("1004", chapter));
        }
        assertFalse(AudioDownloadManager.getInstance().isChapterDownloaded("1004", 6));
        // The stored file is encoded. Decoding chapter 3 with ChapterTextCodec must give text
        // containing its name, which shows that real content was saved.
        String kept = FileUtils.readDataFromFile(AudioDownloadManager.getInstance().getChapterPath("1004", 3));
        assertTrue(ChapterTextCodec.decode(kept).contains("第三章 夏"));
    }

    /** Third-party novel 2001 on site 1: the site pages of two chapters from the second. */
    @Test
    public void thirdPartyPreloadKeepsTheSitePages() throws Exception {
        Book book = new Book();
        book.bookId = "2001";
        // A third-party novel caches by site as well as book, so the site id is set before the
        // preloader is made.
        book.contentType = Book.CONTENT_TYPE_THIRD_NOVEL;
        BookConfig.setSiteId(book, "1");
        TextChapter second = new TextChapter("");
        second.chapterId = 2;
        Listener listener = new Listener();
        ReaderFactory.createPreloader(book).preloadChapters(book, second, 2, listener);
        await(() -> listener.completed);
        assertEquals(Arrays.asList(1, 2), listener.progress);
        // Asking for two chapters from chapter 2 caches chapters 2 and 3 of site 1, and chapter 1
        // is left alone.
        assertFalse(AudioDownloadManager.getInstance().isCached("2001", "1", 1));
        assertTrue(AudioDownloadManager.getInstance().isCached("2001", "1", 2));
        assertTrue(AudioDownloadManager.getInstance().isCached("2001", "1", 3));
    }

    /** The reading screen's prefetch of an own book's next chapters keeps them on the device. */
    @Test
    public void prefetchKeepsTheNextChapters() throws Exception {
        Book book = new Book();
        book.bookId = "1004";
        List<TextChapterInfo> next = new ArrayList<>();
        for (int chapter = 3; chapter <= 4; chapter++) {
            TextChapterInfo info = new TextChapterInfo();
            info.setChapterId(chapter);
            info.setChapterIndex(String.valueOf(chapter));
            next.add(info);
        }
        // The loader is built with null as its second argument. Giving it chapters 3 and 4 as if
        // they had just loaded starts their caching in the background.
        ReaderFactory.createChapterListLoader(book, null).onChaptersLoaded(next);
        await(() -> AudioDownloadManager.getInstance().isChapterCached("1004", 3)
                && AudioDownloadManager.getInstance().isChapterCached("1004", 4));
    }

    /**
     * Records every callback so the tests can check order and counts. completed is volatile
     * because the download thread sets it while await reads it on the test thread.
     */
    static class Listener implements DownloadListener {
        final List<Integer> started = new ArrayList<>();
        final List<Integer> progress = new ArrayList<>();
        volatile boolean completed;

        @Override
        public void onProgress(String bookId, int totalCount, int completeCount, int fileLength, int curLength) {
            progress.add(completeCount);
        }

        @Override
        public void onStart(int fileTotalCount) {
            started.add(fileTotalCount);
        }

        @Override
        public void onComplete() {
            completed = true;
        }

        @Override
        public void onError() {
            // Any download error fails the test at once, not at the end of the wait.
            fail("download error");
        }
    }
}
