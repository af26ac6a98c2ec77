/*
 * Stand-in for the Umeng SDK's log helper, kept under the obfuscated name the app calls
 * (com.umeng.b.a.a_2); no package registry serves the SDK. It writes to the Android log.
 */
package com.umeng.b.a;

import android.util.Log;

public class a_2 {

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
