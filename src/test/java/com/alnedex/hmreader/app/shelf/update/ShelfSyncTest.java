package com.alnedex.hmreader.app.shelf.update;

import static com.alnedex.hmreader.TestSupport.await;
import static org.junit.Assert.assertEquals;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.dao.BookshelfManager;
import com.alnedex.hmreader.common.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShelfSyncTest {

    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppConfig.init(StubServer.shared().getBaseUrl());
        UserSession.userId = null;
    }

    /** Refreshing the shelf queries the user id, then keeps the user's server shelf. */
    @Test
    public void refreshKeepsTheServerShelf() throws Exception {
        new ShelfRefresher().refresh();
        await(() -> BookshelfManager.getInstance().getBook("1001") != null && BookshelfManager.getInstance().getBook("1002") != null);
        assertEquals(true, UserSession.isValidUserId(UserSession.getUserId()));
        assertEquals("山间小站", BookshelfManager.getInstance().getBook("1001").getName());
    }

    /** Syncing keeps the user's server shelf and refreshes each of its books with the server's info. */
    @Test
    public void syncRefreshesEachBook() throws Exception {
        ShelfListener shelf = new ShelfListener(new ShelfListener.ShelfCallback() {
            public void showLoading() { }
            public void hideLoading() { }
            public void onBookRefreshed(String oldBookId, Book book) { events.add(oldBookId + " " + book.getName()); }
            public void onShelfEmpty() { events.add("empty"); }
        });
        shelf.syncBooks();
        await(() -> events.size() >= 2);
        Book book = BookshelfManager.getInstance().getBook("1001");
        assertEquals(true, events.contains("1001 山间小站"));
        assertEquals(2, events.size());
        assertEquals(true, book.getVisibility());
        assertEquals(3, book.getLatestChapterCount());
    }
}
