/*
 * Writes debug-level messages to the platform log under one fixed tag.
 */
package unnamed;

import android.util.Log;

/**
 * 调试日志
 */
public class DebugLog {

	private static final String TAG = "DebugLog";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
