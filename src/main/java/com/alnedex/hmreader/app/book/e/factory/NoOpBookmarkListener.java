/*
 * Bookmark listener that ignores every event and reports no page as bookmarked; the factory hands
 * it out for third-party novels.
 */
package com.alnedex.hmreader.app.book.e.factory;

import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.TextChapter;

final class NoOpBookmarkListener implements BookmarkListener {

    @Override
    public void onBookmark(Bookmark bookmark) {

    }

    @Override
    public void onPageSelected(String sourceId, TextChapter.PageInfo pageInfo) {

    }

    @Override
    public boolean isPageBookmarked(String sourceId, TextChapter.PageInfo pageInfo) {
        return false;
    }

}
