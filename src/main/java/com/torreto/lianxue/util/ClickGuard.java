/*
 * Keeps one static timestamp for all callers, so an accepted tap on any guarded button blocks taps
 * on every other button for 500 ms.
 */
package com.torreto.lianxue.util;

import android.os.SystemClock;

/**
 * Guards buttons against repeated taps.
 */
public class ClickGuard {

	private static final long MIN_CLICK_DELAY = 500;

	/**
	 * Starting 500 ms in the past lets the very first call pass even when elapsedRealtime is still
	 * small, as it is right after boot.
	 */
	private static long lastClickTime = -MIN_CLICK_DELAY;

	/**
	 * True when the previous accepted click was less than 500 ms ago; otherwise the click is
	 * accepted and its time kept. A clock that reads earlier than the last click (it was reset)
	 * counts as a new click.
	 */
	public static boolean isFastClick() {
		long time = SystemClock.elapsedRealtime();
		long delta = time - lastClickTime;
		if (delta >= 0 && delta < MIN_CLICK_DELAY) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
