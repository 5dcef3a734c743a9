package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.config.DisplayConfig;
import com.alnedex.hmreader.common.util.BrightnessHelper;
import com.alnedex.hmreader.common.util.PageLayoutManager;
import com.alnedex.hmreader.common.util.UserSession;
import com.alnedex.hmreader.common.widget.BaseReadMenuView;

class ReadMenuListener implements BaseReadMenuView.ReadMenuCallback {
    final BookReadFragment fragment;

    ReadMenuListener(BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBack() {
        fragment.backOrAddShelf();
    }

    @Override
    public float getBrightness() {
        return BrightnessHelper.getBrightness(fragment.getActivity().getWindow());
    }

    @Override
    public void setBrightness(float val) {
        BrightnessHelper.setBrightness(fragment.getActivity().getWindow(), val);
    }

    @Override
    public TextChapter getCurrentChapter() {
        return fragment.bookView.getChapter();
    }

    @Override
    public void setNightMode(boolean night) {
        UserSession.setNightMode(fragment.getActivity(), night);
    }

    /**
     * A null dialog is ignored; otherwise it goes to a() with the activity's f() result and the
     * tag.
     */
    @Override
    public void showDialog(android.support.v4.app.q dialog, String tag) {
        if(dialog != null) {
            dialog.a(fragment.getActivity().f(), tag);
        }
    }

    @Override
    public void flipToCurrentPage() {
        if(fragment.flipListener != null) {
            fragment.flipListener.onPageFlip(fragment.book, fragment.curChapter, fragment.bookView.getCurrentPage(), true);
        }
    }

    @Override
    public void nextChapter() {
        fragment.goNextChapter(false);
    }

    @Override
    public void hideReadMenu() {
        fragment.setReadMenuShown(false);
    }

    @Override
    public void openSourceSiteFromMenu() {
        SiteSwitchHelper.switchSite(fragment.getContext(), fragment.book, fragment.siteId, "book.reader", fragment.getLogBundle());
        if(fragment.readMenu != null) {
            fragment.readMenu.dismiss();
        }
    }

    /**
     * Syncs curChapter to the chapter bookView shows before mapping the percent to a page.
     */
    @Override
    public void seekTo(int percent) {
        fragment.setCurrentChapter(fragment.bookView.getChapter(), "onReadMenuSeek");
        if(fragment.curChapter != null) {
            // Maps 0..100 onto the page range, truncating: with 11 pages, 50 gives page 5 and 100
            // gives page 10, the last one.
            int pageIndex = (int) (((float) (fragment.curChapter.getPagesCount() - 1)) * percent / 100f);
            fragment.bookView.gotoPage(fragment.curChapter.getChapterId(), pageIndex);
        }
    }

    /**
     * The three text views take the theme's text colour; batteryView is invalidated so it redraws.
     */
    @Override
    public void setTheme(String key) {
        ReadTheme theme = DisplayConfig.getTheme(key);
        fragment.bookView.refresh();
        fragment.chapterNameView.setTextColor(theme.getTextColor());
        fragment.timeView.setTextColor(theme.getTextColor());
        fragment.progressView.setTextColor(theme.getTextColor());
        fragment.batteryView.invalidate();
        fragment.updateBottomBackground();
    }

    /**
     * Saves the size, applies it to the shared layout manager and then to the view. The stick ad
     * is removed from the container and from bookView, but fragment.stickAdView still holds it.
     */
    @Override
    public void setFontSize(int size) {
        DisplayConfig.saveFontSize(size);
        PageLayoutManager.getInstance().applyFontSize(size);
        fragment.bookView.setFontSize(size);
        if (fragment.stickAdView != null) {
            fragment.bookReadContainer.removeView(fragment.stickAdView);
            fragment.bookView.setStickADView(null);
        }
    }

    @Override
    public void onDownloadClick() {
        fragment.checkDownloadFlow();
    }

    @Override
    public void onReadMenuToggle(boolean show) {
        fragment.onReadMenuToggle(show);
    }
}
