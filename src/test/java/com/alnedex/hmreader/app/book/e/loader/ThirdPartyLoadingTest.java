/*
 * Drives a third-party novel, book 2001 of the shared StubServer, through the loaders
 * ReaderFactory builds. The tests check the chapter text from each site, the error for an unknown
 * site and the re-fetch of a broken kept page. Each test first points AppConfig at the stub server
 * and resets the download manager and chapter-info singletons, so files and database rows from one
 * test never reach the next. Loads finish asynchronously: the answers land in ChapterListener or
 * in the local Callback fields, and TestSupport.await polls a condition until they appear.
 */
package com.alnedex.hmreader.app.book.e.loader;

import static com.alnedex.hmreader.TestSupport.await;
import static com.alnedex.hmreader.TestSupport.reset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import com.alnedex.hmreader.app.book.loader.AudioOptionA;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.TestSupport.ChapterListener;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.config.BookConfig;
import com.alnedex.hmreader.common.dao.TextChapterInfoHelper;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import stubserver.StubServer;

/**
 * A third-party novel (2001 of the stub server, on sites 1 and 2): its chapters are parsed from the
 * sites' pages by the sites' rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoadingTest {

    /**
     * Robolectric's application, fetched again before each test and passed to every loader as its
     * context.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppConfig.init(StubServer.shared().getBaseUrl());
        // These singletons keep the files and database of an earlier test's application; without
        // the reset a chapter cached by one test would be read by the next.
        reset(AudioDownloadManager.class, TextChapterInfoHelper.class);
    }

    @Test
    public void chapterIsParsedFromTheSiteAndFromTheSecondSiteAfterASwitch() throws Exception {
        Book book = novel();
        // No site chosen yet: the book detail names site 1.
        ChapterListener first = new ChapterListener();
        // withOptionA registers the listener, and startAudioBook with "1" loads the directory and
        // then chapter 1 into it.
        ReaderFactory.createAudioLoader(app, book).withOptionA(first).startAudioBook(book, "1");
        // Only the chapter is awaited, so the directory assertions below rely on the directory
        // having been delivered by the time the chapter is.
        await(() -> first.chapter != null);
        assertEquals(3, first.directory.size());
        assertTrue(first.directoryLoaded);
        // siteId is the site the loader actually used; with none set on the book, the stub's book
        // detail names site 1.
        assertEquals("1", first.siteId);
        assertEquals("第一章 渡口", first.chapter.getName());
        // The full text ends with the site's own credit line, and that line is what tells the two
        // sites' pages apart.
        assertEquals("说书人在黄昏时到了渡口，船夫说今天最后一班船已经开走了。\n"
                + "他便在渡口的茶棚里坐下，给等船的人讲了第一个故事。\n"
                + "（本章由青石书站提供）\n", first.chapter.content());

        // A fresh loader is built after the switch rather than reusing the first, so the load
        // starts from the book's new site setting.
        BookConfig.setSiteId(book, "2");
        ChapterListener second = new ChapterListener();
        ReaderFactory.createAudioLoader(app, book).withOptionA(second).startAudioBook(book, "1");
        await(() -> second.chapter != null);
        assertTrue(second.directoryLoaded);
        assertEquals("2", second.siteId);
        assertEquals("第一章 渡口", second.chapter.getName());
        // Only the ending is compared, since the credit line is what differs; the content is the
        // failure message, so a mismatch shows the text.
        assertTrue(second.chapter.content(), second.chapter.content().endsWith("（本章由松风阅读提供）\n"));
        // The fetched page is kept on the device per book, site and chapter, so site 2's copy of
        // chapter 1 is a file of its own.
        assertTrue(AudioDownloadManager.getInstance().getChapterFile("2001", "2", 1).exists());
    }

    @Test
    public void unknownSiteIsAnError() throws Exception {
        Book book = novel();
        // Site "9" is not one the stub server serves for this book.
        BookConfig.setSiteId(book, "9");
        Callback callback = new Callback();
        // The chapter loader is called directly with a catalog entry and a callback instead of
        // going through the audio loader; the third argument is passed as null.
        ReaderFactory.createChapterLoader(app, book).loadChapter(book, info(1), null, callback);
        await(() -> callback.finished);
        assertNull(callback.chapter);
        // The failure comes through onError with this code, and onFinish still runs, which the
        // await above depends on.
        assertEquals("-9995", callback.error.getCode());
    }

    @Test
    public void brokenPageOnTheDeviceIsFetchedAgain() throws Exception {
        Book book = novel();
        BookConfig.setSiteId(book, "1");
        // Plants a truncated page where the loader keeps chapter 3 for site 1, so the kept copy is
        // present but cannot be read as a chapter.
        File kept = AudioDownloadManager.getInstance().getChapterFile("2001", "1", 3);
        FileUtils.writeDataToFile(kept, "<html><body>broken".getBytes());
        Callback callback = new Callback();
        ReaderFactory.createChapterLoader(app, book).loadChapter(book, info(3), null, callback);
        await(() -> callback.finished);
        // The right title and text prove the broken file was not used as it stood.
        assertEquals("第三章 灯会", callback.chapter.getName());
        assertTrue(callback.chapter.content().startsWith("到第三座城时正赶上灯会"));
        // The kept file is rewritten after the callback, so the test polls until it holds a whole
        // page, recognised by the chapter-title marker that the planted page lacks.
        await(() -> new String(read(kept)).contains("chapter-title"));
    }

    /**
     * A bare Book with only the id and the third-novel content type; no site is set, so the loader
     * falls back to the site the book detail names.
     */
    static Book novel() {
        Book book = new Book();
        book.bookId = "2001";
        book.contentType = Book.CONTENT_TYPE_THIRD_NOVEL;
        return book;
    }

    static TextChapterInfo info(int chapter) {
        // The URL always names site 1, whatever site the book is set to; for chapter 3 it ends in
        // chapterId=3, and the index is "3".
        String url = AppConfig.getServerUrl() + "hmreader/site/chapter?siteId=1&bookId=2001&chapterId=" + chapter;
        TextChapterInfo info = new TextChapterInfo();
        info.setBookId("2001");
        info.setSiteId("1");
        info.setChapterId(chapter);
        info.setChapterIndex(String.valueOf(chapter));
        info.setUrl(url);
        return info;
    }

    /**
     * Any read failure returns an empty array, so the await condition simply stays false while the
     * file is missing or half written.
     */
    static byte[] read(File file) {
        try {
            return FileUtils.readFile(file);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Records the outcome of one chapter load; finished flips in onFinish, which is the signal the
     * tests wait for, while the fee and unavailable paths fail the test because a site chapter has
     * neither.
     */
    static class Callback implements com.alnedex.hmreader.app.book.loader.ChapterLoader.ChapterCallback {
        TextChapter chapter;
        IflyException error;
        boolean finished;

        public void onStart() { }
        public void onError(IflyException e) { error = e; }
        public void onChapterLoaded(TextChapter chapter) { this.chapter = chapter; }
        public void onFinish() { finished = true; }
        public void onPayRequired(TextChapter chapter) { fail("no fee on a site"); }
        public void onChapterUnavailable(TextChapter textChapter) { fail("not unavailable"); }
    }

}
