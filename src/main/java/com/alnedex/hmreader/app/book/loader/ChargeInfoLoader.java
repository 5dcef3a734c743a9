/*
 * Asks the server what a run of chapters costs for the current user and hands the parsed list to a
 * ChaptersChargeCallback, together with this loader, the book and the caller's callback. The user
 * id is read from UserSession when the request is built.
 */
package com.alnedex.hmreader.app.book.loader;

import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.List;

/**
 * Loads what downloading a run of chapters costs. GET order/charge?userId=&bookId=&chapterId=&count=
 * (count -1: the rest of the book from the chapter); data: [ChaptersChargeInfo], the run asked
 * for last.
 */
public class ChargeInfoLoader {

    public interface ChargeInfoCallback {
        void onChargeInfoLoaded(List<ChaptersChargeInfo> chargeInfos);

        void onChargeInfoError(IflyException e);
    }

    /**
     * @param startChapter the first chapter of the run; null starts at chapter 1
     */
    public void loadChargeInfo(Book book, TextChapter startChapter, int count, ChargeInfoCallback callback) {
        // The start chapter id is sent as a decimal string and count is passed through unchanged,
        // so -1 reaches the server as given.
        Request request = Request.newInstance()
                .get()
                .url("order/charge")
                .addParam("userId", UserSession.getUserId())
                .addParam("bookId", book.getBookId())
                .addParam("chapterId", String.valueOf(startChapter != null ? startChapter.getChapterId() : 1))
                .addParam("count", String.valueOf(count))
                .type(new TypeToken<List<ChaptersChargeInfo>>() {
                }.getType())
                .callback(new ChaptersChargeCallback(this, book, callback));
        RequestManager.getInstance().enqueue(request);
    }
}
