/*
 * Reads and writes the reading page's display settings in preferences through static methods, and
 * caches two values in static fields. The current theme is picked by name from a fixed table and
 * stays null until loadTheme or applyTheme runs. One Paint, built on first use, holds the text
 * size of the saved font level. setFontSize saves the level and resizes that same Paint, so code
 * holding it sees the new size. Sizes become pixels through the app context's display metrics.
 */
package com.alnedex.hmreader.common.config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.common.base.HMApp;
import com.iflytek.lab.util.PreferenceUtils;

/**
 * How the reading page looks: the colour theme, the font level (1..{@link #MAX_FONT_LEVEL}, a
 * level is 12 + 2 x level sp), the page flip mode and volume-key flipping. Kept in preferences.
 */
public class DisplayConfig {

    public static final int MIN_FONT_LEVEL = 1;
    public static final int MAX_FONT_LEVEL = 10;
    public static final int DEFAULT_FONT_LEVEL = 4;

    /** Flip modes: emulate (page curl), cover, slide, scroll. */
    public static final int FLIP_MODE_EMULATE = 0;
    public static final int FLIP_MODE_COVER = 1;
    public static final int FLIP_MODE_SLIDE = 2;
    public static final int FLIP_MODE_SCROLL = 3;

    private static final String KEY_THEME = "read_theme";
    private static final String KEY_FONT_LEVEL = "read_font_level";
    private static final String KEY_FLIP_MODE = "flip_mode";
    private static final String KEY_VOLUME_KEY_FLIP = "volume_key_flip";

    public static final String DEFAULT_THEME = "white";

    /**
     * Order matters here: findTheme falls back to the first entry, and its name equals
     * DEFAULT_THEME.
     */
    private static final ReadTheme[] THEMES = {
            new ReadTheme("white", Color.rgb(0xF5, 0xF5, 0xF0), Color.rgb(0x33, 0x33, 0x33), Color.rgb(0xFF, 0xE0, 0x99)),
            new ReadTheme("yellow", Color.rgb(0xF4, 0xEC, 0xD0), Color.rgb(0x3B, 0x2F, 0x1E), Color.rgb(0xF0, 0xC8, 0x7A)),
            new ReadTheme("green", Color.rgb(0xD8, 0xEC, 0xD4), Color.rgb(0x23, 0x3A, 0x20), Color.rgb(0xA8, 0xD8, 0x98)),
            new ReadTheme("blue", Color.rgb(0xD6, 0xE6, 0xF2), Color.rgb(0x1E, 0x2E, 0x3E), Color.rgb(0xA0, 0xC4, 0xE8)),
            new ReadTheme("dark_blue", Color.rgb(0x1C, 0x2A, 0x3A), Color.rgb(0xC8, 0xD4, 0xE0), Color.rgb(0x3A, 0x5A, 0x7A)),
            new ReadTheme("night", Color.rgb(0x1A, 0x1A, 0x1A), Color.rgb(0x88, 0x88, 0x88), Color.rgb(0x44, 0x44, 0x44)),
    };

    private static ReadTheme theme;
    private static Paint fontPaint;

    /** The current theme; null until {@link #loadTheme(Context)} or {@link #applyTheme(String)}. */
    public static ReadTheme getTheme() {
        return theme;
    }

    /** Makes the saved theme current. */
    public static ReadTheme loadTheme(Context context) {
        // A saved name that matches no table entry gives the first theme, the same as the default.
        theme = findTheme(PreferenceUtils.getInstance().getString(KEY_THEME, DEFAULT_THEME));
        return theme;
    }

    /** Makes the theme of that code current and saves it; an unknown code gives the default theme. */
    public static ReadTheme applyTheme(String code) {
        theme = findTheme(code);
        // The name saved is the one found, not the code passed: applyTheme("red") makes "white"
        // current and saves "white".
        PreferenceUtils.getInstance().putString(KEY_THEME, theme.getName());
        return theme;
    }

    private static ReadTheme findTheme(String code) {
        for (ReadTheme t : THEMES) {
            // Comparing from the table side means a null code matches nothing and falls through to
            // the first entry.
            if (t.getName().equals(code)) {
                return t;
            }
        }
        return THEMES[0];
    }

    public static int getFontLevel() {
        return PreferenceUtils.getInstance().getInt(KEY_FONT_LEVEL, DEFAULT_FONT_LEVEL);
    }

    /** Saves the font level, kept within MIN_FONT_LEVEL..MAX_FONT_LEVEL. */
    public static void setFontSize(int level) {
        // Clamps into 1..10 before saving: 0 is saved as 1 and 15 is saved as 10.
        level = Math.max(MIN_FONT_LEVEL, Math.min(MAX_FONT_LEVEL, level));
        PreferenceUtils.getInstance().putInt(KEY_FONT_LEVEL, level);
        // On first use getFontPaint builds the Paint at the level just saved, and then the size is
        // set again.
        getFontPaint().setTextSize(getFontSizePx(level));
    }

    /** The text size in pixels of a font level. */
    public static int getFontSizePx(int level) {
        // Level 4 gives 20 sp, level 1 gives 14 sp and level 10 gives 32 sp. The pixel value
        // follows the display's scaled density and is truncated by the int cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 + 2 * level,
                HMApp.getContext().getResources().getDisplayMetrics());
    }

    /** A paint at the current font size, for the font metrics of the page text. */
    public static Paint getFontPaint() {
        // Built once from the saved level; later size changes reach it only through setFontSize.
        if (fontPaint == null) {
            fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fontPaint.setTextSize(getFontSizePx(getFontLevel()));
        }
        return fontPaint;
    }

    public static int getFlipMode() {
        return PreferenceUtils.getInstance().getInt(KEY_FLIP_MODE, FLIP_MODE_EMULATE);
    }

    /** Saves the page flip mode chosen in the reading menu. */
    public static void setFlipMode(int flipMode) {
        PreferenceUtils.getInstance().putInt(KEY_FLIP_MODE, flipMode);
    }

    public static boolean isVolumeKeyFlip() {
        // Volume-key flipping stays on until false is stored under this key.
        return PreferenceUtils.getInstance().getBoolean(KEY_VOLUME_KEY_FLIP, true);
    }

    public static int dp(float dp) {
        // Truncates toward zero, so 1.5 dp at density 1.0 gives 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                HMApp.getContext().getResources().getDisplayMetrics());
    }
}
