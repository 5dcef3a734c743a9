/*
 * Builds GET requests for the app server's book endpoints, tells RequestManager which type to
 * parse the data into, and queues them. Each method returns the queued okhttp Call so the caller
 * can cancel it, and results arrive through the ActionCallback passed in.
 */
package com.alnedex.hmreader.app.book.model;

import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookDetailInfo;
import com.alnedex.hmreader.app.bean.TextChapter;

import java.util.List;

import okhttp3.Call;

/**
 * The app server's book calls: a chapter's text, a book's detail and a page of the book list.
 */
public class BookNetworkModel {

    /**
     * GET book/chapter. The server answers code "6004" for a chapter that must be paid first.
     */
    public Call requestChapter(Book book, int chapterId, String source, int chapterIndex,
                               ActionCallback<TextChapter> callback) {
        // chapterId and chapterIndex are separate values, both sent as strings, and source is
        // passed through unchanged.
        Request request = Request.newInstance()
                .get()
                .url("book/chapter")
                .addParam("bookId", book.getBookId())
                .addParam("chapterId", String.valueOf(chapterId))
                .addParam("chapterIndex", String.valueOf(chapterIndex))
                .addParam("source", source)
                .type(TextChapter.class)
                .callback(callback);
        return RequestManager.getInstance().enqueue(request);
    }

    /**
     * GET book/detail; data {"book": Book}.
     */
    public Call requestBookInfo(String bookId, ActionCallback<BookDetailInfo> callback) {
        Request request = Request.newInstance()
                .get()
                .url("book/detail")
                .addParam("bookId", bookId)
                .type(BookDetailInfo.class)
                .callback(callback);
        return RequestManager.getInstance().enqueue(request);
    }

    /**
     * GET book/list; data [Book], one page.
     */
    public Call loadBooks(int pageIndex, int pageSize, ActionCallback<List<Book>> callback) {
        // The caller's page numbers are sent as is, with no offset applied. A TypeToken subclass
        // is needed so Gson keeps the List<Book> element type, which a plain class literal would
        // lose to erasure.
        Request request = Request.newInstance()
                .get()
                .url("book/list")
                .addParam("page", String.valueOf(pageIndex))
                .addParam("size", String.valueOf(pageSize))
                .type(new TypeToken<List<Book>>() {
                }.getType())
                .callback(callback);
        return RequestManager.getInstance().enqueue(request);
    }
}
