/*
 * Records one bought chapter as user id, book id, chapter id and purchase time, with plain getters
 * and setters. The full constructor sets all five fields including id; the empty one leaves the
 * strings null and the time 0.
 */
package com.alnedex.hmreader.app.bean;

/**
 * A chapter a user bought (table PURCHASE_RECORD_INFO).
 */
public class PurchaseRecordInfo {

    /**
     * Boxed so it can be null, unlike purchaseTime, which starts at 0.
     */
    private Long id;

    private String userId;

    private String bookId;

    private String chapterId;

    /**
     * Stored as given; the constructor and setter do no conversion.
     */
    private long purchaseTime;

    public PurchaseRecordInfo() {
    }

    public PurchaseRecordInfo(Long id, String userId, String bookId, String chapterId, long purchaseTime) {
        this.id = id;
        this.userId = userId;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.purchaseTime = purchaseTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

}
