/*
 * Exercises ShelfUpdateChecker against the stub server through a fake ShelfView that lists
 * whichever of three known ids are shelved and counts refresh calls. The full check compares each
 * shelved book's stored chapter count with the server's, marks the grown ones as updated, flags
 * books the server lacks as off the shelf and refreshes the view. Both the full and the local
 * check are throttled by times kept in PreferenceUtils, so a call soon after a check returns
 * false.
 */
package com.alnedex.hmreader.app.shelf.update;

import static com.alnedex.hmreader.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.shelf.view.ShelfView;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.dao.BookshelfManager;
import com.alnedex.hmreader.common.util.UserSession;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShelfUpdateCheckerTest {

    /** A shelf screen: shows the shelf's books and counts its refreshes. */
    static class Shelf implements ShelfView {
        /**
         * Incremented by every refreshBooks call; the full-check test waits until it reaches 2.
         */
        int refreshes;

        @Override
        public List<Book> getBooks() {
            List<Book> books = new ArrayList<>();
            // Only the ids these tests shelve are probed, and ids not on the shelf are skipped, so
            // only shelved books are returned.
            for (String id : Arrays.asList("1001", "2001", "9999")) {
                if (BookshelfManager.getInstance().isOnShelf(id)) {
                    books.add(BookshelfManager.getInstance().getBook(id));
                }
            }
            return books;
        }

        @Override
        public void refreshBooks() {
            refreshes++;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppConfig.init(StubServer.shared().getBaseUrl());
        // UserSession is static, so its id is reset between tests.
        UserSession.userId = null;
    }

    /**
     * The full check marks the books whose catalog grew on the server (an own book and a
     * third-party novel) and takes the book the server no longer has off the shelf; a second check
     * within the hour asks nothing.
     */
    @Test
    public void checkMarksUpdatedBooksAndTakesGoneOnesOff() throws Exception {
        shelve("1001", "1", 2);   // 3 chapters on the server
        shelve("2001", "3", 1);   // third-party novel, 3 chapters
        shelve("9999", "1", 5);   // gone from the server
        final Shelf shelf = new Shelf();
        ShelfUpdateChecker checker = new ShelfUpdateChecker(shelf);

        // The check runs asynchronously, so the test waits for at least two view refreshes before
        // reading the books back. Book 1001 goes from 2 to 3 chapters and 2001 from 1 to 3, so
        // both are marked. Book 9999 stays in storage but is flagged OFF_THE_SHELF.
        checker.checkUpdateIfNeeded();
        await(() -> shelf.refreshes >= 2);

        Book own = BookshelfManager.getInstance().getBook("1001");
        Book novel = BookshelfManager.getInstance().getBook("2001");
        Book gone = BookshelfManager.getInstance().getBook("9999");
        assertEquals(true, own.getUpdateStatus());
        assertEquals(3, own.getLatestChapterCount());
        assertEquals(Book.ON_THE_SHELF, own.getOffShelf());
        assertEquals(true, novel.getUpdateStatus());
        assertEquals(3, novel.getLatestChapterCount());
        assertEquals(Book.OFF_THE_SHELF, gone.getOffShelf());

        // Both checks return false right after the full check has run, which is the hour-long wait
        // the next test measures.
        assertFalse(checker.checkFullUpdate());
        assertFalse(checker.checkLocalUpdate());
    }

    /** The hourly local check waits an hour after the last full check as well as after its own. */
    @Test
    public void localCheckWaitsAnHourAfterEitherCheck() {
        shelve("1001", "1", 2);
        ShelfUpdateChecker checker = new ShelfUpdateChecker(new Shelf());
        long now = System.currentTimeMillis();
        // The last full check is set 30 minutes ago (30 × 60000 ms), inside the hour, so the local
        // check declines.
        PreferenceUtils.getInstance().putLong("key.bookshelf.full.checkupdate.time", now - 30 * 60000L);
        assertFalse(checker.checkLocalUpdate());

        // With the full check moved to 2 hours ago (2 × 3600000 ms), the local check runs and
        // returns true. Having just run, it blocks an immediate second local check and also a full
        // check.
        PreferenceUtils.getInstance().putLong("key.bookshelf.full.checkupdate.time", now - 2 * 3600000L);
        assertTrue(checker.checkLocalUpdate());
        assertFalse(checker.checkLocalUpdate());
        assertFalse(checker.checkFullUpdate());
    }

    /**
     * Adds a readable book with the given content type and the stored chapter count that the check
     * compares with the server's.
     */
    static void shelve(String bookId, String contentType, int latestChapterCount) {
        Book book = new Book();
        book.setBookId(bookId);
        book.setContentType(contentType);
        book.setReadType(Book.BOOK_READ_TYPE_READ);
        book.setLatestChapterCount(latestChapterCount);
        BookshelfManager.getInstance().addBook(book);
    }
}
