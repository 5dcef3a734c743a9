/*
 * Four callbacks: success carries the bought chapter and the server's order info, and error
 * carries the exception.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;

/**
 * Progress and result of buying a chapter.
 */
public interface OrderListener {

    void onPayStart();

    void onPaySuccess(TextChapter chapter, OrderChapterInfo orderChapterInfo);

    void onPayError(IflyException exception);

    void onPayFinish();

}
