/*
 * Download screen callbacks that toggle a downloading view and report either an error or the
 * downloaded chapter.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.Chapter;

/**
 * 下载章节的界面，由 DownloadChapterPresenter 通知
 */
public interface IDownloadChapterView {

    void showDownloadErrorView();

    void hideDownloadingView();

    void showDownloadingView();

    void showDownloadSuccessView(Chapter chapter);
}
