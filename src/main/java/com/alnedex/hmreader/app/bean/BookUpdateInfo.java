/*
 * Carries one book's latest text and audio chapter indexes and its charge fields as the server
 * sends them; every getter returns its field unchanged, with no parsing or checks.
 */
package com.alnedex.hmreader.app.bean;

/**
 * The server's latest state of one book: chapter counts (text and audio) and its charge settings.
 */
public class BookUpdateInfo {

    public String bookId;

    /**
     * Primitive int, like latestAudioChapterIndex, so a value never set reads as 0 rather than
     * null.
     */
    public int latestChapterIndex;

    public int latestAudioChapterIndex;

    /**
     * Held as text, as are price and promotionPrice; nothing here turns them into numbers.
     */
    public String startChargeChapter;

    public String price;

    public String promotionPrice;

    public String chargeMode;

    public String storageMedium;

    /**
     * The only initialised field: getChargeSys returns a non-null string when nothing assigns it,
     * while the other String fields stay null.
     */
    public String chargeSys = "";

    public String contentType;

    public String contentId;

    public String getBookId() {
        return bookId;
    }

    public int getLatestChapterIndex() {
        return latestChapterIndex;
    }

    public int getLatestAudioChapterIndex() {
        return latestAudioChapterIndex;
    }

    public String getStartChargeChapter() {
        return startChargeChapter;
    }

    public String getPrice() {
        return price;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public String getChargeMode() {
        return chargeMode;
    }

    public String getStorageMedium() {
        return storageMedium;
    }

    public String getChargeSys() {
        return chargeSys;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentId() {
        return contentId;
    }
}
