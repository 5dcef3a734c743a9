/*
 * Sends the end-of-book recommendation request and leaves the outcome to RecommendCallback, which
 * reports to the same view the presenter was built with.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.app.book.view.RecommendView;

/**
 * Asks the server which books to recommend at the end of a book (path "book/recommend", param
 * bookId; data a BookRecommendation, or null when there is none).
 */
public class RecommendPresenter {

    private final RecommendView view;

    public RecommendPresenter(RecommendView view) {
        this.view = view;
    }

    public void loadRecommendation(String bookId) {
        Request request = Request.newInstance()
                .get()
                .url("book/recommend")
                .addParam("bookId", bookId)
                .callback(new RecommendCallback(view));
        // Returns at once, and the view hears the outcome later through the callback. The returned
        // call is not kept, so this request cannot be cancelled from here.
        RequestManager.getInstance().enqueue(request);
    }
}
