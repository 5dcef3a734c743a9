/*
 * Callbacks of downloadCatalogList: onStart when the request begins, then either onProgress
 * followed by onSuccess once the catalog is stored, or onError alone with ERROR_NETWORK.
 */
package com.iflytek.business.content.download;

/**
 * Progress of a catalog download (BookDownloadManager.downloadCatalogList).
 */
public interface ICatalogDownloadListener {

    /**
     * @param code one of BookDownloadConstants.ERROR_*
     */
    void onError(int code);

    /**
     * @param totalSize chapters expected
     * @param offset    catalog entries received
     * @param page      catalog page received
     * @param type      0
     */
    void onProgress(int totalSize, int offset, int page, int type);

    void onStart();

    /**
     * @param responseString the catalog as the server sent it
     */
    void onSuccess(String responseString);
}
