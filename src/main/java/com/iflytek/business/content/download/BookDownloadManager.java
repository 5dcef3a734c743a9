/*
 * Keeps one process-wide manager that saves a book's catalog as a JSON array file and its chapters
 * as one encrypted file per index, both at paths from BookDownloadConstants.
 * downloadPurchasedChapters starts a run, and downloadChapter walks the range one index at a time,
 * calling itself again from each network callback so only one request is out at once. The
 * downloading and stopped flags are the state shared across those calls: the first refuses a
 * second run, and the second is checked before each next chapter. isChapterCached and
 * getCatalogList read back what the downloads wrote.
 */
package com.iflytek.business.content.download;

import android.content.Context;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.ggread.net.RequestManager;
import com.iflytek.util.common.AESUtil;
import com.iflytek.util.log.Logging;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads GuGu books for reading offline: a book's catalog from the plugin server, and the
 * chapters of a range that the reader may read (free or ordered; the others are skipped), fetched as
 * BookModel loads them for the book's source on its history record. One
 * chapter run at a time; chapters are stored AES-encrypted at BookDownloadConstants.PATH_BOOK_CHAPTER
 * with the key BookModel reads them with. Listeners are called on the main thread.
 */
public class BookDownloadManager {

    private static final String TAG = "BookDownloadManager";
    private static final String CHAPTER_KEY = "AES_KEY_HERE_16B";

    private static BookDownloadManager instance;

    /**
     * Listener of the current run; downloadChapter reads it afresh for each chapter, so a listener
     * set mid-run gets the callbacks of the later chapters.
     */
    private IChapterDownloadListener chapterDownloadListener;
    /**
     * True from the start of a run until it ends by success, stop or failure; while it is true, a
     * new run is refused with ERROR_DOWNLOADING.
     */
    private boolean downloading;
    /**
     * Set by stopDownload and cleared when a run starts; it is only checked between chapters, so a
     * request already in flight still completes and may write its file.
     */
    private boolean stopped;

    /**
     * Lazily creates the single manager; synchronized so two first callers cannot create two
     * instances.
     */
    public static synchronized BookDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new BookDownloadManager();
        }
        return instance;
    }

    public void setChapterDownloadListener(IChapterDownloadListener listener) {
        chapterDownloadListener = listener;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Stops the running chapter download after the chapter in progress; its listener gets
     * ERROR_STOPPED.
     */
    public void stopDownload() {
        stopped = true;
    }

    /**
     * A chapter counts as cached when its file exists, whatever its content; the path is the same
     * one downloadChapter writes for that book and index.
     */
    public boolean isChapterCached(String bookId, int chapterIndex) {
        return new File(String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, bookId, chapterIndex)).exists();
    }

    /**
     * @return the downloaded catalog of the book, or null when there is none
     */
    public List<ChapterInfo> getCatalogList(String bookId) {
        // Any failure (no file, an unreadable file or malformed JSON) gives null rather than an
        // empty list, so callers can tell a missing catalog from an empty one.
        try {
            JSONArray array = new JSONArray(BookDownloadHelper.readDataFromFile(
                    String.format(BookDownloadConstants.PATH_BOOK_CATALOG, bookId)));
            List<ChapterInfo> list = new ArrayList<ChapterInfo>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Missing fields do not fail the parse, because the opt getters return defaults
                // instead of throwing.
                list.add(new ChapterInfo(object.optInt("chapterIndex"), object.optString("chapterName")));
            }
            return list;
        } catch (Exception e) {
            Logging.d(TAG, "no catalog for " + bookId + ": " + e);
            return null;
        }
    }

    /**
     * Fetches the whole catalog (one page of totalSize entries) and stores it for getCatalogList.
     */
    public void downloadCatalogList(final String bookId, final int totalSize, final ICatalogDownloadListener listener) {
        // Asks for page 1 with a page size of totalSize, so the whole catalog comes in one
        // response when totalSize is at least the chapter count.
        RequestManager.newInstance().get().url(VersionInfo.PLUGIN_SERVER_URL + "ajax/book/getcatalog.ajax")
                .addParams("contentid", bookId)
                .addParams("pageindex", "1")
                .addParams("pagesize", String.valueOf(totalSize))
                .parser(null)
                .enqueue(new RequestJSONCallback<String>() {
                    @Override
                    public void onStart() {
                        listener.onStart();
                    }

                    @Override
                    public void onResponse(String data) {
                        try {
                            // Only the "lists" array is stored; if it is missing or the write
                            // fails, the listener gets ERROR_NETWORK even though the request
                            // itself succeeded.
                            JSONArray lists = new JSONObject(data).getJSONArray("lists");
                            BookDownloadHelper.writeDataToFile(
                                    String.format(BookDownloadConstants.PATH_BOOK_CATALOG, bookId), lists.toString());
                            // Progress is reported once, as one finished page: for example,
                            // totalSize 500 with 480 entries received gives onProgress(500, 480,
                            // 1, 0).
                            listener.onProgress(totalSize, lists.length(), 1, 0);
                            listener.onSuccess(data);
                        } catch (Exception e) {
                            Logging.d(TAG, "catalog of " + bookId + " not saved: " + e);
                            listener.onError(BookDownloadConstants.ERROR_NETWORK);
                        }
                    }

                    @Override
                    public void onFailure(GuGuException e) {
                        listener.onError(BookDownloadConstants.ERROR_NETWORK);
                    }
                });
    }

    /**
     * Downloads chapters start..end (both included) that are not cached yet. The listener (or, when
     * null, the one set by setChapterDownloadListener) follows the run.
     */
    public void downloadPurchasedChapters(String bookId, int start, int end, IChapterDownloadListener listener) {
        // A null listener keeps the previous one, so a screen registered through
        // setChapterDownloadListener still hears this run.
        if (listener != null) {
            chapterDownloadListener = listener;
        }
        // Because the listener was already replaced above, the refused caller's listener gets
        // ERROR_DOWNLOADING and also receives the running run's callbacks for its later chapters.
        if (downloading) {
            if (chapterDownloadListener != null) {
                chapterDownloadListener.onError(BookDownloadConstants.ERROR_DOWNLOADING);
            }
            return;
        }
        downloading = true;
        // Cleared here so that a stop left over from an earlier run does not end this one at once.
        stopped = false;
        if (chapterDownloadListener != null) {
            chapterDownloadListener.onStart();
        }
        downloadChapter(bookId, start, end, start, 0);
    }

    /**
     * Handles one index, then moves on to index + 1, either directly for a cached chapter or from
     * the request callback otherwise; written counts the chapter files saved in this run.
     */
    private void downloadChapter(final String bookId, final int start, final int end, final int index, final int written) {
        // Captured so the callbacks for this chapter report to the listener that was current when
        // the chapter began.
        final IChapterDownloadListener listener = chapterDownloadListener;
        // A stop takes precedence over completion, so a stop requested while the last chapter is
        // in flight still ends the run with ERROR_STOPPED.
        if (stopped || index > end) {
            downloading = false;
            if (listener != null) {
                if (stopped) {
                    listener.onError(BookDownloadConstants.ERROR_STOPPED);
                } else {
                    listener.onSuccess(bookId);
                }
            }
            return;
        }
        // A cached chapter is not fetched again but still advances offset, and written stays the
        // same. For example, in the range 5..9 with chapter 5 cached, the listener gets
        // onProgress(5, 1, 5, 0) and then chapter 6 is requested.
        if (isChapterCached(bookId, index)) {
            if (listener != null) {
                listener.onProgress(end - start + 1, index - start + 1, index, written);
            }
            downloadChapter(bookId, start, end, index + 1, written);
            return;
        }
        // The source stored on the book's history record tells BookModel where to load from; a
        // book with no record uses source 0.
        GuGuBook book = HistoryBookManager.getIntance().getBookById(bookId);
        new BookModel().loadBookChapter(bookId, index, book == null ? 0 : book.getBookSource(),
                new RequestJSONCallback<Chapter>() {
                    @Override
                    public void onResponse(Chapter chapter) {
                        int count = written;
                        try {
                            // Only a chapter whose isOrder() is true is encrypted and written,
                            // which raises count; any other chapter is skipped but still counts
                            // toward offset.
                            if (chapter.isOrder()) {
                                BookDownloadHelper.writeDataToFile(
                                        String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, bookId, index),
                                        AESUtil.encrypt(CHAPTER_KEY, chapter.getContent()));
                                count++;
                            }
                        } catch (Exception e) {
                            // A failed encryption or write is handled like a network failure: the
                            // run ends with ERROR_NETWORK and the later chapters are not tried.
                            onFailure(new GuGuException(e.toString()));
                            return;
                        }
                        if (listener != null) {
                            listener.onProgress(end - start + 1, index - start + 1, index, count);
                        }
                        downloadChapter(bookId, start, end, index + 1, count);
                    }

                    @Override
                    public void onFailure(GuGuException e) {
                        // Any failed chapter ends the whole run; chapters written before it stay
                        // on disk, and a later run skips them as cached.
                        Logging.d(TAG, "chapter " + index + " of " + bookId + " failed: " + e.getMessage());
                        downloading = false;
                        if (listener != null) {
                            listener.onError(BookDownloadConstants.ERROR_NETWORK);
                        }
                    }
                });
    }
}
