/*
 * Lets code hosted by a screen start an activity and receive its result through a callback rather
 * than through onActivityResult.
 */
package com.alnedex.hmreader.common.base;

import android.content.Intent;

/** A screen that starts another for a result and hands the result to a callback. */
public interface FragmentHost {
    void startActivityForResult(Intent intent, ActivityResultCallback callback);
}
