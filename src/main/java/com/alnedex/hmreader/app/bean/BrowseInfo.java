/*
 * Holds one browsing-history entry, either a book or an article told apart by type, and is one of
 * the entities whose DAO DaoMaster registers and makes a table for. Most fields are plain data,
 * set through the full constructor or the setters. The absolute… methods turn stored paths into
 * full URLs through UserSession. For the cover and page, storageMedium decides whether the storage
 * base or the regular base is used.
 */
package com.alnedex.hmreader.app.bean;

import com.alnedex.hmreader.common.util.UserSession;

public class BrowseInfo {

    /**
     * Values stored in type; type is a String, so compare it with equals against these constants,
     * not with ==.
     */
    public static final String BROWSE_TYPE_BOOK = "1";

    public static final String BROWSE_TYPE_ARTICLE = "2";

    private Long id;

    private String type;

    private long time;

    /**
     * The text fields start as empty strings, so an entry built with the no-argument constructor
     * returns "" rather than null from these getters until a setter stores null.
     */
    private String browseId = "";

    private String title = "";

    private String cover = "";

    private String description = "";

    private String author = "";

    private String authorId = "";

    private String anchor = "";

    private String browseHtml = "";

    private String audioHtml = "";

    private String ttsHtml = "";

    /**
     * Unlike the text fields above, audioDuration and audioSize have no default and stay null
     * until set.
     */
    private String audioDuration;

    private String audioSize;

    /**
     * Picks the URL base in absoluteBrowseCover and absoluteBrowseHtml. It defaults to "0", which
     * both methods send to UserSession.absoluteUrl.
     */
    private String storageMedium = "0";

    public BrowseInfo() {}

    /**
     * Copies every argument as given, so passing null here overrides the empty-string defaults of
     * the fields.
     */
    public BrowseInfo(Long id, String type, long time, String browseId, String title,
                      String cover, String description, String author, String authorId,
                      String anchor, String browseHtml, String audioHtml, String ttsHtml,
                      String audioDuration, String audioSize, String storageMedium) {
        this.id = id;
        this.type = type;
        this.time = time;
        this.browseId = browseId;
        this.title = title;
        this.cover = cover;
        this.description = description;
        this.author = author;
        this.authorId = authorId;
        this.anchor = anchor;
        this.browseHtml = browseHtml;
        this.audioHtml = audioHtml;
        this.ttsHtml = ttsHtml;
        this.audioDuration = audioDuration;
        this.audioSize = audioSize;
        this.storageMedium = storageMedium;
    }

    public String getStorageMedium() {
        return storageMedium;
    }

    public void setStorageMedium(String storageMedium) {
        this.storageMedium = storageMedium;
    }

    public String getAudioSize() {
        return audioSize;
    }

    public void setAudioSize(String audioSize) {
        this.audioSize = audioSize;
    }

    public String getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(String audioDuration) {
        this.audioDuration = audioDuration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The TTS path always goes through UserSession.absoluteUrl. storageMedium is not consulted
     * here or in absoluteAudioHtml.
     */
    public String absoluteBrowseTtsHtml() {
        return UserSession.absoluteUrl(ttsHtml);
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getTtsHtml() {
        return ttsHtml;
    }

    public void setTtsHtml(String ttsHtml) {
        this.ttsHtml = ttsHtml;
    }

    public String absoluteAudioHtml() {
        return UserSession.absoluteUrl(audioHtml);
    }

    public String getAudioHtml() {
        return audioHtml;
    }

    public void setAudioHtml(String audioHtml) {
        this.audioHtml = audioHtml;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getBrowseId() {
        return browseId;
    }

    public void setBrowseId(String browseId) {
        this.browseId = browseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The cover uses the storage base for storageMedium "1" or "2", while absoluteBrowseHtml uses
     * it only for "1". For example, with "2" the cover goes to absoluteStorageUrl but the page
     * goes to absoluteUrl.
     */
    public String absoluteBrowseCover() {
        return ("1".equals(storageMedium) || "2".equals(storageMedium)) ?
                UserSession.absoluteStorageUrl(cover) : UserSession.absoluteUrl(cover);
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String absoluteBrowseHtml() {
        if ("1".equals(storageMedium)) {
            return UserSession.absoluteStorageUrl(browseHtml);
        } else {
            return UserSession.absoluteUrl(browseHtml);
        }
    }

    public String getBrowseHtml() {
        return browseHtml;
    }

    public void setBrowseHtml(String browseHtml) {
        this.browseHtml = browseHtml;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
