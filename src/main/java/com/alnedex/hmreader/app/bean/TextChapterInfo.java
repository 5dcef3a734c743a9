/*
 * Serializable holder for one catalog row, filled at once by the full constructor or field by
 * field through the setters. The VT9 flag and the fee type are stored as strings. isVT9, setVT9
 * and isUnpaid turn them into booleans. The string pair getIsVT9 and setIsVT9 works on the same
 * field, so both views always agree.
 */
package com.alnedex.hmreader.app.bean;

import java.io.Serializable;

/**
 * One entry of a book's catalog (table TEXT_CHAPTER_INFO), per book, VT9 flag and source site.
 * feeType "1" marks a chapter still to be paid.
 */
public class TextChapterInfo implements Serializable {

    /**
     * Boxed, so it can stay null, unlike the primitive chapterId.
     */
    private Long id;

    private String bookId;

    private String siteId;

    private String isVT9;

    private int chapterId;

    /**
     * Kept as text; OnlineChapterListLoader parses it and passes -1 when it is not a number.
     */
    private String chapterIndex;

    private String name;

    private String url;

    private String feeType;

    public TextChapterInfo() {
    }

    public TextChapterInfo(Long id, String bookId, String siteId, String isVT9, int chapterId, String chapterIndex, String name, String url, String feeType) {
        this.id = id;
        this.bookId = bookId;
        this.siteId = siteId;
        this.isVT9 = isVT9;
        this.chapterId = chapterId;
        this.chapterIndex = chapterIndex;
        this.name = name;
        this.url = url;
        this.feeType = feeType;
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

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getIsVT9() {
        return isVT9;
    }

    public void setIsVT9(String isVT9) {
        this.isVT9 = isVT9;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(String chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    /**
     * Matched with equals on the constant, so a null feeType reads as not unpaid.
     */
    public static final String FEE_TYPE_UNPAID = "1";

    /** The VT9 flag is kept as "1" / "0" (null in rows from before it existed). */
    public boolean isVT9() {
        // Anything but exactly "1", null included, gives false.
        return "1".equals(isVT9);
    }

    public void setVT9(boolean isVT9) {
        // False is stored as "0", never null, so a value written through this setter is always one
        // of the two.
        this.isVT9 = isVT9 ? "1" : "0";
    }

    public boolean isUnpaid() {
        return FEE_TYPE_UNPAID.equals(feeType);
    }

}
