/*
 * OkHttp callback for a chapter download that reports back on the UI thread. A network failure or
 * a non-200 status posts a notifier that calls the listener's onFailure with the tag. A 200 body
 * is saved through ChapterDownloader.saveChapterData on OkHttp's callback thread before
 * SuccessNotifier is posted, so the data is stored before the listener hears of success.
 */
package com.alnedex.hmreader.app.book.e.loader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.iflytek.lab.handler.Dispatch;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

import java.io.IOException;
import java.net.HttpURLConnection;

class ChapterFetchCallback implements Callback {

    /**
     * These fields are protected so that the notifier classes can read listener and tag.
     */
    protected final ChapterDownloader.DownloadCallback listener;

    protected final ChapterDownloader downloader;
    protected final Object tag;

    protected final Book book;
    protected final String siteId;
    protected final TextChapterInfo chapterInfo;

    ChapterFetchCallback(ChapterDownloader downloader, ChapterDownloader.DownloadCallback listener, Object tag, Book book, String siteId, TextChapterInfo chapterInfo) {
        this.downloader = downloader;
        this.listener = listener;
        this.tag = tag;
        this.book = book;
        this.siteId = siteId;
        this.chapterInfo = chapterInfo;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Dispatch.getInstance().postByUIThread(new FailureNotifier(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.code() != HttpURLConnection.HTTP_OK) {
            Dispatch.getInstance().postByUIThread(new ErrorResponseNotifier(this));
        } else {
            // The whole body is read into memory before saving.
            final byte[] data = response.body().bytes();
            downloader.saveChapterData(data, book, siteId, chapterInfo.getChapterId(), downloader.busy);
            Dispatch.getInstance().postByUIThread(new SuccessNotifier(this));
        }
    }
}
