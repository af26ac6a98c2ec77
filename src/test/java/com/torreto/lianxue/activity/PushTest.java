/*
 * Feeds push messages to PushService the way the push SDK delivers them and checks the
 * notifications it posts. push wraps a custom JSON object in a body extra, runs the intent service
 * once and drains the main looper. shown finds a posted notification by its text, and tap reads
 * back the intent that the notification's content intent would send. The type field chooses the
 * screen to open, and a message whose ownerId is not the signed-in user's shows nothing.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;
import com.torreto.lianxue.service.PushService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PushTest extends ServerCase {

	/** The beep that PushService plays, as a device has it. */
	@Before
	public void registerBeep() {
		// Registers the beep resource with the shadow MediaPlayer as a 300 ms clip with no
		// preparation delay, so the service can play it without failing.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.torreto.lianxue/" + R.raw.beep),
				new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/** Hands a message to PushService as the push SDK does, and lets its broadcast arrive. */
	private static void push(int ownerId, int type, int id, String content, String url) throws Exception {
		JSONObject custom = new JSONObject().put("content", content).put("id", id).put("ownerId", ownerId)
				.put("title", "练学").put("isDismiss", false).put("type", type).put("url", url);
		// The custom object travels as a JSON string nested inside the body JSON string, so it is
		// serialised twice.
		Intent intent = new Intent().putExtra("body", new JSONObject().put("custom", custom.toString()).toString());
		// handleIntent runs the service's work synchronously on the test thread. The idle
		// afterwards delivers anything it posted to the main looper.
		Robolectric.buildIntentService(PushService.class, intent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The notification that shows this text, or null. */
	private static Notification shown(String content) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Every push here has the same title, so the search goes by content text and returns the
		// first match.
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			if (content.equals(shadowOf(notification).getContentText().toString())) {
				return notification;
			}
		}
		return null;
	}

	/** What tapping the notification of a new push opens; the earlier notifications still show. */
	private static Intent tap(int type, int id, String content, String url) throws Exception {
		// Owner 1 is the user id that sign-in stores for the account these tests use.
		push(1, type, id, content, url);
		// shown returns null when no notification carries the text, so a missing notification
		// fails here with a NullPointerException rather than an assertion.
		return shadowOf(shown(content).contentIntent).getSavedIntent();
	}

	private static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	private static void assertList(String title, int type, Intent intent) {
		assertOpens(MsgInnerlist.class, intent);
		assertEquals(title, intent.getStringExtra("title"));
		assertEquals(type, intent.getIntExtra("type", -1));
	}

	@Test
	public void aPushShowsANotificationThatOpensTheScreenItsTypeNames() throws Exception {
		signIn("zhangsan", "123456");
		Intent link = tap(1, 0, "链接推送", "http://127.0.0.1:18080/page/link");
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://127.0.0.1:18080/page/link", link.getDataString());
		// Types 10, 20 and 201 all open the message list, each with its own title and list type:
		// 2, 1 and 0.
		assertList("系统消息", 2, tap(10, 0, "系统消息推送", ""));
		assertList("用户通知", 1, tap(20, 0, "用户通知推送", ""));
		assertList("学习预警", 0, tap(201, 0, "学习预警推送", ""));

		// Type 30 opens the web screen with the push's content as title and its url, while type
		// 100 opens it as news for the pushed id.
		Intent page = tap(30, 0, "网页推送", "http://127.0.0.1:18080/page/notice");
		assertOpens(WebviewActivity.class, page);
		assertEquals("网页推送", page.getStringExtra("title"));
		assertEquals("http://127.0.0.1:18080/page/notice", page.getStringExtra("url"));
		Intent news = tap(100, 7, "新闻推送", "");
		assertOpens(WebviewActivity.class, news);
		assertTrue(news.getBooleanExtra("isNews", false));
		assertEquals(7, news.getIntExtra("id", 0));

		// Type 200 opens the lesson detail for the pushed id with lesson type 1. Types 206 and 203
		// carry no id and open the lesson list and the main tabs.
		Intent lesson = tap(200, 3, "课程推送", "");
		assertOpens(LessonDetail.class, lesson);
		assertEquals(3, lesson.getIntExtra("id", 0));
		assertEquals(1, lesson.getIntExtra("type", 0));
		assertOpens(LessonsList.class, tap(206, 0, "新课推送", ""));
		assertOpens(MainTabActivity.class, tap(203, 0, "首页推送", ""));
	}

	@Test
	public void aPushForAnotherUserShowsNothing() throws Exception {
		signIn("zhangsan", "123456");
		push(2, 10, 0, "给李四的消息", "");
		assertNull(shown("给李四的消息"));
	}
}
