/*
 * Callbacks for bookmark events and page selection, plus a query telling whether a page of a given
 * source is bookmarked.
 */
package com.alnedex.hmreader.app.book.e.factory;

import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.TextChapter;

public interface BookmarkListener {

    void onBookmark(Bookmark bookmark);

    void onPageSelected(String sourceId, TextChapter.PageInfo pageInfo);

    boolean isPageBookmarked(String sourceId, TextChapter.PageInfo pageInfo);

}
