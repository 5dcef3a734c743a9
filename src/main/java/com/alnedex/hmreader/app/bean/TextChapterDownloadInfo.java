/*
 * Plain holder with no setters or constructor: the public fields are set directly and read back
 * through the two getters.
 */
package com.alnedex.hmreader.app.bean;

/** A chapter of a book's download list: its id and the URL its text is downloaded from. */
public class TextChapterDownloadInfo {

    public int chapterId;
    public String chapterUrl;

    public int getChapterId() {
        return chapterId;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }
}
