/*
 * Callbacks of a chapter run: onStart once, onProgress after each chapter of the range whether
 * cached or fetched, and an end with onSuccess or onError; a refused run gets only onError with
 * ERROR_DOWNLOADING.
 */
package com.iflytek.business.content.download;

/**
 * Progress of a chapter download run (BookDownloadManager.downloadPurchasedChapters).
 */
public interface IChapterDownloadListener {

    /**
     * @param code one of BookDownloadConstants.ERROR_*
     */
    void onError(int code);

    /**
     * @param totalSize       chapters in the run
     * @param offset          chapters of the run done so far
     * @param downloadedIndex index of the chapter just done
     * @param downloadedSize  chapters written to disk so far in the run
     */
    void onProgress(int totalSize, int offset, int downloadedIndex, int downloadedSize);

    void onStart();

    /**
     * @param result the book id
     */
    void onSuccess(String result);
}
