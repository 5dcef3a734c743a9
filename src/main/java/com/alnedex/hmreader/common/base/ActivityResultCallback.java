/*
 * Receives the result code and data of one started activity; the host keeps the request code.
 */
package com.alnedex.hmreader.common.base;

import android.content.Intent;

/** The result of an activity started through {@link FragmentHost}. */
public interface ActivityResultCallback {
    void onActivityResult(int resultCode, Intent data);
}
