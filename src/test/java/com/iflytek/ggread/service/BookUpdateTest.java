/*
 * Saves two shelf books in the database, runs BookUpdate.proc(), and waits until the shared HTTP
 * client is idle and book 1001 is marked. It then checks which books were flagged as updated.
 */
package com.iflytek.ggread.service;

import static com.alnedex.hmreader.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.net.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookUpdateTest {

    /**
     * A shelf book whose catalog on the server has grown (1001 has 3 chapters there) is marked
     * updated with the new count; a book whose catalog is unchanged (1002, 2 chapters) is not.
     */
    @Test
    public void marksTheBooksWhoseCatalogGrew() throws Exception {
        VersionInfo.init(StubServer.shared().getBaseUrl());
        // Both books are saved with 2 chapters; only 1001's catalog on the stub is longer.
        DataSupport.saveAll(Arrays.asList(book("1001", 2), book("1002", 2)));

        // proc() returns before its requests finish, so the results are waited on below.
        new BookUpdate().proc();
        HistoryBookManager history = HistoryBookManager.getIntance();
        // The private static CLIENT is read by reflection to reach its dispatcher, so the wait can
        // include every call proc() queued.
        Field client = RequestManager.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
        // The wait ends only when no call is running or queued and 1001 is already updated, so
        // 1002's check has finished too.
        await(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0 && history.getBookById("1001").isUpdated(), 100);
        // Runs anything the callbacks posted to the main thread before the database is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(history.getBookById("1001").isUpdated());
        assertEquals(3, history.getBookById("1001").getChapterListSize());
        assertFalse(history.getBookById("1002").isUpdated());
    }

    private static GuGuBook book(String id, int chapters) {
        GuGuBook book = new GuGuBook();
        book.setContentID(id);
        book.setChapterListSize(chapters);
        return book;
    }
}
