/*
 * Receives the network result of one chapter request from ChapterLoader.loadChapter. A chapter
 * with content is saved to disk by a SaveChapterTask, put in the memory cache and passed to every
 * callback registered under its "bookId:chapterIndex" key, which is then removed. onStart,
 * onFinish, errors and unavailable chapters go only to the callback this instance was built with.
 * Failures with code "6004" from any source other than "download" become a pay prompt.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.List;

class OnlineChapterCallback extends ActionCallback {

    final ChapterLoader owner;
    /**
     * May be null; ChapterLoader still makes the request in that case.
     */
    final ChapterLoader.ChapterCallback callback;
    final int chapterId;
    final Book book;
    final int chapterIndex;
    /**
     * The same value as ChapterLoader's cacheKey, used to find and remove the waiting callbacks.
     */
    final String bookKey;
    final String source;

    OnlineChapterCallback(ChapterLoader owner, ChapterLoader.ChapterCallback callback, final int chapterId, final Book book, final int chapterIndex, final String bookKey, final String source) {
        this.owner = owner;
        this.callback = callback;
        this.chapterId = chapterId;
        this.book = book;
        this.chapterIndex = chapterIndex;
        this.bookKey = bookKey;
        this.source = source;
    }

    @Override
    public void onStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onResponse(Object data) {
        TextChapter textChapter = (TextChapter) data;
        handleChapter(textChapter);
    }

    public void handleChapter(TextChapter textChapter) {
        // The response is stamped with the requested ids and index, so saving, caching and the
        // book-id check in loadChapter work.
        textChapter.setChapterId(chapterId);
        textChapter.setContentId(book.contentId);
        textChapter.setBookId(book.bookId);
        textChapter.setChapterIndex(String.valueOf(chapterIndex));
        // A non-blank order URL marks the chapter unavailable and takes precedence over any
        // content; nothing is saved or cached then.
        if (!StringUtils.isBlank(textChapter.getOrderUrl())) {
            if (callback != null) {
                callback.onChapterUnavailable(textChapter);
            }
        } else if (!StringUtils.isBlank(textChapter.content())) {
            // The chapter is saved in the background while it is cached in memory at once.
            owner.new SaveChapterTask().execute(textChapter);
            owner.cacheChapter(textChapter);
            List<ChapterLoader.ChapterCallback> chapterCallbacks = owner.chapterCallbacks.get(bookKey);
            if (!ListUtils.isEmpty(chapterCallbacks)) {
                for (ChapterLoader.ChapterCallback loaderCallback : chapterCallbacks) {
                    if (loaderCallback != null) {
                        // Registered callbacks get onChapterLoaded here; only the callback given
                        // at construction gets onFinish, from onFinish below.
                        loaderCallback.onChapterLoaded(textChapter);
                    }
                }
                owner.chapterCallbacks.remove(bookKey);
            } else {
                Logging.e("ChapterLoader", "load chapter callbacks is empty");
            }
        } else {
            if (callback != null) {
                callback.onChapterUnavailable(textChapter);
            }
        }
    }

    @Override
    public void onFailure(IflyException e) {
        // A null exception yields onError(null) and no report.
        if (e == null) {
            if (callback != null) {
                callback.onError(null);
            }
        } else {
            // E.g. code "6004" with any source other than "download", including null since the
            // constant is compared first, leads to onPayRequired; the same code with source
            // "download" leads to onError.
            if (!"download".equals(source) && "6004".equals(e.getCode())) {
                if (callback != null) {
                    // Placeholder chapter with empty text. It only carries the ids, index,
                    // error code and the book's chapter price for the pay prompt.
                    TextChapter textChapter = new TextChapter("");
                    textChapter.chapterIndex = String.valueOf(chapterIndex);
                    textChapter.setBookId(book.bookId);
                    textChapter.setContentId(book.contentId);
                    textChapter.setCode(e.getCode());
                    textChapter.setChapterId(chapterId);
                    textChapter.price = book.price;
                    textChapter.promotionPrice = book.promotionPrice;
                    callback.onPayRequired(textChapter);
                }
            } else {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            // Only failures carrying an underlying exception are reported, wrapped with the book
            // and chapter ids.
            if (e.getException() != null) {
                String error = "[LOAD_CHAPTER_ERROR]加载信息错误"
                        +" bookId = "+book.bookId+
                        "chapterId ="+chapterId+"\n";
                ExceptionHandler.report("error.screen.blank", new Exception(error, e.getException()));
            }
        }
    }

    @Override
    public void onFinish() {
        // onFinish reaches only the callback given at construction, not others registered under
        // the same key.
        super.onFinish();
        if (callback != null) {
            callback.onFinish();
        }
    }
}
