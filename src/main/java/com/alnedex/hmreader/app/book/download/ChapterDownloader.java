/*
 * Downloads a run of chapter texts for one book, one chapter at a time. downloadChapters checks
 * storage and any running download for the book, then queues DownloadChapterTask, which calls
 * startDownload. That registers the instance in a static map by book id and loads the chapter list
 * in pages of 100 through ChapterListLoader. Each chapter is either skipped when already stored or
 * fetched from its URL with the shared OkHttp client. ChapterResponseCallback stores the text and
 * calls downloadNext, which advances until totalChapters are counted. Listener calls are posted to
 * the UI thread through a weak reference, and finishing unregisters the book and reports
 * statistics.
 */
package com.alnedex.hmreader.app.book.download;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterDownloadInfo;
import com.alnedex.hmreader.app.book.listener.ChapterListListener;
import com.alnedex.hmreader.app.book.loader.ChapterListLoader;
import com.alnedex.hmreader.common.dao.BookshelfManager;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;
import com.alnedex.hmreader.common.util.ChapterTextCodec;
import com.alnedex.hmreader.common.util.Statistics;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jsoup.helper.StringUtil;

public class ChapterDownloader implements ChapterListListener {
    /**
     * Built lazily by initHttpClient, which must run before the first requestChapterUrl;
     * DownloadChapterTask calls it before starting.
     */
    private static OkHttpClient httpClient;
    /**
     * Holds the running downloader per book id: downloadChapters refuses a new start while it is
     * downloading, and setBookListener reattaches listeners through it. The entry is removed on
     * completion or error.
     */
    private static Map<String, ChapterDownloader> downloaders = new HashMap<>();
    /**
     * Held weakly so the download does not keep a listener alive; the notify runnables read it
     * later and skip a cleared one.
     */
    WeakReference<DownloadListener> listenerRef;
    String bookId;
    private List<TextChapterDownloadInfo> chapterInfos;
    private ChapterListLoader chapterListRequester = new ChapterListLoader(this);
    private boolean useVt9Storage;
    /**
     * Counts every chapter handled, whether skipped, failed or written, and is compared against
     * totalChapters.
     */
    int downloadedCount;
    int totalChapters;
    /**
     * Chapter ids are 1-based and grouped in pages of 100: ids 1 to 100 form page 1, ids 101 to
     * 200 form page 2.
     */
    int currentChapterId;
    private TextChapterDownloadInfo currentChapterInfo;
    /**
     * Set once the run completes or fails, so a late downloadNext does nothing.
     */
    private boolean finished;
    private boolean hasListener;
    boolean downloading;
    int successCount;

    ChapterDownloader() {
    }

    /**
     * Same teardown as handleComplete but notifies onError; the notification is posted only while
     * a listener is still referenced.
     */
    private void handleError() {
        if (listenerRef != null && listenerRef.get() != null) {
            Dispatch.getInstance().postDelayedByUIThread(new ErrorNotifyRunnable(this), 0L);
        }
        downloaders.remove(bookId);
        downloading = false;
        finished = true;
        reportDownloadStats();
    }

    private void handleComplete() {
        if (listenerRef != null && listenerRef.get() != null) {
            Dispatch.getInstance().postDelayedByUIThread(new CompleteNotifyRunnable(this), 0L);
        }
        downloaders.remove(bookId);
        downloading = false;
        finished = true;
        reportDownloadStats();
    }

    /**
     * Sends the event only if at least one chapter body was received; the flag is "0" when the run
     * started with a listener and "1" without.
     */
    private void reportDownloadStats() {
        if (successCount != 0) {
            Map<String, String> params = new HashMap<>();
            params.put("EVENT_AUDIO_BOOK_ID", bookId);
            params.put("EVENT_DOWNLOAD_CHAPTER_NUM", String.valueOf(successCount));
            params.put("EVENT_DOWNLOAD_CHAPTER_FLAG", hasListener ? "0" : "1");
            Statistics.onEvent("EVENT_DOWNLOAD_CHAPTER", params);
        }
    }

    /**
     * Writes only non-blank content from a successful response, into the same storage that
     * prepareNextChapter checks; a write failure is printed and the chain continues.
     */
    void writeChapterContent(String chapterContent, boolean complete) {
        if (!StringUtils.isBlank(chapterContent) && complete) {
            try {
                FileUtils.writeDataToFile(useVt9Storage ? AudioDownloadManager.getInstance().getVt9ChapterPath(bookId, currentChapterId)
                        : AudioDownloadManager.getInstance().getChapterPath(bookId, currentChapterId), ChapterTextCodec.encode(chapterContent));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts the chapter just handled, posts progress, then either completes or moves to the next
     * id. Example with start 99 and total 3: after 99 the count is 1 and the id becomes 100, taken
     * from the loaded page; after 100 the count is 2 and the id becomes 101, which starts page 2
     * and loads it first; after 101 the count is 3, so the run completes.
     */
    final void downloadNext() {
        if (!finished) {
            downloadedCount++;
            Dispatch.getInstance().postDelayedByUIThread(new ProgressNotifyRunnable(this), 0L);
            if (downloadedCount >= totalChapters) {
                handleComplete();
            } else {
                currentChapterId++;
                // Ids 1, 101, 201 and so on begin a new page of 100, so that page is loaded and
                // onLoaded resumes the chain.
                if (downloadedCount > 0 && currentChapterId % 100 == 1) {
                    requestChapterList();
                } else {
                    prepareNextChapter();
                }
            }
        }
    }

    /**
     * Maps the id to its position in the loaded page: id 1 gives 0, id 100 gives 99, id 250 gives
     * 49. The entry's own chapter id is then adopted.
     */
    private void prepareNextChapter() {
        int index = currentChapterId % 100;
        if (index == 0) {
            index = 99;
        } else {
            index--;
        }
        if (chapterInfos != null && chapterInfos.size() > index) {
            currentChapterInfo = chapterInfos.get(index);
        } else {
            handleComplete();
        }
        if (currentChapterInfo != null) {
            currentChapterId = currentChapterInfo.getChapterId();
        }
        // A chapter already stored is counted without any network request by calling downloadNext
        // directly.
        if (!useVt9Storage) {
            if (!AudioDownloadManager.getInstance().isChapterDownloaded(bookId, currentChapterId)) {
                requestCurrentChapter();
            } else {
                downloadNext();
            }
        } else {
            if (!AudioDownloadManager.getInstance().isVt9ChapterDownloaded(bookId, currentChapterId)) {
                requestCurrentChapter();
            } else {
                downloadNext();
            }
        }
    }

    /**
     * A missing entry or blank URL is counted as handled and the chain moves on.
     */
    private void requestCurrentChapter() {
        if (currentChapterInfo == null || StringUtil.isBlank(currentChapterInfo.getChapterUrl())) {
            downloading = false;
            downloadNext();
        } else {
            requestChapterUrl(currentChapterInfo.getChapterUrl());
        }
    }

    /**
     * Records the run, chooses storage by whether the book is on the bookshelf, registers this
     * instance and requests the first page; work continues in onLoaded. A failure in the start
     * statistic is ignored.
     */
    final void startDownload(String bookId, int beginChapterId, int downloadTotalChapters, DownloadListener listener) {
        hasListener = listener != null;
        this.bookId = bookId;
        listenerRef = new WeakReference<>(listener);
        currentChapterId = beginChapterId;
        totalChapters = downloadTotalChapters;
        downloading = true;
        useVt9Storage = BookshelfManager.getInstance().isOnShelf(bookId);
        downloaders.put(bookId, this);
        requestChapterList();
        try {
            Statistics.reportChapterDownload(bookId, "1", String.valueOf(totalChapters));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestChapterList() {
        String userId = PreferenceUtils.getInstance().getString("app_user_id");
        // Page of the current id, for example id 250 gives 249 / 100 + 1 = 3; the page size of 100
        // matches the modulo steps in prepareNextChapter and downloadNext.
        int page = (currentChapterId - 1) / 100 + 1;
        chapterListRequester.loadPage(userId, bookId, page, 100);
    }

    /**
     * Requests only when StringUtils.isHttpUrl accepts the URL; the response arrives on
     * ChapterResponseCallback, which continues the chain.
     */
    private void requestChapterUrl(String chapterUrl) {
        Request.Builder builder = new Request.Builder();
        if (StringUtils.isHttpUrl(chapterUrl)) {
            builder.url(chapterUrl);
            Request request = builder.build();
            httpClient.newCall(request).enqueue(new ChapterResponseCallback(this));
        }
    }

    /**
     * Double-checked lazy creation with 30-second connect and read timeouts and retry on
     * connection failure.
     */
    static void initHttpClient() {
        if (httpClient == null) {
            synchronized (ChapterDownloader.class) {
                if (httpClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(30L, TimeUnit.SECONDS);
                    builder.retryOnConnectionFailure(true);
                    builder.readTimeout(30L, TimeUnit.SECONDS);
                    httpClient = builder.build();
                }
            }
        }
    }

    /**
     * 下载章节内容
     */
    public static void downloadChapters(String bookId, int beginChapterId, int totalChapters, DownloadListener listener) {
        // Does nothing when storage is short, when the count is zero, or when the book already has
        // a downloader still downloading. onStart runs on the caller's thread before the task is
        // queued.
        if (FileUtils.hasEnoughStorageSpace() && totalChapters != 0) {
            ChapterDownloader downloader = downloaders.get(bookId);
            if (downloader == null || !downloader.downloading) {
                if (listener != null) {
                    listener.onStart(totalChapters);
                }
                CommonExecutor.execute(new DownloadChapterTask(totalChapters, bookId, beginChapterId, listener));
            }
        }
    }

    public void setListener(DownloadListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Ignores a null book, a blank id, or a book with no registered downloader.
     */
    public static void setBookListener(Book book, DownloadListener listener) {
        if (book == null || StringUtils.isBlank(book.bookId)) {
            return;
        }
        ChapterDownloader downloader = downloaders.get(book.bookId);
        if (downloader != null) {
            downloader.setListener(listener);
        }
    }

    @Override
    public void onStart() {

    }

    /**
     * A null or empty page is ignored; otherwise it replaces the previous page and the current
     * chapter is picked from it.
     */
    @Override
    public void onLoaded(List<TextChapterDownloadInfo> chapterList) {
        if (!ListUtils.isEmpty(chapterList)) {
            chapterInfos = chapterList;
            prepareNextChapter();
        }
    }

    /**
     * Reports the loading failure and ends the run as an error.
     */
    @Override
    public void onError(IflyException e) {
        ExceptionHandler.report("error.download.chapters", new Exception(e == null ? "" : e.toString()));
        handleError();
    }

    @Override
    public void onFinish() {

    }
}
