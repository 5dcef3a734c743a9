/*
 * A fixed flag, read only through showAds(), so callers never touch the constant itself.
 */
package com.iflytek.ggread.config;

/**
 * Build-time switches of the app.
 */
public class IflytekConfigs {
    /** Whether the splash, shelf, store and reader request ads. */
    private static final boolean SHOW_ADS = true;

    public static boolean showAds() {
        return SHOW_ADS;
    }
}
