package com.alnedex.hmreader.app.book.download;

/**
 * Chapter download callbacks. ChapterDownloader posts onError and onComplete to the UI thread.
 */
public interface DownloadListener {
    /**
     * 下载进度通知
     *
     * @param bookId        书籍id
     * @param totalCount    章节总数量
     * @param completeCount 当前章节数
     */
    public void onProgress(String bookId, int totalCount, int completeCount, int fileLength, int curLength);

    /**
     * 下载行为开始
     */
    public void onStart(int fileTotalCount);

    /**
     * 下载行为完成
     */
    void onComplete();

    /**
     * 下载错误
     */
    public void onError();
}
