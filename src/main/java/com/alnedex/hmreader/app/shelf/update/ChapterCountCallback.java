/*
 * Handles one page of a paged update request over the owner's book list. On a reply it rebuilds
 * that page's ids from the shared list, lets the owner apply the reply to them, then asks the
 * owner for the next page, so pages go out one after another. onFailure does nothing, so a failed
 * page sends no further pages.
 */
package com.alnedex.hmreader.app.shelf.update;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookUpdateInfoWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies the server's update info for one page of third-party books, then asks for the next
 * page.
 */
class ChapterCountCallback extends ActionCallback<BookUpdateInfoWrapper> {

    /**
     * Must equal the page size used when the page was sent, because the ids are recomputed here
     * rather than read from the reply.
     */
    private static final int PAGESIZE = 30;

    final ShelfUpdateChecker owner;
    final List<Book> books;
    final int page;

    ChapterCountCallback(ShelfUpdateChecker owner, List<Book> books, int page) {
        this.owner = owner;
        this.books = books;
        this.page = page;
    }

    @Override
    public void onResponse(BookUpdateInfoWrapper wrapper) {
        // The ids of the page that submitChapterInfo sent.
        List<String> requestBookIds = new ArrayList<>();
        // Page p covers indices p*30 up to p*30+30, cut at the list's end. With 70 books, page 2
        // covers 60 to 69, and page 3 gives an empty id list because the loop never runs.
        int maxSize = Math.min(page * PAGESIZE + PAGESIZE, books.size());
        for (int i = page * PAGESIZE; i < maxSize; i++) {
            requestBookIds.add(books.get(i).getBookId());
        }
        owner.applyUpdateInfo(wrapper, requestBookIds);
        // Called only after the reply was applied, so the next page starts once this one is done.
        owner.submitChapterInfo(books, page + 1);
    }

    @Override
    public void onFailure(IflyException e) {
    }
}
