/*
 * Works out the offered counts synchronously and hands them to the callback before query returns;
 * nothing is fetched. The number of chapters left comes from the start chapter's position in the
 * catalog when a catalog is given, and otherwise from the book's latest chapter count.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The download counts the panel offers from a chapter on: 0 for the free chapters still ahead of
 * the first fee chapter (a charged book started before it), then 10, 50 and 100 chapters where
 * the book has more left, and last all the chapters left.
 */
public class ChapterPriceQuery {

    /**
     * A batch size is offered only when it is strictly fewer than the chapters left, because the
     * last entry already offers all of them.
     */
    static final int[] BATCH_COUNTS = {10, 50, 100};

    public interface ChapterPriceCallback {
        void onChaptersLoaded(List<Integer> availableChapters);
    }

    /**
     * @param startChapter the chapter the download starts at; null starts at chapter 1
     * @param catalog      the book's chapters; null counts latestChapterCount chapters
     */
    public void query(Book book, TextChapter startChapter, List<TextChapterInfo> catalog, ChapterPriceCallback callback) {
        int startId = startChapter != null ? startChapter.getChapterId() : 1;
        int left;
        if (catalog != null && !catalog.isEmpty()) {
            // A start chapter that is not found in the catalog leaves position at 0, so the whole
            // catalog counts as left.
            int position = 0;
            for (int i = 0; i < catalog.size(); i++) {
                if (catalog.get(i) != null && catalog.get(i).getChapterId() == startId) {
                    position = i;
                    break;
                }
            }
            left = catalog.size() - position;
        } else {
            // Example: with 120 chapters and a start at chapter 30, this gives 120 - 30 + 1 = 91
            // left.
            left = book.latestChapterCount - startId + 1;
        }
        List<Integer> counts = new ArrayList<Integer>();
        if (left > 0) {
            // startChargeChapter is parsed with 0 as the fallback, so a value that cannot be
            // parsed never adds the 0 entry.
            if (!book.isFree() && NumberUtils.parseInt(book.startChargeChapter, 0) > startId) {
                counts.add(0);
            }
            for (int count : BATCH_COUNTS) {
                if (count < left) {
                    counts.add(count);
                }
            }
            // Example: 91 left in a fee book charged from chapter 40, starting at 30, gives [0,
            // 10, 50, 91]; with nothing left the list stays empty.
            counts.add(left);
        }
        if (callback != null) {
            callback.onChaptersLoaded(counts);
        }
    }
}
