/*
 * Parses a chapter from a saved file: it reads the bytes, lets the SourceSite build a TextChapter
 * from them, and posts the result to the UI thread through PostParsedChapterTask. Any exception,
 * including an empty parse result, posts fallback instead, so the caller supplies the alternative
 * path. listener is package-private because PostParsedChapterTask reads it.
 */
package com.alnedex.hmreader.app.book.e.loader;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.FileUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.SourceSite;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.loader.ChapterLoader.ChapterCallback;

import java.io.File;

class ParseFileTask implements Runnable {

    final File file;
    final SourceSite site;
    final Book book;
    final TextChapterInfo chapterInfo;
    final ChapterCallback listener;

    private final ChapterDownloader downloader;
    final Runnable fallback;

    ParseFileTask(ChapterDownloader downloader, File file, SourceSite site, Book book, TextChapterInfo chapterInfo, ChapterCallback listener, Runnable fallback) {
        this.downloader = downloader;
        this.file = file;
        this.site = site;
        this.book = book;
        this.chapterInfo = chapterInfo;
        this.listener = listener;
        this.fallback = fallback;
    }

    @Override
    public void run() {
        try {
            byte[] data = FileUtils.readFile(file);
            TextChapter chapter = site.parseHtml(data, book, chapterInfo);
            // Turning a null result into an exception sends it down the same fallback path as read
            // or parse errors.
            if (chapter == null) {
                throw new RuntimeException("解析第三方html出来的数据为空");
            }
            Dispatch.getInstance().postByUIThread(new PostParsedChapterTask(this, chapter));
        } catch (Exception e) {
            Dispatch.getInstance().postByUIThread(fallback);
        }
    }
}
