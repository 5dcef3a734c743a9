/*
 * Loads book 1004 from the stub server through ReaderFactory's audio loader and through
 * ChapterLoader directly. The tests check the catalog and the chapter text, that both are kept on
 * the device and read back once the network is gone, and the errors for a missing chapter and a
 * blank one. setUp points AppConfig at the stub server and clears the singletons, and each load is
 * awaited because its answer arrives on callbacks. book() builds the Book that OrderPayManagerTest
 * reuses.
 */
package com.alnedex.hmreader.app.book.loader;

import static com.alnedex.hmreader.TestSupport.await;
import static com.alnedex.hmreader.TestSupport.reset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.FileUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;
import com.alnedex.hmreader.app.book.e.factory.ReaderFactory;
import com.alnedex.hmreader.TestSupport.ChapterListener;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.dao.TextChapterInfoHelper;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Own books (book 1004 of the stub server: six chapters, the sixth a fee chapter) through the
 * loader ReaderFactory gives the reading screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnBookLoadingTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppConfig.init(StubServer.shared().getBaseUrl());
        // Singletons that hold the files, database and memory of an earlier test's app.
        reset(ChapterLoader.class, AudioDownloadManager.class, TextChapterInfoHelper.class);
    }

    @Test
    public void catalogAndChapterLoadAreKeptAndReadAgainWithoutNetwork() throws Exception {
        Book book = book();
        ChapterListener first = new ChapterListener();
        // Chapter "2" comes before the first fee chapter, so its text is delivered rather than a
        // pay request.
        ReaderFactory.createAudioLoader(app, book).withOptionA(first).startAudioBook(book, "2");
        await(() -> first.chapter != null);
        assertTrue(first.directoryLoaded);
        assertEquals(6, first.directory.size());
        // The directory is in chapter order, so index 1 holds the second chapter.
        assertEquals("第二章 春", first.directory.get(1).getName());
        String text = first.chapter.content();
        assertTrue(text, text.startsWith("三月的雨下了整整一周"));
        // The chapter and catalog are stored after the chapter is delivered, so this wait keeps
        // the offline step from racing those writes; the count must reach all six catalog rows.
        await(() -> AudioDownloadManager.getInstance().isChapterCached("1004", 2)
                && TextChapterInfoHelper.getInstance().countBook("1004", false, "") == 6);

        // Network off (nothing listens on port 9) and the memory cache gone.
        AppConfig.init("http://127.0.0.1:9/");
        // Only the loader's memory is cleared, so the files and database rows written above remain
        // for the offline read.
        reset(ChapterLoader.class);
        ChapterListener offline = new ChapterListener();
        ReaderFactory.createAudioLoader(app, book).withOptionA(offline).startAudioBook(book, "2");
        await(() -> offline.chapter != null);
        assertEquals(6, offline.directory.size());
        // The same text with no server proves it came from the device copy.
        assertEquals(text, offline.chapter.content());
    }

    @Test
    public void missingChapterIsAnError() throws Exception {
        final IflyException[] error = new IflyException[1];
        // Id and index 99 lie beyond the book's six chapters, and the loader answers with error
        // code "1".
        ChapterLoader.getInstance(app).loadChapter(book(), 99, "", 99, new ChapterLoader.ChapterCallback() {
            public void onStart() { }
            public void onError(IflyException e) { error[0] = e; }
            public void onChapterLoaded(TextChapter chapter) { fail("no such chapter"); }
            public void onFinish() { }
            public void onPayRequired(TextChapter chapter) { fail("not a fee chapter"); }
            public void onChapterUnavailable(TextChapter textChapter) { fail("not unavailable"); }
        });
        await(() -> error[0] != null);
        assertEquals("1", error[0].getCode());
    }

    /** A chapter kept on the device that reads blank ends the load with an error, then finish. */
    @Test
    public void blankChapterOnTheDeviceIsAnError() throws Exception {
        // An empty file where chapter 3 is kept makes the device copy present but blank.
        FileUtils.writeDataToFile(AudioDownloadManager.getInstance().getChapterPath("1004", 3), "");
        final List<String> events = new ArrayList<>();
        ChapterLoader.getInstance(app).loadChapter(book(), 3, "", 3, new ChapterLoader.ChapterCallback() {
            public void onStart() { }
            public void onError(IflyException e) { events.add("error " + e.getCode()); }
            public void onChapterLoaded(TextChapter chapter) { fail("blank chapter"); }
            public void onFinish() { events.add("finish"); }
            public void onPayRequired(TextChapter chapter) { fail("not a fee chapter"); }
            public void onChapterUnavailable(TextChapter textChapter) { fail("not unavailable"); }
        });
        await(() -> events.size() >= 2);
        // The order is fixed: onError with code "-1" comes first, then onFinish, and
        // onChapterLoaded is never called.
        assertEquals("[error -1, finish]", events.toString());
    }

    /**
     * Six chapters, charged per chapter from chapter 6 on: chapters 1 to 5 are free and 6 is the
     * fee chapter.
     */
    public static Book book() {
        Book book = new Book();
        book.bookId = "1004";
        book.contentType = "1";
        book.chargeMode = Book.CHARGE_MODE_CHAPTER;
        book.startChargeChapter = "6";
        book.latestChapterCount = 6;
        return book;
    }

}
