/*
 * Requests one page of a book's chapter download list for a user and forwards the request's start,
 * result, failure and finish to a ChapterListListener. Nothing is cached or retried here. Each
 * loadPage call enqueues a fresh request, and paging through the whole catalog is left to the
 * caller, which chooses page and size.
 */
package com.alnedex.hmreader.app.book.loader;

import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.app.bean.TextChapterDownloadInfo;
import com.alnedex.hmreader.app.book.listener.ChapterListListener;

import java.util.List;

/**
 * One page of an own book's catalog with the url each chapter's text is downloaded from
 * (GET book/chapters; data [{"chapterId", "chapterUrl"}]).
 */
public class ChapterListLoader {

    private final ChapterListListener listener;

    /**
     * The listener is required, since every callback uses it without a null check.
     */
    public ChapterListLoader(ChapterListListener listener) {
        this.listener = listener;
    }

    /**
     * page is 1-based: page 2 of size 100 holds chapters 101 to 200.
     */
    public void loadPage(String userId, String bookId, int page, int size) {
        // page and size are sent as decimal strings and are not checked here, so a page of 0 or a
        // negative size reaches the server as given.
        Request request = Request.newInstance()
                .get()
                .url("book/chapters")
                .addParam("userId", userId)
                .addParam("bookId", bookId)
                .addParam("page", String.valueOf(page))
                .addParam("size", String.valueOf(size))
                .type(new TypeToken<List<TextChapterDownloadInfo>>() {
                }.getType())
                .callback(new ActionCallback<List<TextChapterDownloadInfo>>() {
                    @Override
                    public void onStart() {
                        listener.onStart();
                    }

                    @Override
                    public void onResponse(List<TextChapterDownloadInfo> chapters) {
                        listener.onLoaded(chapters);
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        listener.onError(e);
                    }

                    @Override
                    public void onFinish() {
                        listener.onFinish();
                    }
                });
        RequestManager.getInstance().enqueue(request);
    }
}
