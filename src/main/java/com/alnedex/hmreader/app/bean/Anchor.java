/*
 * Data holder for one reading voice: a boxed local id, the voice's own anchorId string, a display
 * name, a voice name, an icon url and an engine type. All are set through the full constructor or
 * the setters, and no field is checked or derived here.
 */
package com.alnedex.hmreader.app.bean;

/**
 * A reading voice ("anchor") kept locally (table ANCHOR).
 */
public class Anchor {

    /**
     * A boxed Long, so it can be null; anchorId is a separate string identifier, and nothing in
     * this class ties the two together.
     */
    private Long id;

    private String anchorId;

    private String name;

    private String voiceName;

    private String iconUrl;

    private String engineType;

    public Anchor() {
    }

    /**
     * Arguments are stored in field order, as given, with no checks.
     */
    public Anchor(Long id, String anchorId, String name, String voiceName, String iconUrl, String engineType) {
        this.id = id;
        this.anchorId = anchorId;
        this.name = name;
        this.voiceName = voiceName;
        this.iconUrl = iconUrl;
        this.engineType = engineType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

}
