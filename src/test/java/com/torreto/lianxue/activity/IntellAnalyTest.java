/*
 * Gives user 2 one favourite and two read news items, then opens the analysis tab and checks the
 * page it loads. The page must be built from that activity: two read, one in each of two columns,
 * and one favourite. The page is fetched separately because the web view only records its URL.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IntellAnalyTest extends ServerCase {

	@Test
	public void analysisTabShowsThePageMadeFromTheUsersReadingAndFavourites() throws Exception {
		signIn("lisi", "123456");
		Activity news = WebviewTest.openNews(24);
		click(news, R.id.favor_btn);
		// The star turning to favor_icon shows that the favourite was saved.
		AppRunner.idleUntil(() -> WebviewTest.star(news) == R.drawable.favor_icon);
		WebviewTest.openNews(1);

		Activity tab = Robolectric.buildActivity(IntellAnaly.class).setup().get();
		String url = shadowOf((WebView) tab.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:18080/page/analysis?userId=2", url);
		String page = WebviewTest.fetch(url);
		assertTrue(page, page.contains("李四的学习分析") && page.contains("纪检监察室"));
		assertTrue(page, page.contains("已读新闻：2 篇") && page.contains("要闻：1 篇") && page.contains("廉政动态：1 篇"));
		assertTrue(page, page.contains("收藏新闻：1 篇"));
	}
}
