/*
 * Holds one received push message: its id, title, content, a time and a read flag, with plain
 * getters and setters. The full constructor sets all six fields; the empty one leaves the strings
 * null, time 0 and read false.
 */
package com.alnedex.hmreader.app.bean;

/**
 * A push message the app received (table PUSH_MESSAGE_INFO).
 */
public class PushMessageInfo {

    /**
     * Boxed so it can be null, unlike the primitive time and read fields.
     */
    private Long id;

    private String messageId;

    private String title;

    private String content;

    private long time;

    /**
     * Read through getRead rather than the usual isRead form; after construction, setRead is its
     * only way to change.
     */
    private boolean read;

    public PushMessageInfo() {
    }

    public PushMessageInfo(Long id, String messageId, String title, String content, long time, boolean read) {
        this.id = id;
        this.messageId = messageId;
        this.title = title;
        this.content = content;
        this.time = time;
        this.read = read;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

}
