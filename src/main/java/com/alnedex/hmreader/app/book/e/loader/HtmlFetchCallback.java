/*
 * OkHttp callback for fetching a chapter page from a source site. Responses go to ParseHtmlTask on
 * CommonExecutor, so the body is read and parsed off OkHttp's callback thread. Failures become
 * error "-9998" through ChapterDownloader.reportError.
 */
package com.alnedex.hmreader.app.book.e.loader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.iflytek.lab.util.CommonExecutor;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.SourceSite;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.loader.ChapterLoader.ChapterCallback;

import java.io.IOException;

class HtmlFetchCallback implements Callback {

    protected final ChapterCallback listener;

    protected final ChapterDownloader downloader;

    protected final SourceSite site;
    protected final Book book;
    protected final TextChapterInfo chapterInfo;

    HtmlFetchCallback(ChapterDownloader downloader, ChapterCallback listener, SourceSite site, Book book, TextChapterInfo chapterInfo) {
        this.downloader = downloader;
        this.listener = listener;
        this.site = site;
        this.book = book;
        this.chapterInfo = chapterInfo;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // OkHttp fails a canceled call with an IOException whose message is "Canceled"; those
        // failures are dropped so that canceling doesn't reach the listener as an error.
        final String message = "Canceled";
        final String errMsg = e != null ? e.getMessage() : null;
        if (!message.equals(errMsg)) {
            downloader.reportError( "-9998", "HTTP异常", e, listener);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        CommonExecutor.execute(new ParseHtmlTask(this, response));
    }
}
