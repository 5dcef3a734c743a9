/*
 * Single-method callback, implemented by whoever requests chapters, that receives each finished
 * TextChapter together with its current-chapter flag.
 */
package com.alnedex.hmreader.common.widget;

import com.alnedex.hmreader.app.bean.TextChapter;

/**
 * Receives a chapter that was asked for on behalf of the book view. The flag tells whether the
 * chapter is the one being read now (and so should be shown) or only a neighbour.
 */
public interface ChapterLoadListener {

    void onChapterLoaded(TextChapter textChapter, boolean isCurrentChapter);

}
