/*
 * Stand-in for the Umeng push SDK's message tracker, which no package registry serves. The SDK
 * reports dismissed and opened messages to its server; this one only writes them to the log, so
 * nothing leaves the device.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.a.a_2;

public class UTrack {

	private static final String TAG = "UTrack";

	private static UTrack instance;

	private UTrack() {
	}

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public void trackMsgDismissed(a_2 message) {
		Log.i(TAG, "dismissed: " + message.u);
	}

	public void trackMsgClick(a_2 message) {
		Log.i(TAG, "clicked: " + message.u);
	}
}
