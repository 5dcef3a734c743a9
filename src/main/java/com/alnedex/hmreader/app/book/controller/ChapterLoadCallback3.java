/*
 * Receives chapter-loading results for the read/listen activity and hands each to the activity.
 * Results from a loader that is not the activity's current chapterLoader are set aside. Directory
 * results hide the TTS fragment's loading indicator before that check, so the indicator is hidden
 * even for an old loader. A chapter that needs purchase first pauses playback, then starts the buy
 * flow with the order callback it was given.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.loader.AudioOptionA;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;

import java.util.List;

class ChapterLoadCallback3 implements AudioOptionA {
    final BookReadListenActivity activity;

    ChapterLoadCallback3(BookReadListenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDirectoryLoaded(AudioLoader loader, boolean success, List<TextChapterInfo> textChapterInfoList, String
            siteId, IflyException errorMsg) {
        activity.ttsFragment.hideLoading();
        if (loader == activity.chapterLoader) {
            activity.onChapterListLoaded(success, textChapterInfoList, siteId, errorMsg);
        }
    }

    @Override
    public void onChapterLoaded(AudioLoader loader, TextChapter textChapter) {
        // A chapter from a loader other than the current one is not applied; it shows the
        // network-unavailable toast instead.
        if (loader != activity.chapterLoader) {
            activity.showToast(R.string.network_not_available);
        } else {
            activity.setTextChapter(textChapter);
        }
    }

    @Override
    public void onChapterError(AudioLoader loader, IflyException errorMsg) {
        if (loader != activity.chapterLoader) return;
        // Only in action type 2 does a third-party novel get its own handling; every other error,
        // and every other action type, shows the load error.
        if (activity.actionType == 2) {
            if (activity.book.isThirdNovel()) {
                activity.handleThirdNovel(activity.book);
            } else {
                activity.showLoadError(errorMsg);
            }
        } else {
            activity.showLoadError(errorMsg);
        }
    }

    @Override
    public void onChapterNeedOrder(AudioLoader loader, Book book, TextChapter textChapter, int index, List<TextChapterInfo>
            textChapterInfoList, final OrderListener callback) {
        if (loader != activity.chapterLoader) return;
        activity.ttsFragment.pause();
        // The fourth argument is true only when actionType is 1.
        activity.buyChapter(textChapter, index, activity.actionType == 1, callback, "onBuyBook");
    }
}
