/*
 * Adapts an ActionCallback to NetworkBookDetailLoader's listener, forwarding start, finish,
 * success and failure only if the listener field is non-null at that moment. onResponse casts the
 * response to BookDetailInfo, so any other response type throws ClassCastException.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.BookDetailInfo;

class BookInfoCallback extends ActionCallback {

    final NetworkBookDetailLoader loader;

    BookInfoCallback(NetworkBookDetailLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loader.listener != null) {
            loader.listener.onLoadBookInfoStart();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (loader.listener != null) {
            loader.listener.onLoadBookInfoEnd();
        }
    }

    @Override
    public void onResponse(Object detailInfo) {
        notifyBookInfo((BookDetailInfo) detailInfo);
    }

    /**
     * Can also be called directly to deliver detail info without going through a response.
     */
    public void notifyBookInfo(BookDetailInfo detailInfo) {
        if (loader.listener != null) {
            loader.listener.onLoadBookInfoSuccess(detailInfo);
        }
    }

    @Override
    public void onFailure(IflyException exception) {
        if (loader.listener != null) {
            loader.listener.onLoadBookInfoFailure(exception);
        }
    }
}
