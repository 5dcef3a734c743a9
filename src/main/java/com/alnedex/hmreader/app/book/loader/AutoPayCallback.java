/*
 * Receives the progress of an automatic chapter order placed by OrderPayManager.payChapter and
 * relays it to the manager's shared payListener, checking for null before each listener call. On
 * error it queues a failure report through PayFailureLogTask and records a failed pay result. On
 * order info it either hands the ordered chapter straight to the listener for VT9 books, or asks
 * the manager to reload the chapter first for other books. Pay statistics are recorded only when
 * the activity is a BaseActivity.
 */
package com.alnedex.hmreader.app.book.loader;

import android.app.Activity;
import android.os.Bundle;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.view.ChapterSyncListener;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.util.PayStatistics;

class AutoPayCallback implements ChapterSyncListener {
    /**
     * Amount actually charged; when no promotion applies, payChapter passes the regular price
     * here, so price and originalPrice can be equal.
     */
    final float price;
    final float originalPrice;
    final OrderPayManager owner;
    final Activity activity;
    final Book book;
    final Bundle bundle;
    final TextChapter chapter;
    final int index;

    AutoPayCallback(final OrderPayManager manager, final Book book, final TextChapter chapter, final int index, final float promotionPrice, final Activity activity, final float orgPrice, final Bundle bundle) {
        this.owner = manager;
        this.book = book;
        this.chapter = chapter;
        this.index = index;
        this.price = promotionPrice;
        this.activity = activity;
        this.originalPrice = orgPrice;
        this.bundle = bundle;
    }

    @Override
    public void onStart() {
        if (this.owner.payListener != null) {
            this.owner.payListener.onPayStart();
        }
    }

    @Override
    public void onFinish() {
        if (this.owner.payListener != null) {
            this.owner.payListener.onPayFinish();
        }
    }

    @Override
    public void onError(IflyException e) {
        if (e != null) {
            Logging.d("djtang", "auto pay error : " + e.getMessage());
        }
        // Runs through CommonExecutor; PayFailureLogTask reads book, chapter, index and price back
        // from this callback, which is why those fields are kept.
        CommonExecutor.execute(new PayFailureLogTask(this, e));
        if (this.owner.payListener != null) {
            this.owner.payListener.onPayError(e);
        }
        if (this.activity instanceof BaseActivity) {
            BaseActivity act = (BaseActivity) this.activity;
            // A null exception still records a result, with the code "failed".
            String code = e != null ? e.getCode() : "failed";
            PayStatistics.onPayResult(act.getPageName(), this.book, 1, this.price, this.originalPrice, true, code, this.bundle);
        }
    }

    @Override
    public void onOrderInfo(OrderChapterInfo orderChapterInfo) {
        if (orderChapterInfo != null) {
            // VT9 order info already carries the chapter, so success is reported at once; other
            // books reload the chapter through queryChapterInfo, and ChapterQueryCallback then
            // reports success or retries.
            if (book.isVt9Book()) {
                TextChapter chapter = orderChapterInfo.textChapter;
                if (this.owner.payListener != null) {
                    this.owner.payListener.onPaySuccess(chapter, orderChapterInfo);
                }
            } else {
                this.owner.queryChapterInfo(activity, book, chapter.getChapterId(), index, orderChapterInfo, 0);
            }
            // Success is recorded once the order returns, even for non-VT9 books whose chapter
            // reload may still fail afterwards.
            if (this.activity instanceof BaseActivity) {
                PayStatistics.onPayResult(((BaseActivity) this.activity).getPageName(), this.book, 1, this.price, this.originalPrice, true, "success", this.bundle);
            }
        }
    }
}
