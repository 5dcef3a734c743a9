package unnamed;

import android.util.Log;

/**
 * 调试日志
 */
public class bva {

	private static final String TAG = "bva";

	public static void a(String msg) {
		Log.d(TAG, msg);
	}
}
