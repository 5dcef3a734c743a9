/*
 * Parsed ad settings read by AdManager, with one AdConfig per place; AdManager.isBottomAdEnabled
 * treats a null bottomConfig as off.
 */
package com.alnedex.hmreader.app.bean;

/**
 * The app's ad settings per place: pages between chapters, the last page of a chapter, the
 * reader's bottom banner and the player.
 */
public class AppAdConfigs {

    public AdConfig bookContentConfig;

    /**
     * Has no getter, so it is read through the public field.
     */
    public AdConfig bookContentLastPageConfig;

    public AdConfig bottomConfig;

    public AdConfig playerConfig;

    public AdConfig getBookContentConfig() {
        return bookContentConfig;
    }

    public AdConfig getBottomConfig() {
        return bottomConfig;
    }

    public AdConfig getPlayerConfig() {
        return playerConfig;
    }

    /**
     * One place: on (1) or off, and for pages between chapters the first chapter
     * and the interval.
     */
    public static class AdConfig {

        /**
         * AdManager counts only 1 as on; 0, the default, or any other value means off.
         */
        public int ifOpen;

        public int start;

        public int interval;

        public int getIfOpen() {
            return ifOpen;
        }

        public int getStart() {
            return start;
        }

        public int getInterval() {
            return interval;
        }
    }
}
