/*
 * Builds a two-page chapter in memory and adds three bookmarks to a BookmarkModel. It then asks
 * which bookmarks show on each page and how many the model holds for the book.
 */
package com.iflytek.ggread.mvp.model;

import static org.junit.Assert.assertEquals;

import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.ggread.mvp.bean.Bookmark;
import com.iflytek.ggread.mvp.bean.Chapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A bookmark belongs to the page its position falls on, counted as the reader counts it: the
 * characters before the page plus one, or the chapter's length on its last page.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkModelTest {

    @Test
    public void bookmarksShowOnThePageTheirPositionFallsOn() {
        Chapter chapter = new Chapter();
        chapter.setBookId("1001");
        chapter.setIndex(2);
        for (int p = 0; p < 2; p++) {
            // Each page gets one line of five words. Word offsets run p*5+i, so page 0 covers 0–4
            // and page 1 covers 5–9, giving a chapter length of 10.
            ReadTextPage page = new ReadTextPage(2, p);
            ReadTextPage.Line line = new ReadTextPage.Line();
            for (int i = 0; i < 5; i++) {
                line.mTextWords.add(new ReadTextWord("字", p * 5 + i, i));
            }
            page.getLines().add(line);
            chapter.getPages().add(page);
        }
        BookmarkModel model = new BookmarkModel();
        // Page 0 has 0 characters before it, so it counts as 0+1 = 1 and matches this bookmark.
        model.addBookmark("1001", bookmark(2, 1));// first page
        // Page 1 would count as 5+1 = 6, but as the last page it counts as the chapter length, 10,
        // which matches here.
        model.addBookmark("1001", bookmark(2, 10));// last page
        // Chapter 3 never matches the chapter-2 pages, but it still counts toward loadBookmarks.
        model.addBookmark("1001", bookmark(3, 1));// another chapter

        assertEquals(1, model.getBookmarks(chapter, chapter.getPages().get(0)).get(0).position);
        assertEquals(1, model.getBookmarks(chapter, chapter.getPages().get(0)).size());
        assertEquals(10, model.getBookmarks(chapter, chapter.getPages().get(1)).get(0).position);
        assertEquals(1, model.getBookmarks(chapter, chapter.getPages().get(1)).size());
        assertEquals(3, model.loadBookmarks("1001").size());
    }

    private static Bookmark bookmark(int chapterIndex, int position) {
        Bookmark bookmark = new Bookmark();
        bookmark.chapterIndex = chapterIndex;
        bookmark.position = position;
        return bookmark;
    }
}
