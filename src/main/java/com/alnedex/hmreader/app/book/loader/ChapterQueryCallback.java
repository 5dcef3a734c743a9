/*
 * Handles the chapter reload that OrderPayManager.queryChapterInfo starts after a non-VT9
 * purchase. A loaded chapter goes to the manager's payListener as a pay success, together with the
 * saved order info. A failed load starts another query with the retry count raised by one, and
 * once the limit is reached the error goes to the listener. Start, finish, pay-required and
 * unavailable events are ignored.
 */
package com.alnedex.hmreader.app.book.loader;

import android.content.Context;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;

/**
 * 查询章节信息回调
 */
class ChapterQueryCallback implements ChapterLoader.ChapterCallback {
    final Context context;
    final OrderChapterInfo info;
    final int chapterId;
    final int index;
    final OrderPayManager owner;
    final Book book;
    final int retryCount;

    ChapterQueryCallback(final OrderPayManager manager, final OrderChapterInfo orderChapterInfo, final int retryCount, final Context context, final Book book, final int chapterId, final int index) {
        this.owner = manager;
        this.info = orderChapterInfo;
        this.retryCount = retryCount;
        this.context = context;
        this.book = book;
        this.chapterId = chapterId;
        this.index = index;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onChapterLoaded(TextChapter chapter) {
        Logging.d("fgtian", "查询章节信息成功");
        if (owner.payListener != null) {
            owner.payListener.onPaySuccess(chapter, info);
        }
    }

    @Override
    public void onError(IflyException e) {
        Logging.d("fgtian", "查询章节信息失败");
        // The first query runs with count 0, so the load is tried at most six times: failures at
        // counts 0 to 4 retry, and a failure at count 5 reports the error, or nothing if no
        // listener is set.
        if (retryCount < 5) {// 查询失败时重试,最多5次
            owner.queryChapterInfo(context, book, chapterId, index, info, retryCount + 1);
        } else if (owner.payListener != null) {
            owner.payListener.onPayError(e);
        }
    }

    @Override
    public void onFinish() {
    }

    /**
     * A pay-required or unavailable chapter makes no listener call, so the caller hears neither
     * success nor error.
     */
    @Override
    public void onPayRequired(TextChapter chapter) {
    }

    @Override
    public void onChapterUnavailable(TextChapter chapter) {
    }
}
