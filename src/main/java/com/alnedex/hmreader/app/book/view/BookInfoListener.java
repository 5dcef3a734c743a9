/*
 * Callback contract for loading a book's detail: the start and end events bracket one load, with
 * either the detail or the failure reported between them.
 */
package com.alnedex.hmreader.app.book.view;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.BookDetailInfo;

/**
 * Book detail load events: start, the detail, a failure, then end.
 */
public interface BookInfoListener {

    void onLoadBookInfoStart();

    void onLoadBookInfoSuccess(BookDetailInfo detailInfo);

    void onLoadBookInfoFailure(IflyException exception);

    void onLoadBookInfoEnd();

}
