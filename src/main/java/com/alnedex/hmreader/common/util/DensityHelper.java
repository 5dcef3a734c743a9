/*
 * Converts dp values to whole pixels using the display density of the given context.
 */
package com.alnedex.hmreader.common.util;

import android.content.Context;

/**
 * dp to pixels for the screen of the context.
 */
public class DensityHelper {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus 0.5 gives 5px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
