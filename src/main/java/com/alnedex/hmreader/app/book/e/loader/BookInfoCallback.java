/*
 * Handles the result of a book-detail request made to find a book's source site id. A non-blank
 * site id is passed on to the SiteIdCallback. A missing detail, a missing book or a blank site id,
 * like a failed request, ends the chapter load by sending onError and then onFinish to the chapter
 * callback.
 */
package com.alnedex.hmreader.app.book.e.loader;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookDetailInfo;
import com.alnedex.hmreader.app.book.view.BookInfoListener;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;

class BookInfoCallback implements BookInfoListener {

    final ChapterLoader.ChapterCallback callback;
    final CachedChapterLoader loader;
    final Book book;
    final CachedChapterLoader.SiteIdCallback resultCallback;

    BookInfoCallback(CachedChapterLoader loader,
                             ChapterLoader.ChapterCallback callback,
                             Book book,
                             CachedChapterLoader.SiteIdCallback resultCallback) {
        this.loader = loader;
        this.callback = callback;
        this.book = book;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onLoadBookInfoStart() {

    }

    @Override
    public void onLoadBookInfoSuccess(BookDetailInfo detailInfo) {
        // Any of three gaps (no detail, no book in it, or a blank site id) is treated as a failed
        // lookup.
        if (detailInfo == null || detailInfo.getBook() == null
                || StringUtils.isBlank(detailInfo.getBook().siteId)) {
            if (null != callback) {
                // The error carries a fixed code and a message ending with the book id, so the
                // report shows which book had no source.
                IflyException error = new IflyException("-9996", "请求源信息失败:" + book.getBookId());
                callback.onError(error);
                // onFinish follows onError so the caller sees the load end.
                callback.onFinish();
            }
        } else {
            resultCallback.onSiteId(book, detailInfo.getBook().siteId);
        }
    }

    @Override
    public void onLoadBookInfoFailure(IflyException error) {
        if (null != callback) {
            callback.onError(error);
            callback.onFinish();
        }
    }

    @Override
    public void onLoadBookInfoEnd() {

    }

}
