/*
 * Holds a partner app's package, name and download URL plus two int switches; only the package and
 * the switches have getters.
 */
package com.alnedex.hmreader.app.bean;

/**
 * A partner app offered for download while reading or listening: its package, name and
 * download URL, and whether the offer is on (1) for the text and for the audio pages.
 */
public class FlowMsg {

    public String flowAppPackageName;
    public String flowAppName;
    public String downloadUrl;
    /**
     * Ints, so missing values read as 0; the getters return the raw number, not a boolean.
     */
    public int downloadWordIsOpen;
    public int downloadAudioIsOpen;

    public String getFlowAppPackageName() {
        return flowAppPackageName;
    }

    public int getDownloadWordIsOpen() {
        return downloadWordIsOpen;
    }

    public int getDownloadAudioIsOpen() {
        return downloadAudioIsOpen;
    }
}
