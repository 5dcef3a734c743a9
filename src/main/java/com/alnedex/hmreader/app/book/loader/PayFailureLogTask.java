/*
 * Builds a failure report for an automatic payment from the owning AutoPayCallback's book,
 * chapter, index and charged price plus the error, and sends it to ExceptionHandler under
 * "error.pay". AutoPayCallback runs it through CommonExecutor.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.common.util.ExceptionHandler;

class PayFailureLogTask implements Runnable {
    final IflyException error;
    final AutoPayCallback owner;

    PayFailureLogTask(final AutoPayCallback callback, final IflyException e) {
        this.owner = callback;
        this.error = e;
    }

    @Override
    public void run() {
        StringBuilder builder = new StringBuilder();
        builder.append("购买书籍/章节失败: bookid=").append(owner.book.getBookId()).append(", isVt9=").append(owner.book.isVt9Book()).
                append(", chapterid=").append(owner.chapter.getChapterId()).append(", index=").append(owner.index).
                append(", price=").append(owner.price).append(", msg=").append(String.valueOf(error));
        ExceptionHandler.report("error.pay", new Exception(builder.toString()));
    }
}
