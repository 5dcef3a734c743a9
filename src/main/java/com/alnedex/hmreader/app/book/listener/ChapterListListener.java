/*
 * Callbacks for loading one catalog page with download urls: start and finish signals, plus either
 * the loaded list or the error.
 */
package com.alnedex.hmreader.app.book.listener;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.TextChapterDownloadInfo;

import java.util.List;

/**
 * One page of a catalog with the chapters' download urls.
 */
public interface ChapterListListener {

    void onStart();

    void onLoaded(List<TextChapterDownloadInfo> chapterList);

    void onError(IflyException e);

    void onFinish();

}
