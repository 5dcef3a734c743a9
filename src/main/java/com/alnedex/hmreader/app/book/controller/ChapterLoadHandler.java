/*
 * Receives catalog and chapter events from an AudioLoader and routes them to the reader. Events
 * from a loader other than the reader's current chapterLoader are stale. For a stale directory
 * result only the loading view is dismissed, a stale chapter shows the network toast, and stale
 * errors or order requests are dropped. Chapter content is posted to the reader. Errors show a
 * load error, or open NovelWebActivity for a third-party novel in readType 2. A chapter that needs
 * payment stops the loading views and starts a purchase.
 */
package com.alnedex.hmreader.app.book.controller;

import android.util.Log;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.loader.AudioOptionA;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;

import java.util.List;

class ChapterLoadHandler implements AudioOptionA {

    private final BookReadActivity reader;

    ChapterLoadHandler(BookReadActivity reader) {
        this.reader = reader;
    }

    @Override
    public void onDirectoryLoaded(AudioLoader loader, boolean success, List<TextChapterInfo> chapterList, String siteId, IflyException e) {
        // Dismissed before the loader check, so the loading view goes away even for a stale
        // result.
        reader.dismissLoading();
        if (loader == reader.chapterLoader) {
            reader.onCatalogLoaded(success, chapterList, siteId, e);
        }
    }

    @Override
    public void onChapterLoaded(AudioLoader loader, TextChapter textChapter) {
        if (loader != reader.chapterLoader) {
            reader.showToast(R.string.network_not_available);
            return;
        }
        Log.d("read", "onChapterContent");
        reader.postChapterUpdate(textChapter);
    }

    @Override
    public void onChapterError(AudioLoader loader, IflyException e) {
        if (loader == reader.chapterLoader) {
            // Only readType 2 with a third-party novel falls back to the web page at the current
            // chapter; every other case shows the load error.
            if (reader.readType == 2) {
                if (reader.book.isThirdNovel()) {
                    NovelWebActivity.start(reader, reader.book, reader.siteKey, reader.chapterInfoList, reader.chapterIndex, "from.book.reader");
                } else {
                    reader.showLoadError(e);
                }
            } else {
                reader.showLoadError(e);
            }
        }
    }

    @Override
    public void onChapterNeedOrder(AudioLoader loader, Book book, TextChapter textChapter, int position, List<TextChapterInfo> chapters, OrderListener orderListener) {
        if (loader == reader.chapterLoader) {
            reader.bookView.setLoading(false);
            reader.playerView.hideLoading();
            boolean showBuyView = false;
            // The buy view is requested only for readType 1; any other readType passes false.
            showBuyView = reader.readType == 1 ? true : showBuyView;
            reader.buyChapter(textChapter, position, showBuyView, orderListener, "onBuyBook");
        }
    }
}
