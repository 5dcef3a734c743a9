/*
 * Carries out the read menu's requests on the reader, mostly by forwarding each one to a single
 * reader, window or config call. Page seeking, theme changes and font size changes touch several
 * pieces of reader state together, and there the order of steps matters.
 */
package com.alnedex.hmreader.app.book.controller;

import android.support.v4.app.DialogFragment;

import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.config.DisplayConfig;
import com.alnedex.hmreader.common.util.BrightnessUtils;
import com.alnedex.hmreader.common.util.PageLayoutManager;
import com.alnedex.hmreader.common.util.UserSession;
import com.alnedex.hmreader.common.widget.BaseReadMenuView;

class ReaderMenuCallback implements BaseReadMenuView.ReadMenuCallback {

    private final BookReadActivity reader;

    ReaderMenuCallback(BookReadActivity reader) {
        this.reader = reader;
    }

    /**
     * 退出
     */
    @Override
    public void onExitClick() {
        reader.onExit();
    }

    /**
     * 获取屏幕亮度
     */
    @Override
    public float getBrightness() {
        return BrightnessUtils.getBrightness(reader.getWindow());
    }

    /**
     * 设置屏幕亮度
     */
    @Override
    public void setBrightness(float value) {
        BrightnessUtils.setBrightness(reader.getWindow(), value);
    }

    /**
     * 获取当前文本章节
     */
    @Override
    public TextChapter getCurrentChapter() {
        return reader.bookView.getCurrentChapter();
    }

    /**
     * 设置夜间模式
     */
    @Override
    public void onNightModeChanged(boolean isNight) {
        UserSession.setNightMode(reader, isNight);
    }

    @Override
    public void showDialog(DialogFragment dialog, String tag) {
        // A null dialog is ignored and nothing is shown.
        if (dialog != null) {
            dialog.show(reader.getSupportFragmentManager(), tag);
        }
    }

    /**
     * 切换到听书模式
     */
    @Override
    public void onListenClick() {
        reader.switchToTts();
    }

    @Override
    public void onPreviousChapterClick() {
        reader.goPreviousChapter(false);
    }

    @Override
    public void onNextChapterClick() {
        reader.goNextChapter(false);
    }

    @Override
    public void onCorrectionClick() {
        reader.showCorrectionDialog(false);
    }

    @Override
    public void onAutoPageChanged(boolean isHighLight) {
        reader.switchAutoPage(isHighLight);
    }

    /**
     * 跳转到网页书详情
     */
    @Override
    public void onBookDetailClick() {
        BookDetailLauncher.open(reader, reader.book, reader.siteKey, "book.reader", reader.getLogBundle());
        // The menu is dismissed only when menuView is set.
        if (reader.menuView != null) {
            reader.menuView.dismiss();
        }
    }

    /**
     * 进度拖动
     */
    @Override
    public void onSeekProgress(int progress) {
        // The book view's chapter is made current first, so the page count below belongs to the
        // chapter on screen.
        reader.setCurrentChapter(reader.bookView.getCurrentChapter(), "onReadMenuSeek");
        if (reader.curTextChapter != null) {
            // Maps progress 0 to 100 onto page indexes 0 to pagesCount - 1. With 11 pages and
            // progress 50, 10 * 50 / 100.0f = 5.0 gives page 5. The int cast truncates, so
            // progress 99 with 11 pages gives 9.9 and then page 9.
            int pageProgress = (int) ((reader.curTextChapter.getPagesCount() - 1) * progress / 100.0f);
            reader.bookView.jumpToPage(reader.curTextChapter.getChapterId(), pageProgress);
        }
    }

    /**
     * 背景主题切换
     */
    @Override
    public void onThemeChanged(String themeCode) {
        // applyTheme returns the new theme. Its text colour is copied onto the chapter name, time
        // and progress labels, then the battery view is redrawn and the background reapplied.
        ReadTheme readTheme = DisplayConfig.applyTheme(themeCode);
        reader.bookView.refreshTheme();

        reader.chapterNameView.setTextColor(readTheme.getTextColor());
        reader.timeView.setTextColor(readTheme.getTextColor());
        reader.progressView.setTextColor(readTheme.getTextColor());

        reader.batteryView.invalidate();
        reader.applyBackground();
    }

    /**
     * 字号改变
     */
    @Override
    public void onFontSizeChanged(int fontSize) {
        DisplayConfig.setFontSize(fontSize);
        PageLayoutManager.getInstance().applyFontSize(fontSize);
        reader.bookView.setFontSize(fontSize);

        // After a font change, a banner ad is taken out of its container and detached from the
        // book view. It is not added back here.
        if (reader.bannerAd != null) {
            reader.adContainer.removeView(reader.bannerAd);
            reader.bookView.setStickADView(null);
        }
    }

    @Override
    public void onShareClick() {
        reader.onShareClicked();
    }
}
