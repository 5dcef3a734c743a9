/*
 * Contract for loading one chapter's content, which is delivered through the ChapterCallback of
 * the loader package's class of the same simple name, and for handing a Context to the
 * implementation.
 */
package com.alnedex.hmreader.app.book.e.factory;

import android.content.Context;

import com.iflytek.lab.handler.CallHandler;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

public interface ChapterLoader {

    CallHandler loadChapter(Book book, TextChapterInfo chapterInfo,
                                   String sourceId,
                                   com.alnedex.hmreader.app.book.loader.ChapterLoader.ChapterCallback callback);

    void attachContext(Context context);

}
