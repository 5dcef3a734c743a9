/*
 * Builds and queues the purchase request for one chapter. The user id comes from UserSession and
 * the price from the optional ChapterOrderParams. The answer is parsed as OrderChapterInfo and
 * handed to OrderSyncCallback, which reports to the ChapterSyncListener given at construction.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.view.ChapterOrderParams;
import com.alnedex.hmreader.app.book.view.ChapterSyncListener;
import com.alnedex.hmreader.common.util.UserSession;

/**
 * Orders a chapter of a VT9 book through the VT9 charge system: POST to the chapter's order URL,
 * or to vt9/order when the chapter has none (userId, bookId, chapterId, chapterIndex, price);
 * data: OrderChapterInfo with the chapter bought.
 */
public class Vt9OrderHelper {

    private final ChapterSyncListener listener;
    private final ChapterOrderParams params;

    public Vt9OrderHelper(ChapterSyncListener listener, ChapterOrderParams params) {
        this.listener = listener;
        this.params = params;
    }

    /**
     * @param index the chapter's index in the book
     */
    public void orderChapter(Book book, TextChapter chapter, int index) {
        // The chapter's own order URL wins. A URL that StringUtils.isBlank rejects falls back to
        // the shared vt9/order path.
        String url = StringUtils.isBlank(chapter.getOrderUrl()) ? "vt9/order" : chapter.getOrderUrl();
        // The chapter id and the index passed by the caller are sent as separate string
        // parameters, so index must be the chapter's place in the book, not its id.
        Request request = Request.newInstance()
                .post()
                .url(url)
                .addParam("userId", UserSession.getUserId())
                .addParam("bookId", book.getBookId())
                .addParam("chapterId", String.valueOf(chapter.getChapterId()))
                .addParam("chapterIndex", String.valueOf(index))
                .type(OrderChapterInfo.class)
                .callback(new OrderSyncCallback(listener));
        // Without params the price parameter is left out, and the request is otherwise the same.
        if (params != null) {
            request.addParam("price", params.price);
        }
        // The returned call is not kept, so an order cannot be cancelled through this helper.
        RequestManager.getInstance().enqueue(request);
    }
}
