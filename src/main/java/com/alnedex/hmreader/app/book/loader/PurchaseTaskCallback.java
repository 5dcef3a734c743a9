/*
 * Relays direct-order events from PurchaseTask to the owning manager's payListener, doing nothing
 * for that listener when none is set. Success is reported with the task's own chapter rather than
 * one taken from the order info. Errors also go to ExceptionHandler together with the book's
 * string form.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.book.view.ChapterSyncListener;
import com.alnedex.hmreader.common.util.ExceptionHandler;

class PurchaseTaskCallback implements ChapterSyncListener {
    final PurchaseTask task;

    PurchaseTaskCallback(PurchaseTask task2) {
        this.task = task2;
    }

    @Override
    public void onStart() {
        if (this.task.owner.payListener != null) {
            this.task.owner.payListener.onPayStart();
        }
    }

    @Override
    public void onFinish() {
        if (this.task.owner.payListener != null) {
            this.task.owner.payListener.onPayFinish();
        }
    }

    @Override
    public void onError(IflyException e) {
        String bookInfo = this.task.book.toString();
        // The report is sent even when no listener is registered, and before the listener hears of
        // the error.
        ExceptionHandler.report("error.pay", new Exception("购买书籍失败:" + e + "\n" + bookInfo));
        if (this.task.owner.payListener != null) {
            this.task.owner.payListener.onPayError(e);
        }
    }

    @Override
    public void onOrderInfo(OrderChapterInfo orderChapterInfo) {
        if (this.task.owner.payListener != null) {
            this.task.owner.payListener.onPaySuccess(this.task.chapter, orderChapterInfo);
        }
    }
}
