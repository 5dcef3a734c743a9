/*
 * Checks two pricing rules with plain JUnit and no Android runtime: the download counts
 * ChapterPriceQuery offers from a starting chapter, and the rates DiscountCalculator gives for a
 * number of fee chapters. offered runs the query with a callback that copies the counts into a
 * list, then returns the list at once, so it relies on the callback having run before query
 * returns. book and catalog build the smallest inputs the query needs: a book with a charge mode,
 * a first fee chapter and a count of 100, and a catalog of ids 1 to size.
 */
package com.alnedex.hmreader.app.book.loader;

import static org.junit.Assert.assertEquals;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the download panel prices by: which chapter counts it offers from a chapter on, and
 * the discount of a batch of fee chapters.
 */
public class DownloadChargeRulesTest {

    @Test
    public void offeredCountsStartAtTheChapterAndEndWithAllLeft() {
        Book charged = book(Book.CHARGE_MODE_CHAPTER, "21");
        // Before the first fee chapter: the free chapters, then the batches shorter than what is left.
        assertEquals(Arrays.asList(0, 10, 50, 100, 120), offered(charged, 1, catalog(120)));
        // From the first fee chapter on nothing is free; 10 chapters left is just "all left".
        assertEquals(Arrays.asList(10), offered(charged, 111, catalog(120)));
        // Starting at the last of 120 chapters leaves just one, so the only offer is 1.
        assertEquals(Arrays.asList(1), offered(charged, 120, catalog(120)));
        // A free book offers no free-chapter choice; without a catalog the book's count is used.
        assertEquals(Arrays.asList(10, 50, 95), offered(book(Book.CHARGE_MODE_FREE, ""), 6, null));
    }

    @Test
    public void batchDiscountGrowsWithTheFeeChapters() {
        DiscountCalculator calculator = new DiscountCalculator();
        // The rate steps at 50 and 100 fee chapters: 49 still pays full, 50 drops to 0.9 and 100
        // to 0.8; the zero delta demands exact float equality.
        assertEquals(1.0f, calculator.calculate(0), 0);
        assertEquals(1.0f, calculator.calculate(49), 0);
        assertEquals(0.9f, calculator.calculate(50), 0);
        assertEquals(0.9f, calculator.calculate(99), 0);
        assertEquals(0.8f, calculator.calculate(100), 0);
    }

    static List<Integer> offered(Book book, int startChapterId, List<TextChapterInfo> catalog) {
        // Only the starting chapter's id matters to the query here, so the text is left empty.
        TextChapter start = new TextChapter("");
        start.chapterId = startChapterId;
        final List<Integer> counts = new ArrayList<>();
        new ChapterPriceQuery().query(book, start, catalog, new ChapterPriceQuery.ChapterPriceCallback() {
            public void onChaptersLoaded(List<Integer> availableChapters) {
                counts.addAll(availableChapters);
            }
        });
        return counts;
    }

    static Book book(String chargeMode, String startChargeChapter) {
        Book book = new Book();
        book.bookId = "b1";
        book.chargeMode = chargeMode;
        book.startChargeChapter = startChargeChapter;
        // latestChapterCount stands in for the size when no catalog is passed: from chapter 6 of
        // 100 chapters, 95 are left, and that is the last offer.
        book.latestChapterCount = 100;
        return book;
    }

    static List<TextChapterInfo> catalog(int size) {
        List<TextChapterInfo> catalog = new ArrayList<>();
        // Ids start at 1, so catalog(120) covers chapters 1 to 120, and starting at 111 leaves
        // exactly 10.
        for (int id = 1; id <= size; id++) {
            TextChapterInfo info = new TextChapterInfo();
            info.setChapterId(id);
            catalog.add(info);
        }
        return catalog;
    }
}
