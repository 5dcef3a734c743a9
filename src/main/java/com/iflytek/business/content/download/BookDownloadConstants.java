/*
 * Holds the download path templates, which init fills in, and the error codes that the download
 * listeners receive.
 */
package com.iflytek.business.content.download;

/**
 * Where downloaded books live and the error codes of the download listeners.
 */
public class BookDownloadConstants {

    /**
     * File of one downloaded chapter (AES-encrypted text), formatted with the book id and the
     * chapter index: {@code K_DOWNLOAD_PATH/guguread/download/content/<bookId>/<index>.chapter}. Set
     * by ConstantConfigs.init with the app's download folder.
     */
    public static String PATH_BOOK_CHAPTER;

    /** The book's downloaded catalog, formatted with the book id (same folder). */
    public static String PATH_BOOK_CATALOG;

    /** A download is already running; the request is ignored. */
    public static final int ERROR_DOWNLOADING = 1001;
    /** The server could not be reached or answered with an error. */
    public static final int ERROR_NETWORK = 1002;
    /** The download was stopped by stopDownload(). */
    public static final int ERROR_STOPPED = 1004;

    public static void init(String downloadPath) {
        // The templates are String.format patterns. After init("D"), formatting PATH_BOOK_CHAPTER
        // with "b1" and 3 gives "D/guguread/download/content/b1/3.chapter". The index must be an
        // integer type to match %d.
        PATH_BOOK_CHAPTER = downloadPath + "/guguread/download/content/%s/%d.chapter";
        PATH_BOOK_CATALOG = downloadPath + "/guguread/download/content/%s/catalog.json";
    }
}
