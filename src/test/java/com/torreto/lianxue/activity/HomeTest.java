/*
 * Checks the home tab against the local server: the column strip, the banner pager, the news list
 * with refresh and load-more, rows and banners opening news pages, a refused reply, and the
 * start-up update offer. home builds MainActivity and waits for the first column's news. news,
 * strip and title read what the screen shows, and the gestures are played as raw touch events.
 * Some tests restart the server on edited data before signing in.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;
import com.torreto.lianxue.model.NewsItem;
import com.torreto.lianxue.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

public class HomeTest extends ServerCase {

	/** The home tab once its first column's news show. */
	static Activity home() {
		// Waits until the list's wrapped adapter has rows; before the first reply there may be no
		// adapter yet, which news reports as null.
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppRunner.idleUntil(() -> news(home) != null && news(home).getCount() > 0);
		return home;
	}

	static ListAdapter news(Activity home) {
		// The list wraps its adapter with header and footer, so the news rows are read from the
		// wrapped adapter.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) ((XListView) home.findViewById(R.id.lv)).getAdapter();
		return adapter == null ? null : adapter.getWrappedAdapter();
	}

	static List<String> strip(Activity home) {
		List<String> names = new ArrayList<>();
		AppRunner.collectTexts(home.findViewById(R.id.column_ll), names);
		return names;
	}

	private static String title(Activity home, int position) {
		return ((NewsItem) news(home).getItem(position)).getTitle();
	}

	private static void touch(View view, int action, float y) {
		// Each event uses the current uptime as both its down time and event time, at x 100.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
	}

	/** Pulls the list down and lets go, and waits until the refresh is over. */
	private static void pullToRefresh(Activity home) {
		XListView list = (XListView) home.findViewById(R.id.lv);
		// Drags from y 10 down to 400 in steps of 50, so the list sees a steady drag before the
		// finger lifts.
		touch(list, MotionEvent.ACTION_DOWN, 10);
		for (int y = 60; y <= 400; y += 50) {
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
		touch(list, MotionEvent.ACTION_UP, 400);
		TextView time = (TextView) home.findViewById(R.id.xlistview_header_time);
		// The header's time text is filled when a refresh ends, which is what the wait keys on.
		AppRunner.idleUntil(() -> time.getText().length() > 0);
	}

	@Test
	public void columnsBannersNewsPagesAndRefreshShowOnTheHomeTab() {
		signIn("zhangsan", "123456");
		Activity home = home();
		assertEquals(List.of("要闻", "廉政动态", "通知公告"), strip(home));
		assertEquals(3, ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount());
		// A page holds 20 news items, and a refresh reloads the first page, so the count stays 20.
		assertEquals(20, news(home).getCount());
		assertEquals("全面从严治党向纵深推进", title(home, 0));

		pullToRefresh(home);
		assertEquals(20, news(home).getCount());
		XListView list = (XListView) home.findViewById(R.id.lv);

		// Load-more from the last row appends the remaining 3 items, 23 in all.
		list.setSelection(list.getCount() - 1);
		click(home, R.id.xlistview_footer_content);
		AppRunner.idleUntil(() -> news(home).getCount() == 23);
		assertEquals("季度廉政工作例会召开", title(home, 22));

		((ViewGroup) home.findViewById(R.id.column_ll)).getChildAt(1).performClick();
		// Picking the second column replaces the list with its 3 items and the pager with its
		// single banner.
		AppRunner.idleUntil(() -> news(home).getCount() == 3);
		assertEquals("市纪委通报三起违反八项规定问题", title(home, 0));
		assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void aNewsRowOrABannerOpensItsNewsPage() {
		signIn("zhangsan", "123456");
		Activity home = home();
		XListView list = (XListView) home.findViewById(R.id.lv);
		// Waits until at least four rows are laid out, so the searched title is among the child
		// views.
		AppRunner.idleUntil(() -> list.getLastVisiblePosition() >= 3);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView title = (TextView) row.findViewById(R.id.title_tv);
			if (title != null && title.getText().toString().equals("年终岁末廉洁过节提醒")) {
				list.performItemClick(row, list.getPositionForView(row), 0);
			}
		}
		// The row opens a news page with the item's id and the isNews flag set; the page then
		// loads that news URL.
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(2, opened.getIntExtra("id", 0));
		assertTrue(opened.getBooleanExtra("isNews", false));
		Activity page = AppRunner.open(opened);
		AppRunner.idleUntil(() -> "http://127.0.0.1:18080/page/news?id=2".equals(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()));

		ViewPager banners = (ViewPager) home.findViewById(R.id.viewpager);
		// A banner image opens the news it stands for, with its title and id.
		banners.getChildAt(0).findViewById(R.id.image).performClick();
		opened = shadowOf(home).getNextStartedActivity();
		assertEquals("全面从严治党向纵深推进", opened.getStringExtra("title"));
		assertEquals(1, opened.getIntExtra("id", 0));
	}

	@Test
	public void columnsWithoutBannersShowTheirNewsAndRefresh() throws Exception {
		server.stop();
		// Restarts the server on data where "slide": true is turned into "slide": false, so no
		// column has banners.
		server = BackendServer.start(postUrl(), dataWith("\"slide\": true", "\"slide\": false"));
		signIn("zhangsan", "123456");
		Activity home = home();
		// Without banners there is no pager view, and no message dialog was shown.
		assertNull(home.findViewById(R.id.viewpager));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertNull(dialog.findViewById(R.id.content_tv));
		}
		assertEquals("全面从严治党向纵深推进", title(home, 0));
		pullToRefresh(home);
		assertEquals(20, news(home).getCount());
	}

	@Test
	public void aRefusedBannerReplyClosesTheWaitingDialog() throws Exception {
		signIn("zhangsan", "123456");
		MainActivity home = (MainActivity) home();
		// From here every call is answered with result 1 and a message.
		answerEveryCallWith("{\"result\": 1, \"message\": \"栏目不存在\", \"value\": null}");
		((ViewGroup) home.findViewById(R.id.column_ll)).getChildAt(1).performClick();
		assertEquals("栏目不存在", dialogText());
		// The refused reply shows its message and also dismisses the loading dialog.
		assertFalse(home.loader.isShowing());
	}

	@Test
	public void theUpdateCheckAtStartOffersANewerVersion() throws Exception {
		server.stop();
		// Serving a higher version than before makes the start-up check offer an update;
		// confirming opens the download address in a view intent.
		server = BackendServer.start(postUrl(), dataWith("\"version\": \"1.2.2\"", "\"version\": \"1.3.0\""));
		signIn("zhangsan", "123456");
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(dialogText().startsWith(home.getString(R.string.update_hasnewversion)));
		clickDialog(R.id.confirm_btn);
		assertEquals("http://127.0.0.1:18080/download/lianxue.apk", shadowOf(home).getNextStartedActivity().getDataString());
	}
}
