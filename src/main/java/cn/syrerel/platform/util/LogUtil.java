/*
 * Sends info messages, and warnings carrying a throwable, to logcat under the tag Platform.
 */
package cn.syrerel.platform.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "Platform";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void log(Throwable e) {
		Log.w(TAG, e);
	}
}
