/*
 * Callbacks for ordering a chapter: the order's result arrives as an OrderChapterInfo, and a
 * failure arrives as an IflyException.
 */
package com.alnedex.hmreader.app.book.view;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;

/**
 * Follows the ordering of a chapter: start, the order placed (with the chapter ordered), an
 * error, and the end.
 */
public interface ChapterSyncListener {

    void onStart();

    void onFinish();

    void onError(IflyException e);

    void onOrderInfo(OrderChapterInfo orderChapterInfo);
}
