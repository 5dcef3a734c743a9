/*
 * Runs each BookModel load against the stub server and records callbacks through Recorder. It
 * waits on the main looper until the finish, then asserts both the callback order and the parsed
 * bean.
 */
package com.iflytek.ggread.mvp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.mvp.bean.Catalog;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServer;

/**
 * BookModel against the stub server: source 0 is the plugin server, source 1 the Migu server.
 */
@RunWith(RobolectricTestRunner.class)
public class BookModelTest {
    /**
     * The shared stub server, kept so a test can change its state, as with markPaid.
     */
    private StubServer server;
    private BookModel model;

    @Before
    public void setUp() throws Exception {
        // Both the stub and VersionInfo are set before the model is built, so its requests go to
        // the stub.
        server = StubServer.shared();
        VersionInfo.init(server.getBaseUrl());
        model = new BookModel();
    }

    @Test
    public void loadsBookInfoFromBothServers() throws Exception {
        // The same expectations run for both sources, so both parsers must map their server's
        // fields to the same bean values.
        for (int source : new int[]{0, 1}) {
            Recorder<GuGuBook> info = new Recorder<GuGuBook>() {};
            model.loadBookInfo("1002", source, info);
            GuGuBook book = info.await().response;
            // An exact list proves onFailure never ran and that onResponse fell between start and
            // finish.
            assertEquals(Arrays.asList("start", "response", "finish"), info.events);
            assertEquals("海边的灯塔", book.getContentName());
            assertEquals(2, book.getChapterListSize());
            assertEquals(2, book.getFeeChapterIndex());
            assertTrue(book.isSerial());
            assertFalse(book.getIsFinish());
            // The model tags the book with the source it was loaded from, 0 or 1.
            assertEquals(source, book.getBookSource());
        }
    }

    @Test
    public void loadsCatalogFromBothServers() throws Exception {
        for (int source : new int[]{0, 1}) {
            Recorder<Catalog> catalog = new Recorder<Catalog>() {};
            model.loadBookCatalog(GuGuApp.getApp(), "1001", source, catalog);
            // List position 2 holds the chapter whose index is 3, so chapter indices count from 1.
            Chapter third = catalog.await().response.getChapters().get(2);
            assertEquals(3, catalog.response.getChapters().size());
            assertEquals(3, third.getIndex());
            assertEquals("第三章 新站长", third.getName());
            // The book id comes from the requested id "1001", whichever server answered.
            assertEquals("1001", third.getBookId());
        }
    }

    @Test
    public void loadsChapterSplitIntoPagesFromBothServers() throws Exception {
        for (int source : new int[]{0, 1}) {
            Recorder<Chapter> loaded = new Recorder<Chapter>() {};
            model.loadBookChapter("1001", 2, source, loaded);
            Chapter chapter = loaded.await().response;
            assertEquals(2, chapter.getIndex());
            assertEquals("第二章 大雪", chapter.getName());
            assertTrue(chapter.isOrder());
            assertFalse(chapter.getPages().isEmpty());
            // More than 100 characters shows the full chapter text arrived, not a preview or title
            // only.
            assertTrue(chapter.totalTextCount() > 100);
        }
    }

    @Test
    public void feeChapterIsReadableOnlyOncePaid() throws Exception {
        for (int source : new int[]{0, 1}) {
            Recorder<Chapter> unpaid = new Recorder<Chapter>() {};
            model.loadBookChapter("1001", 3, source, unpaid);
            assertFalse(unpaid.await().response.isOrder());
            // The marker text appears only in the full chapter, so its absence shows the unpaid
            // text was withheld.
            assertFalse(unpaid.response.getContent().contains("小林"));
        }
        // markPaid changes the stub's answer for chapter 3 of book 1001; only source 1 is checked
        // again afterward.
        server.markPaid("1001", 3);
        Recorder<Chapter> paid = new Recorder<Chapter>() {};
        model.loadBookChapter("1001", 3, 1, paid);
        assertTrue(paid.await().response.isOrder());
        assertTrue(paid.response.getContent().contains("小林"));
    }

    @Test
    public void badAnswerReachesFailure() throws Exception {
        Recorder<GuGuBook> info = new Recorder<GuGuBook>() {};
        // Book id 9999 is unknown to the stub, and its error message passes through unchanged to
        // the GuGuException.
        model.loadBookInfo("9999", 0, info);
        assertEquals(Arrays.asList("start", "failure", "finish"), info.await().events);
        assertEquals("no such book", info.error.getMessage());
    }
}
