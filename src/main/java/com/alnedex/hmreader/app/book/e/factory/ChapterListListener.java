/*
 * Receives a book's chapter list once it has loaded.
 */
package com.alnedex.hmreader.app.book.e.factory;

import com.alnedex.hmreader.app.bean.TextChapterInfo;

import java.util.List;

public interface ChapterListListener {

    void onChaptersLoaded(List<TextChapterInfo> chapters);

}
