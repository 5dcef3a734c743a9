/*
 * Holds the reading page's bar heights, margins and line space in pixels, all derived from the
 * screen density by init, which also stores the density and replaces the shared instance. instance
 * stays null until init runs, so readers depend on init being called first.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The dimension set under the name the reader and the start use: the screen density
 * ({@link #density}) and the one instance ({@link #instance}) with the reading page's bars and margins.
 */
public class ReadingDimens {
    /** Screen density (pixels per dp). */
    public static float density = 1f;
    public static ReadingDimens instance;

    /** Height of the reading page's top bar (chapter name). */
    public float topBarHeight;
    /** Height of the reading page's bottom bar (time, battery, progress). */
    public float bottomBarHeight;
    /** Left and right text margins. */
    public float leftMargin;
    public float rightMargin;
    /** Top and bottom text margins. */
    public float topMargin;
    public float bottomMargin;
    /** Space between lines. */
    public float lineSpace;

    /**
     * Measures every size for the context's screen.
     */
    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float d = metrics.density;
        density = d;
        ReadingDimens config = new ReadingDimens();
        // Each size is a dp count times density: at density 2.0 the bars are 56 px high, the side
        // margins 32 px and the line space 12 px.
        config.topBarHeight = 28 * d;
        config.bottomBarHeight = 28 * d;
        config.leftMargin = 16 * d;
        config.rightMargin = 16 * d;
        config.topMargin = 8 * d;
        config.bottomMargin = 8 * d;
        config.lineSpace = 6 * d;
        // Assigned only after every field is set, so each init publishes a whole new object and
        // holders of the old one keep their old sizes.
        instance = config;
    }
}
