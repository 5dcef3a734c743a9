/*
 * Builds and posts order requests for chapters of a book. Four public entry points each choose an
 * order type and a chapter count, and all of them funnel into the one private order method. The
 * user id is read from UserSession when each request is built, and pay-screen params, when given,
 * are added to every order this helper sends. Server replies go through OrderSyncCallback to the
 * listener, which may be null.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.view.ChapterOrderParams;
import com.alnedex.hmreader.app.book.view.ChapterSyncListener;
import com.alnedex.hmreader.common.util.UserSession;

/**
 * Orders on the app's server (books that are not VT9): one chapter, a run of chapters, the
 * chapters from one on, or the whole book. POST order (type, userId, bookId, chapterId, count,
 * orderType, price, goOn); data: OrderChapterInfo. The answer goes to the listener.
 */
public class ChapterOrderHelper {

    /**
     * Values sent as the type parameter, one for each public order method.
     */
    static final String TYPE_CHAPTER = "chapter";
    static final String TYPE_CHAPTERS = "chapters";
    static final String TYPE_FROM_CHAPTER = "from";
    static final String TYPE_BOOK = "book";

    private final ChapterSyncListener listener;
    private final ChapterOrderParams params;

    /**
     * @param params what the reader agreed to on the pay screen; null when the order is sent
     *               without one (batch and book orders)
     */
    public ChapterOrderHelper(ChapterSyncListener listener, ChapterOrderParams params) {
        this.listener = listener;
        this.params = params;
    }

    public void orderChapter(Book book, TextChapter chapter) {
        // A single-chapter order always sends count 1, with the chapter id as a decimal string.
        order(TYPE_CHAPTER, book, String.valueOf(chapter.getChapterId()), 1);
    }

    /** Orders count chapters from chapterId. */
    public void orderChapters(Book book, String chapterId, int count) {
        order(TYPE_CHAPTERS, book, chapterId, count);
    }

    public void orderFromChapter(Book book, String chapterId, int count) {
        order(TYPE_FROM_CHAPTER, book, chapterId, count);
    }

    public void orderBook(Book book, String chapterId) {
        // A whole-book order sends the book's latestChapterCount as count, starting from the given
        // chapter id.
        order(TYPE_BOOK, book, chapterId, book.latestChapterCount);
    }

    private void order(String type, Book book, String chapterId, int count) {
        Request request = Request.newInstance()
                .post()
                .url("order")
                .addParam("type", type)
                .addParam("userId", UserSession.getUserId())
                .addParam("bookId", book.getBookId())
                .addParam("chapterId", chapterId)
                .addParam("count", String.valueOf(count))
                .type(OrderChapterInfo.class)
                .callback(new OrderSyncCallback(listener));
        // The pay-screen fields are added after the builder chain, so orders made without params
        // carry no orderType, price or goOn at all; goOn is sent as 1 or 0.
        if (params != null) {
            request.addParam("orderType", params.orderType)
                    .addParam("price", params.price)
                    .addParam("goOn", params.goOn ? "1" : "0");
        }
        RequestManager.getInstance().enqueue(request);
    }
}
