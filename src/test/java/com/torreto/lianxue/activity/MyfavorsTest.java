/*
 * Drives the favourites screen end to end against the test server. After sign-in the test waits
 * for the list rows and opens the first row's delete control with a synthetic leftward swipe,
 * removes that favourite, then taps the remaining row to open its news page. Un-starring the item
 * there and resuming the list must reload it to empty. The helpers work on the ListView only after
 * rows has waited for the adapter, the children and the layout to agree.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MyfavorsTest extends ServerCase {

	/**
	 * Builds a one-pointer event at horizontal position x and a fixed y of 40, and dispatches it
	 * straight to the view so its own gesture handling runs. Down time and event time are both now
	 * because each event stands alone.
	 */
	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 40, 0));
	}

	private static ListView rows(Activity favors, int count) {
		ListView list = (ListView) favors.findViewById(R.id.lv_myswipe);
		// The test waits on the child count and on no pending layout, not just on the adapter
		// count, because callers use getChildAt right away. A stale layout would still hold a
		// removed row.
		AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count
				&& list.getChildCount() == count && !list.isLayoutRequested());
		return list;
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.title_tv)).getText().toString();
	}

	@Test
	public void favouritesAreListedDeletedAfterASwipeOpenedAndReloadedAfterARemovalInTheNewsPage() {
		signIn("zhangsan", "123456");
		ActivityController<Myfavors> controller = Robolectric.buildActivity(Myfavors.class).setup();
		Activity favors = controller.get();
		ListView list = rows(favors, 2);
		assertEquals("年终岁末廉洁过节提醒", title(list.getChildAt(0)));
		assertEquals("2026-12-15/纪委监委", ((TextView) list.getChildAt(0).findViewById(R.id.date_tv)).getText().toString());

		// The swipe runs from x 300 through 260, 220 and so on down to 60, 240 pixels to the left.
		// The first row's delete area must become visible after it.
		touch(list, MotionEvent.ACTION_DOWN, 300);
		for (int x = 260; x >= 60; x -= 40) {
			touch(list, MotionEvent.ACTION_MOVE, x);
		}
		touch(list, MotionEvent.ACTION_UP, 60);
		View delete = list.getChildAt(0).findViewById(R.id.del_ll);
		AppRunner.idleUntil(() -> delete.getVisibility() == View.VISIBLE);
		delete.performClick();
		// The list is fetched again because it must now show exactly one row, the favourite that
		// was second before.
		list = rows(favors, 1);
		assertEquals("基层监督质效持续提升", title(list.getChildAt(0)));

		// A down and an up at the same x with no move in between is a tap, not a swipe, so the row
		// opens its page instead of its delete control.
		touch(list, MotionEvent.ACTION_DOWN, 150);
		touch(list, MotionEvent.ACTION_UP, 150);
		// The list is paused before following the new page, so the later resume is what must
		// trigger the reload that the final check expects.
		controller.pause();
		Activity page = AppRunner.follow(favors);
		assertEquals(5, page.getIntent().getIntExtra("id", 0));
		AppRunner.idleUntil(() -> WebviewTest.star(page) == R.drawable.favor_icon);
		click(page, R.id.favor_btn);
		AppRunner.idleUntil(() -> WebviewTest.star(page) == R.drawable.nofavor_icon);
		controller.resume();
		rows(favors, 0);
	}
}
