/*
 * Applies a brightness to one window's attributes and stores it as a whole percentage in
 * preferences. getSavedBrightness turns that percentage back into a window value for the next
 * screen.
 */
package com.alnedex.hmreader.common.util;

import android.view.Window;
import android.view.WindowManager;

import com.iflytek.lab.util.PreferenceUtils;

/**
 * The screen brightness of the reading screens: 0.01..1 of the window, or -1 to follow the system.
 * The value chosen is kept, so the next reading screen starts with it.
 */
public class BrightnessUtils {

    public static final float SYSTEM_BRIGHTNESS = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

    private static final String KEY_BRIGHTNESS = "read_brightness";

    public static float getBrightness(Window window) {
        return window.getAttributes().screenBrightness;
    }

    /**
     * A negative value follows the system; others are kept within 0.01..1.
     */
    public static void setBrightness(Window window, float value) {
        // Worked values: 1.4 becomes 1, 0 becomes 0.01, and -0.5 becomes the system value.
        float brightness = value < 0 ? SYSTEM_BRIGHTNESS : Math.max(0.01f, Math.min(1f, value));
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = brightness;
        window.setAttributes(params);
        // Stored truncated to a whole percent: 0.555 is saved as 55, and the system value (-1) as
        // -100.
        PreferenceUtils.getInstance().putInt(KEY_BRIGHTNESS, (int) (brightness * 100));
    }

    /**
     * The brightness chosen last, -1 (the system's) when none was.
     */
    public static float getSavedBrightness() {
        // With nothing stored, the default -100 reads as negative, which means the system
        // brightness; a stored 55 gives 0.55.
        int saved = PreferenceUtils.getInstance().getInt(KEY_BRIGHTNESS, -100);
        return saved < 0 ? SYSTEM_BRIGHTNESS : saved / 100f;
    }
}
