/*
 * Adapts the untyped network response for a book's chapter charge data into a typed list for a
 * ChargeInfoLoader.ChargeInfoCallback. Each entry is stamped with the requesting book's id before
 * the list is delivered, and failures are forwarded as errors. With a null callback only the
 * stamping happens.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;

import java.util.List;

class ChaptersChargeCallback extends ActionCallback {
    final ChargeInfoLoader.ChargeInfoCallback callback;
    final Book book;
    final ChargeInfoLoader owner;

    ChaptersChargeCallback(final ChargeInfoLoader loader, final Book book2, final ChargeInfoLoader.ChargeInfoCallback callback2) {
        super();
        this.owner = loader;
        this.book = book2;
        this.callback = callback2;
    }

    @Override
    public void onResponse(Object object) {
        // Unchecked cast; a list holding other element types would fail with a ClassCastException
        // in the stamping loop.
        onChargeInfo((List<ChaptersChargeInfo>) (List) object);
    }

    public void onChargeInfo(List<ChaptersChargeInfo> list) {
        // Null or empty lists skip stamping but are still passed to the callback unchanged.
        if (!ListUtils.isEmpty(list)) {
            for (ChaptersChargeInfo info : list) {
                info.bookId = this.book.bookId;
            }
        }
        if (this.callback != null) {
            this.callback.onChargeInfoLoaded(list);
        }
    }

    @Override
    public void onFailure(IflyException error) {
        if (this.callback != null) {
            this.callback.onChargeInfoError(error);
        }
    }
}
