/*
 * Holds a catalog entry's index and name, as parsed by BookDownloadManager.getCatalogList from the
 * stored catalog JSON.
 */
package com.iflytek.business.content.download;

/**
 * One entry of a downloaded catalog.
 */
public class ChapterInfo {

    private int index;
    private String name;

    public ChapterInfo(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
