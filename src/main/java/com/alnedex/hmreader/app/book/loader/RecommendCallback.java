/*
 * Turns the answer to a recommendation request into exactly one of three view calls: no
 * recommendation, the recommendation itself, or the error.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.BookRecommendation;
import com.alnedex.hmreader.app.book.view.RecommendView;

/**
 * A recommendation without a page to show counts as none.
 */
class RecommendCallback extends ActionCallback<BookRecommendation> {

    private final RecommendView view;

    RecommendCallback(RecommendView view) {
        this.view = view;
    }

    @Override
    public void onResponse(BookRecommendation recommendation) {
        // A non-null recommendation with a blank h5Url is handled like a null answer, so
        // setRecommendation only ever receives one with a non-blank h5Url.
        if (recommendation == null || StringUtils.isBlank(recommendation.h5Url)) {
            view.onNoRecommendation();
        } else {
            view.setRecommendation(recommendation);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        view.onError(e);
    }
}
