/*
 * Handles the read menu's novel action by resetting the web activity's state, updating the menu's
 * site state, closing the menu and opening the source site.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.common.widget.BaseReadMenuView;

class ReadMenuAdListener implements BaseReadMenuView.NovelActionListener {
    final BookReadFragment fragment;

    ReadMenuAdListener(BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNovelAction() {
        NovelWebActivity.resetState();
        // The site state is set from whether the book is a third-party novel, with false as the
        // second flag.
        fragment.readMenu.updateSiteState(fragment.book.isThirdNovel(), false);
        fragment.readMenu.dismiss();
        fragment.openSourceSite();
    }
}
