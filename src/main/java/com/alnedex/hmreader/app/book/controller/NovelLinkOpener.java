/*
 * Opens the current book in NovelWebActivity when the menu reports a link click, then dismisses
 * the menu. A blank url does nothing. The url itself is not passed on; only the reader's book,
 * site key, catalog and chapter index are.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.common.widget.BaseReadMenuView;

class NovelLinkOpener implements BaseReadMenuView.NovelLinkListener {

    private final BookReadActivity reader;

    NovelLinkOpener(BookReadActivity reader) {
        this.reader = reader;
    }

    @Override
    public void onLinkClick(String url) {
        if (!StringUtils.isBlank(url)) {
            NovelWebActivity.start(reader, reader.book, reader.siteKey, reader.chapterInfoList, reader.chapterIndex, "from.book.reader");
            reader.menuView.dismiss();
        }
    }
}
