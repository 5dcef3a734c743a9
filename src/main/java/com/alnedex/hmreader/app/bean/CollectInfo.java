/*
 * Holds one collected item: its collect id, a type string, a title, a cover and a time, with plain
 * getters and setters. The no-argument constructor leaves every field at its default (null
 * strings, time 0), while the full constructor sets all six at once, id included.
 */
package com.alnedex.hmreader.app.bean;

/**
 * Something the user collected (table COLLECT_INFO).
 */
public class CollectInfo {

    /**
     * Boxed so it can hold null; time, by contrast, is primitive and starts at 0.
     */
    private Long id;

    private String collectId;

    /**
     * A free-form string; no value is checked or restricted here.
     */
    private String type;

    private String title;

    private String cover;

    private long time;

    public CollectInfo() {
    }

    public CollectInfo(Long id, String collectId, String type, String title, String cover, long time) {
        this.id = id;
        this.collectId = collectId;
        this.type = type;
        this.title = title;
        this.cover = cover;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCollectId() {
        return collectId;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
