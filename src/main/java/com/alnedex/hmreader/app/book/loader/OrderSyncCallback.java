/*
 * Adapts the network ActionCallback to a ChapterSyncListener for order requests. Start, the parsed
 * OrderChapterInfo, failure and finish map one to one onto onStart, onOrderInfo, onError and
 * onFinish, and ChapterOrderHelper creates one for each order.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.book.view.ChapterSyncListener;

/**
 * Hands the server's answer to an order on to the order's ChapterSyncListener, which may be null.
 */
class OrderSyncCallback extends ActionCallback<OrderChapterInfo> {

    /**
     * May be null: every callback checks it, so an order can be sent with no one listening.
     */
    final ChapterSyncListener listener;

    OrderSyncCallback(ChapterSyncListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onResponse(OrderChapterInfo orderChapterInfo) {
        if (listener != null) {
            listener.onOrderInfo(orderChapterInfo);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if (listener != null) {
            listener.onError(e);
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }
}
