/*
 * open builds an activity from an explicit intent, follow takes the next intent an activity
 * started and opens it, and idleUntil pumps the main looper so asynchronous replies land. The list
 * helpers drive a list through the same paths a user does: touch events for the pull and a
 * scroll-state change at the end. collectTexts reads back what the tree shows, for assertions or
 * printing.
 */
package com.torreto.lianxue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.torreto.lianxue.view.AutoListView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test helper: runs the app's screens one after another as the system would start them. */
public final class AppRunner {

	private AppRunner() {
	}

	/** Builds and shows the activity that the intent names, as startActivity would. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			// The intent must name its component; the class is loaded by that name, and an unknown
			// name fails the test.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() runs the activity through create, start and resume, and makes it visible.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the screen that the given one started last, or returns null when it started none. */
	public static Activity follow(Activity from) {
		// getNextStartedActivity also removes the intent, so each started screen is followed once.
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : open(next);
	}

	/** Runs the main looper, with worker threads answering, until the condition holds. */
	public static void idleUntil(BooleanSupplier condition) {
		// The deadline is fifteen seconds of wall time, not looper time.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			// Each round moves the looper clock 100 ms, running due posts and delays. It then
			// sleeps 20 ms of real time so other threads can post their replies.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Scrolls the list to its end and lets it come to rest, as a user does to load more. The last
	 * row is selected, as the footer row can't be.
	 */
	public static void scrollToEnd(AutoListView list) {
		list.setSelection(list.getCount() - 2);
		// Idling first lets the layout pass from the selection run, so the list's visible
		// positions reflect the new scroll.
		shadowOf(Looper.getMainLooper()).idle();
		// onScrollStateChanged is called directly to report the rest that ends a scroll.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down from its top far enough and lets go, as a user does to refresh. */
	public static void pullToRefresh(AutoListView list) {
		touch(list, MotionEvent.ACTION_DOWN, 10);
		// Ten moves of 60 px after a down at 10 give 590 px of downward travel, in steps as a
		// finger makes them.
		for (int y = 60; y <= 600; y += 60) {
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
		touch(list, MotionEvent.ACTION_UP, 600);
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Every event shares x = 100 and gets a fresh timestamp; only y carries the pull.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
	}

	/** The texts that the view tree shows, in order. */
	public static void collectTexts(View view, List<String> out) {
		// A view that is INVISIBLE or GONE is skipped with all its children, so hidden texts never
		// appear.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out. The walk is depth-first in child order, so the list follows
		// the layout's order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), out);
			}
		}
	}
}
