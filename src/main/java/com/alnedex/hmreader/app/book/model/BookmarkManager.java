/*
 * Stores and queries bookmarks through the BookmarkDao of the app's DAO session. Lookups for a
 * page match the book id, the chapter index and an offset range from the page's start, inclusive,
 * to its end, exclusive. Adding, removing and checking bookmarks therefore all agree on which
 * bookmarks belong to a page.
 */
package com.alnedex.hmreader.app.book.model;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.BookmarkDao;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.e.factory.BookmarkListener;
import com.alnedex.hmreader.common.base.HMApp;

import java.util.List;

/**
 * The bookmarks of the app's own books, in the database. A page counts as bookmarked when a
 * bookmark of its chapter has its offset within the page.
 */
public class BookmarkManager implements BookmarkListener {

    private BookmarkDao getDao() {
        return HMApp.getApp().getDaoSession().getBookmarkDao();
    }

    @Override
    public void onBookmark(Bookmark bookmark) {
        if (bookmark == null) {
            return;
        }
        // A bookmark without a positive time is stamped with the current time, and one the caller
        // already timed keeps its time.
        if (bookmark.getTime() <= 0) {
            bookmark.setTime(System.currentTimeMillis());
        }
        // Inserted without checking for an existing bookmark on the page, and onPageSelected later
        // removes all bookmarks of the page together.
        getDao().insert(bookmark);
    }

    /**
     * Removes the bookmarks of the page.
     */
    @Override
    public void onPageSelected(String bookId, TextChapter.PageInfo pageInfo) {
        // Deletes every bookmark in the page's range in one transaction, and a page with none is
        // left alone.
        List<Bookmark> bookmarks = queryPage(bookId, pageInfo);
        if (!bookmarks.isEmpty()) {
            getDao().deleteInTx(bookmarks);
        }
    }

    @Override
    public boolean isPageBookmarked(String bookId, TextChapter.PageInfo pageInfo) {
        return !queryPage(bookId, pageInfo).isEmpty();
    }

    private List<Bookmark> queryPage(String bookId, TextChapter.PageInfo pageInfo) {
        // Missing input yields an empty list, so the page counts as not bookmarked and nothing is
        // deleted.
        if (bookId == null || pageInfo == null || pageInfo.chapter == null) {
            return new java.util.ArrayList<>();
        }
        // A chapter index that does not parse becomes -1, which matches only bookmarks stored with
        // -1.
        int chapterIndex = NumberUtils.parseInt(pageInfo.chapter.getChapterIndex(), -1);
        // The max keeps the range at least one offset wide. Example: start 120 and end 120 match
        // 120 ≤ offset < 121, while start 120 and end 480 match 120 ≤ offset < 480.
        return getDao().queryBuilder()
                .where(BookmarkDao.Properties.BookId.eq(bookId),
                        BookmarkDao.Properties.ChapterIndex.eq(chapterIndex),
                        BookmarkDao.Properties.Offset.ge(pageInfo.startPosition),
                        BookmarkDao.Properties.Offset.lt(Math.max(pageInfo.endPosition, pageInfo.startPosition + 1)))
                .list();
    }
}
