/*
 * Sends the reading positions of several books in one POST and parses the answer as
 * BookUpdateInfoWrapper. The queued Call is returned so the caller can cancel it.
 */
package com.alnedex.hmreader.app.book.model;

import com.google.gson.Gson;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.app.bean.BookUpdateInfoWrapper;

import java.util.List;

import okhttp3.Call;

/**
 * Sends the chapter each book was last read at and gets back the books' latest state.
 */
public class BookRecordModel {

    /** One book and the chapter it was read at. */
    public static class ChapterRecord {
        /**
         * Boxed Longs, so a null id is left out by Gson's default serialization rather than sent
         * as zero.
         */
        public Long bookId;
        public Long chapterId;

        public ChapterRecord(Long bookId, Long chapterId) {
            this.bookId = bookId;
            this.chapterId = chapterId;
        }
    }

    /**
     * POST book/updates with records = [{"bookId", "chapterId"}]; data {"books": [BookUpdateInfo]}.
     */
    public Call queryChapterUpdates(List<ChapterRecord> records, ActionCallback<BookUpdateInfoWrapper> callback) {
        // The whole list travels as one JSON string in the records parameter, not as separate
        // parameters. An empty list is sent as [].
        Request request = Request.newInstance()
                .post()
                .url("book/updates")
                .addParam("records", new Gson().toJson(records))
                .type(BookUpdateInfoWrapper.class)
                .callback(callback);
        return RequestManager.getInstance().enqueue(request);
    }
}
