/*
 * Checks ShelfRefresher, ShelfListener and BookListPresenter against the stub server, which holds
 * books 1001 and 1002 for the user. Each runs asynchronously and reports either into
 * BookshelfManager or through a callback, so every test waits with await before asserting. The
 * static UserSession id is cleared before each test, and the callbacks append their results as
 * strings to events.
 */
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShelfSyncTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppConfig.init(StubServer.shared().getBaseUrl());
        // The static id is reset so that refreshKeepsTheServerShelf can see a user id obtained
        // during the refresh, which it checks with isValidUserId.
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

    /** Loading the server shelf refreshes each of its books with its server name. */
    @Test
    public void loadRefreshesTheServerShelfBooks() throws Exception {
        new ShelfListener(new ShelfListener.ShelfCallback() {
            public void showLoading() { }
            public void hideLoading() { }
            public void onBookRefreshed(String oldBookId, Book book) { events.add(oldBookId + " " + book.getName()); }
            public void onShelfEmpty() { events.add("empty"); }
        }).loadBooks();
        // Callbacks may arrive in any order, so the events are sorted before comparing. The exact
        // two-entry list also shows that onShelfEmpty was never called.
        await(() -> events.size() >= 2);
        Collections.sort(events);
        assertEquals("[1001 山间小站, 1002 海边的灯塔]", events.toString());
    }

    /** The list hands the visible shelf books to its listener, last read first. */
    @Test
    public void listHandsTheVisibleBooksLastReadFirst() throws Exception {
        // Book 1003 is saved as not visible and must be left out. Of the visible books, 1002 was
        // last read at time 2, later than 1001 at time 1, so 1002 comes first.
        BookshelfManager.getInstance().saveBooks(Arrays.asList(book("1001", 1, true), book("1002", 2, true), book("1003", 3, false)));
        new BookListPresenter(new BookListPresenter.BookListListener() {
            public void onBooksLoaded(List<Book> books) {
                for (Book book : books) {
                    events.add(book.getBookId());
                }
            }
            public void onBooksLoadFailed() { events.add("failed"); }
        }).loadBooks();
        await(() -> events.size() >= 2);
        assertEquals("[1002, 1001]", events.toString());
    }

    /**
     * Sets only the fields that the list's filtering and ordering look at; everything else keeps
     * Book's defaults.
     */
    static Book book(String bookId, long lastReadTime, boolean visibility) {
        Book book = new Book();
        book.setBookId(bookId);
        book.setLastReadTime(lastReadTime);
        book.setVisibility(visibility);
        return book;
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
        // Exactly two events means one refresh per server book and no empty-shelf report. The
        // stored book 1001 is then visible and carries the server's chapter count of 3.
        await(() -> events.size() >= 2);
        Book book = BookshelfManager.getInstance().getBook("1001");
        assertEquals(true, events.contains("1001 山间小站"));
        assertEquals(2, events.size());
        assertEquals(true, book.getVisibility());
        assertEquals(3, book.getLatestChapterCount());
    }
}
