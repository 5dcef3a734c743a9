package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The dimension set under the name the reader and the start use: the screen density
 * ({@link #a}) and the one instance ({@link #b}) with the reading page's bars and margins.
 */
public class bvd {
    /** Screen density (pixels per dp). */
    public static float a = 1f;
    public static bvd b;

    /** Height of the reading page's top bar (chapter name). */
    public float m;
    /** Height of the reading page's bottom bar (time, battery, progress). */
    public float o;
    /** Left and right text margins. */
    public float s;
    public float t;
    /** Top and bottom text margins. */
    public float u;
    public float v;
    /** Space between lines. */
    public float w;

    /**
     * Measures every size for the context's screen.
     */
    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float d = metrics.density;
        a = d;
        bvd config = new bvd();
        config.m = 28 * d;
        config.o = 28 * d;
        config.s = 16 * d;
        config.t = 16 * d;
        config.u = 8 * d;
        config.v = 8 * d;
        config.w = 6 * d;
        b = config;
    }
}
