/*
 * Receives loader results for the fragment and passes them on only when they come from the
 * fragment's current chapterLoader, so results from a replaced loader are dropped. Loaded chapter
 * content goes to postChapterLoaded and errors go to onLoadError. A chapter that needs payment
 * stops the loading indicator and starts buyChapter.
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

class ChapterLoadCallback2 implements AudioOptionA {
    final BookReadFragment fragment;
    ChapterLoadCallback2(BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDirectoryLoaded(AudioLoader loader, boolean success, List<TextChapterInfo> infos, String siteId, IflyException e) {
        // The loading dialog is hidden before the loader check, so even a stale loader's directory
        // result dismisses it.
        fragment.hideLoadingDialog();
        if(loader == fragment.chapterLoader) {
            fragment.onChapterListLoaded(success, infos, siteId, e);
        }
    }

    @Override
    public void onChapterLoaded(AudioLoader loader, TextChapter chapter) {
        // Unlike the other callbacks, a chapter from another loader is not dropped silently: it
        // shows the network-unavailable toast.
        if(loader != fragment.chapterLoader) {
            fragment.showToast(R.string.network_not_available);
            return;
        }
        Log.d("read", "onChapterContent");
        fragment.postChapterLoaded(chapter);
    }

    @Override
    public void onChapterError(AudioLoader loader, IflyException e) {
        if(loader == fragment.chapterLoader) {
            fragment.onLoadError(e);
        }
    }

    @Override
    public void onChapterNeedOrder(AudioLoader loader, Book book, TextChapter dropChapter, int position, final List<TextChapterInfo> chapterInfos, OrderListener orderListener) {
        if(loader == fragment.chapterLoader) {
            fragment.bookView.setLoading(false);
            // A fragment type of 1 is passed to buyChapter as the offline flag, and any other type
            // as false.
            boolean isOfflineBook = fragment.type == 1;
            fragment.buyChapter(dropChapter, position, isOfflineBook, orderListener, "onBuyBook");
        }
    }
}
