/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, "MSC"), which no Maven registry serves.
 * The stand-in speaks without voice resources; a resource path is only passed through.
 */
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {

    /** Where a local voice resource lies: among the app's assets, at a file path, or in res. */
    public enum RESOURCE_TYPE {
        assets, path, res
    }

    /** The engine's form of a resource location: "fo|" (file) or "asset|" followed by the path. */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return (type == RESOURCE_TYPE.path ? "fo|" : type + "|") + path;
    }
}
