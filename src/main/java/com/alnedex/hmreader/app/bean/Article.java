/*
 * Serializable data holder for one playable article: a boxed local id, the article's own
 * articleId, its display text, a cover, two urls and a duration. All are set through the full
 * constructor or the setters. Nothing here chooses between audioUrl and ttsUrl or checks that
 * either one is present.
 */
package com.alnedex.hmreader.app.bean;

import java.io.Serializable;

/**
 * An article that can be played in the listen playlist (table ARTICLE).
 */
public class Article implements Serializable {

    /**
     * A boxed Long, so it can be null; articleId is a separate string key.
     */
    private Long id;

    private String articleId;

    private String title;

    private String author;

    private String cover;

    private String audioUrl;

    private String ttsUrl;

    /**
     * A primitive long, so it is 0 when never set; this class does not fix its unit.
     */
    private long duration;

    public Article() {
    }

    /**
     * Arguments are taken in field order and stored as given, without copying or checks.
     */
    public Article(Long id, String articleId, String title, String author, String cover, String audioUrl, String ttsUrl, long duration) {
        this.id = id;
        this.articleId = articleId;
        this.title = title;
        this.author = author;
        this.cover = cover;
        this.audioUrl = audioUrl;
        this.ttsUrl = ttsUrl;
        this.duration = duration;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getTtsUrl() {
        return ttsUrl;
    }

    public void setTtsUrl(String ttsUrl) {
        this.ttsUrl = ttsUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

}
