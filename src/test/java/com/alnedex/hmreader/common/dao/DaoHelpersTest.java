/*
 * Tests the greenDAO helper singletons TextChapterInfoHelper, PurchaseRecordHelper and
 * AutoBuyInfoHelper on the database of the app Robolectric creates for each test. setUp resets the
 * singletons and sets the static current user to u1. The factories at the bottom build rows that
 * differ only in the fields the queries filter on.
 */
package com.alnedex.hmreader.common.dao;

import static com.alnedex.hmreader.TestSupport.reset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.common.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DaoHelpersTest {

    @Before
    public void setUp() throws Exception {
        // The helpers are singletons bound to the DaoSession they first saw; each test has a new app.
        reset(AutoBuyInfoHelper.class, PurchaseRecordHelper.class, TextChapterInfoHelper.class);
        // AutoBuyInfoHelper and queryByBook depend on this static id; autoBuyPerBook later
        // switches it to u2.
        UserSession.userId = "u1";
    }

    /** A saved catalog is found per book; saving it again replaces it. */
    @Test
    public void chaptersOfABook() {
        TextChapterInfoHelper helper = TextChapterInfoHelper.getInstance();
        helper.save(Arrays.asList(chapter("b1", 1), chapter("b1", 2), chapter("b1", 3)));
        // Book b2 is saved separately so that the counts for b1 prove the queries filter by book.
        helper.save(Arrays.asList(chapter("b2", 1)));
        assertEquals(3, helper.queryBook("b1", false, null).size());
        // Chapters 1 and 2 lie up to id 2, so the count is 2, and b1's last chapter id is 3.
        assertEquals(2, helper.countChaptersUpTo("b1", false, "", 2));
        assertEquals(3, helper.getLastChapterId("b1", false, ""));
        assertEquals(2, helper.parseChapterIndex("b1", false, "", 2));
        // Saving b1 with two chapters replaces its three rows instead of adding to them, which
        // leaves 2, while b2 keeps its 1.
        helper.save(Arrays.asList(chapter("b1", 1), chapter("b1", 2)));
        assertEquals(2, helper.countBook("b1", false, ""));
        assertEquals(1, helper.countBook("b2", false, ""));
    }

    /** Purchases of the user count from a chapter on, comparing chapter ids as numbers. */
    @Test
    public void purchasesOfAUserFromAChapterOn() {
        PurchaseRecordHelper helper = PurchaseRecordHelper.getInstance();
        // Chapter ids are strings. Compared as numbers, 9 and 10 count from chapter 9 on and 2
        // does not, giving 2; compared as text, "10" would sort before "9" and give 1. Over the
        // whole book u1 has 3 purchases, and u2's chapter 11 is never counted.
        helper.saveAll(Arrays.asList(purchase("u1", "2"), purchase("u1", "9"), purchase("u1", "10"), purchase("u2", "11")));
        User user = new User();
        user.userId = "u1";
        Book book = new Book();
        book.bookId = "b1";
        book.chargeMode = Book.CHARGE_MODE_CHAPTER;
        TextChapter from = new TextChapter("");
        from.chapterId = 9;
        assertEquals(2, helper.countPurchasedFrom(user, book, from));
        assertEquals(3, helper.countPurchasedFrom(user, book, null));
        // Under CHARGE_MODE_BOOK no chapter purchases count, so the result is 0. queryByBook
        // returns the three b1 rows of the current user u1 and leaves out u2's row.
        book.chargeMode = Book.CHARGE_MODE_BOOK;
        assertEquals(0, helper.countPurchasedFrom(user, book, null));
        assertEquals(3, helper.queryByBook("b1").size());
    }

    /** Auto-buy is kept per book for the current user; saving again updates the one row. */
    @Test
    public void autoBuyPerBook() {
        AutoBuyInfoHelper helper = AutoBuyInfoHelper.getInstance();
        helper.save(new AutoBuyInfo(null, null, "b1", true));
        assertTrue(helper.isAutoBuy("b1"));
        assertFalse(helper.isAutoBuy("b2"));
        // Saving b1 again updates its existing row, so queryAll still holds exactly one row.
        helper.save(new AutoBuyInfo(null, null, "b1", false));
        assertFalse(helper.isAutoBuy("b1"));
        assertEquals(1, helper.queryAll().size());
        UserSession.userId = "u2";
        // Under user u2 the same book has no row.
        assertNull(helper.queryByBookId("b1"));
    }

    private static TextChapterInfo chapter(String bookId, int id) {
        // Only the book id and the chapter id vary; the other fields are the same for every row.
        return new TextChapterInfo(null, bookId, "", "0", id, String.valueOf(id), "chapter " + id, null, "0");
    }

    private static PurchaseRecordInfo purchase(String userId, String chapterId) {
        return new PurchaseRecordInfo(null, userId, "b1", chapterId, 0);
    }
}
