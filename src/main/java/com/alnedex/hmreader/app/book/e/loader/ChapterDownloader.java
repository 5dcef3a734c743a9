/*
 * Fetches third-party chapter content in two styles. downloadChapter and prefetchChapter fill the
 * on-disk chapter and cache files and report through DownloadCallback with an opaque extraInfo
 * tag. fetchChapter loads a chapter into a ChapterCallback: it reads a local file when one is
 * present and otherwise issues an OkHttp request whose Call is attached to the returned handler.
 * Files are found through AudioDownloadManager by book id, site id and chapter id.
 */
package com.alnedex.hmreader.app.book.e.loader;

import okhttp3.Request;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.AsyncNetworkHandler;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.SourceSite;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;

import java.io.File;

public class ChapterDownloader {

    /**
     * Set to true by the flag constructor or whenever downloadChapter schedules a task.
     */
    boolean busy;

    public ChapterDownloader() {
        this(false);
    }

    public ChapterDownloader(boolean busy) {
        this.busy = busy;
    }

    public void downloadChapter(final Book book,
                                final String sourceId,
                                final TextChapterInfo chapterInfo,
                                final DownloadCallback callback,
                                final Object extraInfo) {
        // Invalid input fails fast: the callback gets onFailure with the same extraInfo and no
        // task is scheduled, so a blank site id never reaches the executor.
        if (book == null || StringUtils.isBlank(sourceId) || chapterInfo == null) {
            if (null != callback) {
                callback.onFailure(extraInfo);
            }
            return;
        }
        busy = true;
        CommonExecutor.execute(new ChapterDownloadTask(this, chapterInfo, extraInfo, book, sourceId, callback));
    }

    public CallHandler fetchChapter(final Book book, final SourceSite site,
                                    final TextChapterInfo info,
                                    final ChapterLoader.ChapterCallback callback) {
        if (info == null || site == null || book == null) {
            return null;
        }
        AsyncNetworkHandler callHandler = new AsyncNetworkHandler();
        // The handler is returned at once; its Call is set later, and only if the chapter is not
        // found on disk and ChapterRequestTask runs.
        loadChapterFromCache(book, site, info, callback,
                new ChapterRequestTask(this, book, site,
                        info, callback, callHandler));

        return callHandler;
    }

    public void prefetchChapter(Book book, String sourceId, TextChapterInfo chapterInfo) {
        String bookId = book.getBookId();
        int infoId = chapterInfo.getChapterId();
        File realFile = AudioDownloadManager.getInstance().getChapterFile(bookId, sourceId, infoId);
        File cacheFile = AudioDownloadManager.getInstance().getCacheFile(bookId, sourceId, infoId);
        // Requests only when neither the chapter file nor the cache file exists, passing no
        // callback and a tag of 0.
        if ((realFile == null || !realFile.exists())
                && (cacheFile == null || !cacheFile.exists())) {
            requestChapter(book, sourceId, chapterInfo, null, 0);
        }
    }

    /**
     * 异步请求章节内容
     */
    final void requestChapter(final Book book, final String sourceId,
                              final TextChapterInfo chapterInfo,
                              final DownloadCallback callback,
                              final Object extraInfo) {
        String url = chapterInfo.getUrl();
        // A chapter with a blank URL cannot be requested and is reported through onFailure.
        if (StringUtils.isBlank(url)) {
            if (null != callback) {
                callback.onFailure(extraInfo);
            }
            return;
        }
        // OkHttp runs ChapterFetchCallback on its own callback thread, not the caller's.
        RequestManager.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build())
                .enqueue(new ChapterFetchCallback(this, callback, extraInfo, book, sourceId, chapterInfo));
    }

    final okhttp3.Call requestChapterCall(Book book, SourceSite site,
                                       TextChapterInfo chapterInfo,
                                       ChapterLoader.ChapterCallback callback) {
        String url = chapterInfo.getUrl();
        okhttp3.Call call = null;
        // A blank URL ends the load with onError and then onFinish and returns a null Call, which
        // ChapterRequestTask still sets on the handler.
        if (StringUtils.isBlank(url)) {
            if (null != callback) {
                callback.onError(new IflyException("-9999", "服务端返回的目录中,url为空: " + url));
                callback.onFinish();
            }
            return call;
        }
        call = RequestManager.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build());
        // onStart fires before enqueue, so the caller sees the start before any response callback.
        if (null != callback) {
            callback.onStart();
        }
        call.enqueue(new HtmlFetchCallback(this, callback, site, book, chapterInfo));
        return call;
    }

    void saveChapterData(byte[] data, Book book,
                                 String sourceId,
                                 int chapterIndex,
                                 boolean cache) {
        File file = null;
        // The cache flag selects the cache file; otherwise the chapter file is written.
        if (cache) {
            file = AudioDownloadManager.getInstance().getCacheFile(book.getBookId(),
                    sourceId, chapterIndex);
        } else {
            file = AudioDownloadManager.getInstance().getChapterFile(book.getBookId(),
                    sourceId, chapterIndex);
        }
        FileUtils.writeDataToFile(file, data);
    }

    private void loadChapterFromCache(final Book book,
                                      final SourceSite site,
                                      final TextChapterInfo info,
                                      final ChapterLoader.ChapterCallback callback,
                                      final Runnable runnable) {
        String siteId = String.valueOf(site.siteId);
        int infoId = info.getChapterId();
        // The chapter file takes precedence; the cache file is consulted only when the chapter
        // file is absent.
        File file = AudioDownloadManager.getInstance().getChapterFile(book.getBookId(), siteId, infoId);
        if (file == null || !file.exists()) {
            file = AudioDownloadManager.getInstance().getCacheFile(book.getBookId(), siteId, infoId);
        }
        // An empty file counts as missing: for example, no chapter file plus a 0-byte cache file
        // still goes to the network. The fallback runnable is posted to the UI thread, where
        // ChapterRequestTask creates the Call.
        if (file == null || !file.exists() || file.length() <= 0) {
            Dispatch.getInstance().postByUIThread(runnable);
            return;
        }
        CommonExecutor.execute(new ParseFileTask(this, file, site, book, info, callback, runnable));
    }

    void reportError(String code,
                             String subCode,
                             Exception e,
                             ChapterLoader.ChapterCallback callback) {
        // The cause is kept on the IflyException, and the error is delivered on the UI thread.
        IflyException error = new IflyException(code, subCode);
        error.setException(e);
        Dispatch.getInstance().postByUIThread(new PostErrorTask(this, callback, error));
    }

    /**
     * Result interface for downloadChapter; extraInfo comes back as passed, so callers can match a
     * response to its request.
     */
    public interface DownloadCallback {

        void onSuccess(Object extraInfo);

        void onFailure(Object extraInfo);

    }

}
