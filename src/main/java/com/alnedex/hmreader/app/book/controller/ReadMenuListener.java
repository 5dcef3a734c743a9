/*
 * Implements the read menu's callbacks for the fragment, mostly by passing each one on to the
 * fragment, its book view or a utility. Brightness, night mode, dialogs, correction and detail go
 * through fragment.getActivity(), so they assume the fragment is attached. Theme and font size
 * changes update global config first and then the fragment's views.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.config.DisplayConfig;
import android.support.v4.app.DialogFragment;

import com.alnedex.hmreader.common.util.BrightnessUtils;
import com.alnedex.hmreader.common.util.PageLayoutManager;
import com.alnedex.hmreader.common.util.UserSession;
import com.alnedex.hmreader.common.widget.BaseReadMenuView;

class ReadMenuListener implements BaseReadMenuView.ReadMenuCallback {
    final BookReadFragment fragment;

    ReadMenuListener(BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onExitClick() {
        fragment.backOrAddShelf();
    }

    @Override
    public float getBrightness() {
        // Brightness is read from, and below written to, the activity's window, not the system
        // setting.
        return BrightnessUtils.getBrightness(fragment.getActivity().getWindow());
    }

    @Override
    public void setBrightness(float val) {
        BrightnessUtils.setBrightness(fragment.getActivity().getWindow(), val);
    }

    @Override
    public TextChapter getCurrentChapter() {
        return fragment.bookView.getCurrentChapter();
    }

    @Override
    public void onNightModeChanged(boolean night) {
        UserSession.setNightMode(fragment.getActivity(), night);
    }

    @Override
    public void showDialog(DialogFragment dialog, String tag) {
        // A null dialog is skipped instead of shown.
        if(dialog != null) {
            dialog.show(fragment.getActivity().getSupportFragmentManager(), tag);
        }
    }

    @Override
    public void onListenClick() {
        // With no flip listener the listen button does nothing. Otherwise the book, current
        // chapter and reading offset are passed with true.
        if(fragment.flipListener != null) {
            fragment.flipListener.onSwitchToListen(fragment.book, fragment.curChapter, fragment.bookView.getCurrentOffset(), true);
        }
    }

    @Override
    public void onPreviousChapterClick() {
        // false is passed on to goPreviousChapter.
        fragment.goPreviousChapter(false);
    }

    @Override
    public void onNextChapterClick() {
        // false is passed on to goNextChapter.
        fragment.goNextChapter(false);
    }

    /** Reports an error in the chapter shown, as BookReadActivity's correction does. */
    @Override
    public void onCorrectionClick() {
        TextChapter chapter = fragment.bookView.getCurrentChapter();
        // The chapter shown is assumed non-null; its id is sent as a string along with its name.
        FeedbackActivity.show(fragment.getActivity(), 0, fragment.book.getBookId(), String.valueOf(chapter.getChapterId()), chapter.getName(), 0);
    }

    /** The fragment turns no pages by itself. */
    @Override
    public void onAutoPageChanged(boolean isHighLight) {
    }

    @Override
    public void onBookDetailClick() {
        // The detail page opens first, and then the menu is dismissed.
        BookDetailLauncher.open(fragment.getActivity(), fragment.book, fragment.siteId, "book.reader", fragment.getLogBundle());
        fragment.readMenu.dismiss();
    }

    public void hideReadMenu() {
        // Hides the menu with the flags false and true.
        fragment.setMenuVisible(false, true);
    }

    public void openSourceSiteFromMenu() {
        // Unlike onBookDetailClick, this checks readMenu for null before dismissing it.
        SourceSiteBinder.bindSite(fragment.getContext(), fragment.book, fragment.siteId, "book.reader", fragment.getLogBundle());
        if(fragment.readMenu != null) {
            fragment.readMenu.dismiss();
        }
    }

    @Override
    public void onSeekProgress(int percent) {
        // The shown chapter becomes current first, so curChapter is fresh for the page
        // calculation.
        fragment.setCurrentChapter(fragment.bookView.getCurrentChapter(), "onReadMenuSeek");
        if(fragment.curChapter != null) {
            // Maps percent onto page indexes 0 to count-1. Example: with 11 pages, 50% gives
            // 10*50/100 = 5, 100% gives 10, the last page, and 0% gives page 0.
            int pageIndex = (int) (((float) (fragment.curChapter.getPagesCount() - 1)) * percent / 100f);
            fragment.bookView.jumpToPage(fragment.bookView.getCurrentChapterIndex(), pageIndex);
        }
    }

    @Override
    public void onThemeChanged(String key) {
        // The theme is applied globally first. Its text colour is then copied to the three text
        // views, and the battery view is redrawn.
        ReadTheme theme = DisplayConfig.applyTheme(key);
        fragment.bookView.refreshTheme();
        fragment.chapterNameView.setTextColor(theme.getTextColor());
        fragment.timeView.setTextColor(theme.getTextColor());
        fragment.progressView.setTextColor(theme.getTextColor());
        fragment.batteryView.invalidate();
        fragment.updateBottomBackground();
    }

    @Override
    public void onFontSizeChanged(int size) {
        // The new size goes to the display config, the layout manager and the book view, in that
        // order.
        DisplayConfig.setFontSize(size);
        PageLayoutManager.getInstance().applyFontSize(size);
        fragment.bookView.setFontSize(size);
        // The sticky ad is taken out of the container and detached from the book view, while
        // fragment.stickAdView itself stays set.
        if (fragment.stickAdView != null) {
            fragment.bookReadContainer.removeView(fragment.stickAdView);
            fragment.bookView.setStickADView(null);
        }
    }

    @Override
    public void onShareClick() {
        fragment.checkDownloadFlow();
    }

    public void onReadMenuToggle(boolean show) {
        fragment.onReadMenuToggle(show);
    }
}
