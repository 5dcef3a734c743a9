/*
 * Builds a Uri whose scheme is "res" and whose path is a drawable resource id in decimal.
 */
package com.alnedex.hmreader.common.util;

import android.net.Uri;

/**
 * Uris of the app's own resources, for image views that load by uri (Fresco's "res://" scheme).
 */
public class ResourceUriHelper {

    public static Uri fromDrawable(int resId) {
        // The id is written with String.valueOf, so a negative or zero id gives a Uri just the
        // same.
        return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
    }
}
