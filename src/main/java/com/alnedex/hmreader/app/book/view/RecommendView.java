/*
 * View side of the end-of-book recommendation, with one method for each outcome: a recommendation,
 * a failure, or none from the server.
 */
package com.alnedex.hmreader.app.book.view;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.BookRecommendation;

/**
 * Shows the books recommended at the end of a book.
 */
public interface RecommendView {

    void setRecommendation(BookRecommendation recommendation);

    void onError(IflyException exception);

    /**
     * The server has no recommendation for the book.
     */
    void onNoRecommendation();
}
