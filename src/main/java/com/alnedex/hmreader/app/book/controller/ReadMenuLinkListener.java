/*
 * Handles a link tap in the read menu. It notifies the fragment's recommend callback and opens the
 * web activity with the book, site, chapter list and chapter index, then closes the menu.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.common.widget.BaseReadMenuView;

class ReadMenuLinkListener implements BaseReadMenuView.NovelLinkListener {
    final BookReadFragment fragment;
    ReadMenuLinkListener(BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLinkClick(String link) {
        // Blank links are ignored, and the menu then stays open.
        if(!StringUtils.isBlank(link)) {
            // The callback receives the same book and chapter data as the web activity, just
            // before that activity starts.
            fragment.recommendCallback.onChapterInfoLoaded(fragment.book, fragment.chapterIndex, fragment.chapterInfos, fragment.siteId, "from.book.reader");
            NovelWebActivity.start(fragment.getContext(), fragment.book, fragment.siteId, fragment.chapterInfos, fragment.chapterIndex, "from.book.reader");
            fragment.readMenu.dismiss();
        }
    }
}
