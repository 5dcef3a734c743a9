/*
 * Handles the menu's novel action. It resets NovelWebActivity's state, updates the menu's site
 * state from whether the book is a third-party novel, dismisses the menu and opens the source
 * site.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.common.widget.BaseReadMenuView;

class NovelActionOpener implements BaseReadMenuView.NovelActionListener {

    private final BookReadActivity reader;

    NovelActionOpener(BookReadActivity reader) {
        this.reader = reader;
    }

    @Override
    public void onNovelAction() {
        NovelWebActivity.resetState();
        reader.menuView.updateSiteState(reader.book.isThirdNovel(), false);
        reader.menuView.dismiss();
        reader.openSourceSite();
    }
}
