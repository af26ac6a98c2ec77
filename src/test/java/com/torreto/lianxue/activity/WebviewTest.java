/*
 * Robolectric tests of WebviewActivity as a news page and as a plain page. The package-visible
 * static helpers open a news page and wait for its address to load, and read the last loaded
 * address. They also fetch that address's HTML, read which drawable the star shows, and pick a
 * share target from the share popup, returning the toast it gives. Favourites are checked both on
 * the open page and on a second page opened afterwards, so the change must outlast the page that
 * made it.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;
import com.torreto.lianxue.application.Ap;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WebviewTest extends ServerCase {

	/** The HTML a page address serves. */
	static String fetch(String url) throws IOException {
		// Reads the whole reply as UTF-8; a failed connection reaches the test as IOException.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String loaded(Activity page) {
		// Null until the page has called loadUrl, which is what openNews waits for.
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** A news page as the home list, a banner or the favourites open it, once its address is loaded. */
	static Activity openNews(int id) {
		Activity page = Robolectric.buildActivity(WebviewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				WebviewActivity.class).putExtra("title", "新闻").putExtra("isNews", true).putExtra("id", id)).setup().get();
		AppRunner.idleUntil(() -> loaded(page) != null);
		return page;
	}

	static int star(Activity page) {
		// The id of the resource the star's drawable was created from, so it can be compared with
		// R.drawable ids.
		return shadowOf(((ImageView) page.findViewById(R.id.favor_btn)).getDrawable()).getCreatedFromResId();
	}

	private static String share(Activity page, int target) {
		// Cleared first so the wait below sees this share's toast rather than the one left by the
		// previous share.
		ShadowToast.reset();
		click(page, R.id.share_btn);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(target).performClick();
		AppRunner.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void newsPageLoadsTheServersPageAndItsStarAddsAndRemovesTheFavourite() throws Exception {
		signIn("zhangsan", "123456");
		Activity page = openNews(4);
		assertEquals("http://127.0.0.1:18080/page/news?id=4", loaded(page));
		assertTrue(fetch(loaded(page)).contains("廉洁文化进机关活动启动"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.share_btn).getVisibility());
		assertEquals(R.drawable.nofavor_icon, star(page));

		click(page, R.id.favor_btn);
		AppRunner.idleUntil(() -> star(page) == R.drawable.favor_icon);
		assertEquals(R.drawable.favor_icon, star(openNews(4)));

		// Cleared before removing, so the assert after proves that the removal set it.
		Ap.isFavorChanged = false;
		click(page, R.id.favor_btn);
		AppRunner.idleUntil(() -> star(page) == R.drawable.nofavor_icon);
		assertTrue(Ap.isFavorChanged);
		assertEquals(R.drawable.nofavor_icon, star(openNews(4)));
	}

	@Test
	public void aNewsPageClosedBeforeItsReplyShowsNothingMore() throws Exception {
		signIn("zhangsan", "123456");
		leaveWhileLoading(() -> Robolectric.buildActivity(WebviewActivity.class,
				new Intent().putExtra("isNews", true).putExtra("id", 4)).setup().get(), page -> page.loadingHelper);
		assertEquals(0, messageDialogs());
	}

	@Test
	public void shareReportsWhetherTheAppIsThereAndTheOutcome() {
		signIn("zhangsan", "123456");
		Activity page = openNews(4);
		// With neither app installed, the space target asks for QQ and the friend target asks for
		// WeChat.
		assertEquals("当前设备尚未安装QQ！", share(page, R.id.space_iv));
		assertEquals("当前设备尚未安装微信！", share(page, R.id.friend_iv));
		for (String app : new String[] {"com.tencent.mobileqq", "com.tencent.mm"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			shadowOf(page.getPackageManager()).installPackage(info);
		}
		// Once both packages are installed, every one of the four targets reports success.
		for (int target : new int[] {R.id.qq_iv, R.id.space_iv, R.id.weixin_iv, R.id.friend_iv}) {
			assertEquals("已成功分享！", share(page, target));
		}
	}

	@Test
	public void aPlainPageShowsItsTitleAndLoadsItsAddress() {
		Activity page = Robolectric.buildActivity(WebviewActivity.class, new Intent().putExtra("title", "答题详情")
				.putExtra("url", "http://127.0.0.1:18080/page/district?id=1")).setup().get();
		assertEquals("答题详情", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
		// A plain page hides the star with INVISIBLE, which keeps its space, rather than GONE.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.favor_btn).getVisibility());
		assertEquals("http://127.0.0.1:18080/page/district?id=1", loaded(page));
		// A single key-up back event is enough to finish the page.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}
}
