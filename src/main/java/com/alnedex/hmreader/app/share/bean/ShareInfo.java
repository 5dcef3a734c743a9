/*
 * A plain holder that the share screen fills for one book and ShareHelper reads to build its share
 * parameters.
 */
package com.alnedex.hmreader.app.share.bean;

/**
 * What the share targets get for a book: its id, title, text, cover and author. Type 1 is a book.
 */
public class ShareInfo {
    /**
     * The book id. ShareHelper builds the detail-page link from it, and without it the link is
     * null.
     */
    private String shareId;
    private String shareTitle;
    private String shareText;
    /**
     * Passed as the share's image URL, so it should point to the cover.
     */
    private String shareImageUrl;
    /**
     * Set by the caller, with 1 for a book.
     */
    private int shareType;
    private String shareBookAuthor;

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setShareBookAuthor(String shareBookAuthor) {
        this.shareBookAuthor = shareBookAuthor;
    }
}
