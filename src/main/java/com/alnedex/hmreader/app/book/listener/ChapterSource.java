/*
 * Four callbacks for a catalog load: its start, its end, the loaded chapters, or the exception
 * that stopped it.
 */
package com.alnedex.hmreader.app.book.listener;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

import java.util.List;

/**
 * Catalog load events. The success carries the chapter list and the site id (or list key) it was
 * loaded for.
 */
public interface ChapterSource {

    void onLoadChapterListStart();

    void onLoadChapterListSuccess(List<TextChapterInfo> chapters, String siteId);

    void onLoadChapterListFailure(IflyException exception);

    void onLoadChapterListEnd();

}
