/*
 * Data holder that ties a user id and a book id to one boolean switch, with a boxed local id.
 */
package com.alnedex.hmreader.app.bean;

/**
 * Whether a user buys the fee chapters of a book without asking (table AUTO_BUY_INFO).
 */
public class AutoBuyInfo {

    private Long id;

    private String userId;

    private String bookId;

    /**
     * A primitive, so a record built with the empty constructor starts at false.
     */
    private boolean autoBuy;

    public AutoBuyInfo() {
    }

    public AutoBuyInfo(Long id, String userId, String bookId, boolean autoBuy) {
        this.id = id;
        this.userId = userId;
        this.bookId = bookId;
        this.autoBuy = autoBuy;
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

    /**
     * A separate static isAutoBuy also exists, and that one accepts a null record.
     */
    public boolean getAutoBuy() {
        return autoBuy;
    }

    public void setAutoBuy(boolean autoBuy) {
        this.autoBuy = autoBuy;
    }

    public static boolean isAutoBuy(AutoBuyInfo info) {
        // A missing record counts as no auto-buy: null gives false, and so does a stored false.
        return info != null && info.autoBuy;
    }

}
