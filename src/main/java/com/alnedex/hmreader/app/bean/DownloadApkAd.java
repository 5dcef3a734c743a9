/*
 * Records one package downloaded from an ad: its source URL, package name, local file path and a
 * time. Fields are private with plain getters and setters; the full constructor sets all five, and
 * the empty one leaves them null or 0.
 */
package com.alnedex.hmreader.app.bean;

/**
 * An app package downloaded from an ad (table DOWNLOAD_APK_AD).
 */
public class DownloadApkAd {

    private Long id;

    private String url;

    private String packageName;

    /**
     * Only a path string; nothing here checks that the file exists.
     */
    private String path;

    private long time;

    public DownloadApkAd() {
    }

    public DownloadApkAd(Long id, String url, String packageName, String path, long time) {
        this.id = id;
        this.url = url;
        this.packageName = packageName;
        this.path = path;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
