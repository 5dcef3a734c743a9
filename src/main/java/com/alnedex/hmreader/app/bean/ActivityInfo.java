/*
 * Serializable data holder for one activity, with a boxed id, a code, a display name and a url,
 * read and written through plain getters and setters.
 */
package com.alnedex.hmreader.app.bean;

import java.io.Serializable;

/**
 * An operations activity the user joins (table ACTIVITY_INFO).
 */
public class ActivityInfo implements Serializable {

    /**
     * A boxed Long, so it may be null, unlike a primitive; the full constructor sets all four
     * fields at once.
     */
    private Long id;

    private String code;

    private String name;

    private String url;

    public ActivityInfo() {
    }

    public ActivityInfo(Long id, String code, String name, String url) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

}
