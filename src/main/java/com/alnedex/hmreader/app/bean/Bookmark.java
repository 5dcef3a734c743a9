/*
 * Stores one bookmark: a chapter position given by index and character offset, with the chapter
 * name, a total, a label and a time. The empty constructor gives an object to fill through
 * setters, while the full one sets every field at once, id included; all accessors are plain gets
 * and sets with no checks.
 */
package com.alnedex.hmreader.app.bean;

/**
 * A bookmark: a position (chapter index and offset) in a book, with the sentence there as label.
 */
public class Bookmark {

    /**
     * Boxed so it can hold null, unlike the primitive position and time fields, which start at 0.
     */
    private Long id;

    private String bookId;

    private int chapterIndex;

    private String chapterName;

    /**
     * Read together with chapterIndex: the offset alone does not say which chapter it lies in.
     */
    private int offset;

    private int total;

    private String label;

    /**
     * Stored as given; neither the constructor nor the setter converts it.
     */
    private long time;

    public Bookmark() {
    }

    public Bookmark(Long id, String bookId, int chapterIndex, String chapterName, int offset, int total, String label, long time) {
        this.id = id;
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.chapterName = chapterName;
        this.offset = offset;
        this.total = total;
        this.label = label;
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

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Omits id and time, so two bookmarks differing only there print the same.
        return "Bookmark{bookId='" + bookId + "', chapterIndex=" + chapterIndex + ", chapterName='" + chapterName
                + "', offset=" + offset + ", total=" + total + ", label='" + label + "'}";
    }

}
