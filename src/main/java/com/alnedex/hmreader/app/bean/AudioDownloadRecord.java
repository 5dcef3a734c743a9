/*
 * Data holder for one audio chapter file: the book and chapter it belongs to, the url it comes
 * from, the local path, an int state and a long time. The class only stores these values; the
 * meaning of state and the unit of time are set by the code that reads and writes them.
 */
package com.alnedex.hmreader.app.bean;

/**
 * A downloaded (or downloading) audio chapter file (table AUDIO_DOWNLOAD_RECORD).
 */
public class AudioDownloadRecord {

    /**
     * A boxed Long, so it can be null; bookId together with chapterId names the chapter.
     */
    private Long id;

    private String bookId;

    private int chapterId;

    private String url;

    private String path;

    private int state;

    private long time;

    public AudioDownloadRecord() {
    }

    /**
     * Arguments are stored in field order, as given, with no checks.
     */
    public AudioDownloadRecord(Long id, String bookId, int chapterId, String url, String path, int state, long time) {
        this.id = id;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.url = url;
        this.path = path;
        this.state = state;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
