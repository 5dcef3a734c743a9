package com.iflytek.ggread.mvp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.download.BookDownloadManager;
import com.iflytek.business.content.download.ICatalogDownloadListener;
import com.iflytek.business.content.download.IChapterDownloadListener;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.mvp.bean.Catalog;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * BookModel against the stub server: source 0 is the plugin server, source 1 the Migu server.
 */
@RunWith(RobolectricTestRunner.class)
public class BookModelTest {
    private StubServer server;
    private BookModel model;

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        VersionInfo.init(server.getBaseUrl());
        model = new BookModel();
        // a download that another test left running would keep the shared manager busy
        ReflectionHelpers.setStaticField(BookDownloadManager.class, "instance", null);
    }

    @Test
    public void loadsBookInfoFromBothServers() throws Exception {
        for (int source : new int[]{0, 1}) {
            Recorder<GuGuBook> info = new Recorder<GuGuBook>() {};
            model.loadBookInfo("1002", source, info);
            GuGuBook book = info.await().response;
            assertEquals(Arrays.asList("start", "response", "finish"), info.events);
            assertEquals("海边的灯塔", book.getContentName());
            assertEquals("周远", book.getWriterName());
            assertEquals(2, book.getChapterListSize());
            assertEquals(2, book.getFeeChapterIndex());
            assertTrue(book.isSerial());
            assertFalse(book.getIsFinish());
            assertEquals(source, book.getBookSource());
        }
    }

    @Test
    public void loadsCatalogFromBothServers() throws Exception {
        for (int source : new int[]{0, 1}) {
            Recorder<Catalog> catalog = new Recorder<Catalog>() {};
            model.loadBookCatalog(GuGuApp.getApp(), "1001", source, catalog);
            Chapter third = catalog.await().response.getChapters().get(2);
            assertEquals(3, catalog.response.getChapters().size());
            assertEquals(3, third.getIndex());
            assertEquals("第三章 新站长", third.getName());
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
            assertTrue(chapter.totalTextCount() > 100);
        }
    }

    @Test
    public void feeChapterIsReadableOnlyOncePaid() throws Exception {
        for (int source : new int[]{0, 1}) {
            Recorder<Chapter> unpaid = new Recorder<Chapter>() {};
            model.loadBookChapter("1001", 3, source, unpaid);
            assertFalse(unpaid.await().response.isOrder());
            assertFalse(unpaid.response.getContent().contains("小林"));
        }
        server.markPaid("1001", 3);
        Recorder<Chapter> paid = new Recorder<Chapter>() {};
        model.loadBookChapter("1001", 3, 1, paid);
        assertTrue(paid.await().response.isOrder());
        assertTrue(paid.response.getContent().contains("小林"));
    }

    @Test
    public void downloadedChapterIsReadOfflineAndVerified() throws Exception {
        final List<String> download = new ArrayList<>();
        BookDownloadManager manager = BookDownloadManager.getInstance(GuGuApp.getApp());
        manager.downloadCatalogList("1003", 2, new ICatalogDownloadListener() {
            public void onError(int code) { download.add("catalog error " + code); }
            public void onProgress(int totalSize, int offset, int page, int type) { }
            public void onStart() { }
            public void onSuccess(String responseString) { download.add("catalog"); }
        });
        manager.downloadPurchasedChapters("1003", 1, 2, new IChapterDownloadListener() {
            public void onError(int code) { download.add("chapters error " + code); }
            public void onProgress(int totalSize, int offset, int downloadedIndex, int downloadedSize) { }
            public void onStart() { }
            public void onSuccess(String result) { download.add("chapters"); }
        });
        Recorder.idleUntil(() -> download.size() == 2);
        assertTrue(download.toString(), download.containsAll(Arrays.asList("catalog", "chapters")));
        assertTrue(model.isChapterCached("1003", 2));

        Recorder<Chapter> offline = new Recorder<Chapter>() {};
        model.loadBookChapter("1003", 2, 0, offline);
        assertEquals("第二章 停住的表", offline.await().response.getName());
        assertFalse(offline.response.getPages().isEmpty());

        Recorder<Boolean> verified = new Recorder<Boolean>() {};
        model.verifyChapter("1003", 2, verified);
        assertTrue(verified.await().response);
    }

    @Test
    public void badAnswerReachesFailure() throws Exception {
        Recorder<GuGuBook> info = new Recorder<GuGuBook>() {};
        model.loadBookInfo("9999", 0, info);
        assertEquals(Arrays.asList("start", "failure", "finish"), info.await().events);
        assertEquals(1, info.error.getCode());
    }
}
