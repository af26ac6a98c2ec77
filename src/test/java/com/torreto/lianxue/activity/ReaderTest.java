/*
 * Tests the online reader against a lesson page served by the test server. The reader's WebView is
 * driven through its Robolectric shadow. The test fires onPageFinished itself, reads the last
 * loaded URL to see which javascript: call the activity made, and calls the registered JsBridge
 * and JSInterface objects as the page's script would. saveNote plays the note screen and hands its
 * result back with receiveResult, so the reader's own result handling runs. Native graphics mode
 * lets the quote card be drawn into a real JPEG whose pixels can be read.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.model.MarkModel;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest extends ServerCase {

	private static final String PAGE = "http://127.0.0.1:18080/page/lesson?id=1";

	private static WebView page(Activity reader) {
		return reader.findViewById(R.id.webview);
	}

	/**
	 * The reader talks to the page by loading javascript: URLs, so the last loaded URL is the last
	 * script call it made.
	 */
	private static String lastScript(Activity reader) {
		return shadowOf(page(reader)).getLastLoadedUrl();
	}

	private static OnlineReadWebviewActivity.JsBridge bridge(Activity reader) {
		return (OnlineReadWebviewActivity.JsBridge) shadowOf(page(reader)).getJavascriptInterface("JsBridge");
	}

	/** Opens the reader from the lesson's detail, lets the page load and waits for the marks. */
	private static Activity openReader(Activity detail) {
		click(detail, R.id.read_tv);
		Activity reader = next(detail);
		assertEquals(PAGE, lastScript(reader));
		// The shadow WebView runs no page, so the page-finished callback is fired by hand to make
		// the reader send the scroll position and the marks.
		shadowOf(page(reader)).getWebViewClient().onPageFinished(page(reader), PAGE);
		// The marks arrive from the server after the page has finished, so the test waits until
		// the create call appears.
		AppRunner.idleUntil(() -> lastScript(reader).startsWith("javascript:callMarkCreate"));
		return reader;
	}

	private static Activity openLessonOne() {
		signIn("zhangsan", "123456");
		return LessonDetailTest.openMyLesson(1);
	}

	@Test
	public void readerScrollsToTheSavedPlaceDrawsTheMarksAndSavesWhereReadingStopped() throws Exception {
		Activity detail = openLessonOne();
		Activity reader = openReader(detail);
		// The saved place is a fraction of the page, 0.35 here. The scroll goes through
		// evaluateJavascript, while the marks go through loadUrl.
		assertEquals("javascript:callScroll('0.35');", shadowOf(page(reader)).getLastEvaluatedJavascript());
		assertEquals("javascript:callMarkCreate('1','0\\u002c0\\u002c9');", lastScript(reader));
		String html;
		try (InputStream in = new URL(PAGE).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(html.contains("<p>纪律是党的生命线。"));
		// The served page must define every function the reader calls and call every bridge method
		// the reader exposes. A rename on either side fails here and names the missing part.
		for (String part : new String[] {"function callScroll(", "function callMarkCheck(", "function callMarkCreate(",
				"function callMarkRemove(", "JsBridge.onScrollChange(", "JsBridge.onMarkChecked(0,", "JsBridge.onMarkClick("}) {
			assertTrue(part, html.contains(part));
		}

		// Reporting 0.8 and then leaving must save the place, which the detail screen shows as
		// 80%.
		bridge(reader).onScrollChange("0.8");
		click(reader, R.id.im_titlebar_left);
		AppRunner.idleUntil(() -> "80%".equals(text(detail, R.id.process_tv)));
		assertTrue(reader.isFinishing());
	}

	/** Saves the note in the note screen it opened and hands its result back to the reader. */
	private static MarkModel saveNote(Activity reader, String text, int resultCode) {
		// getNextStartedActivityForResult removes the request from the queue, so each call handles
		// the screen started most recently after the last one taken.
		IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
		Activity note = AppRunner.open(started.intent);
		type(note, R.id.note_et, text);
		click(note, R.id.save_btn);
		AppRunner.idleUntil(note::isFinishing);
		assertEquals(resultCode, shadowOf(note).getResultCode());
		Intent result = shadowOf(note).getResultIntent();
		// The result goes back with the same intent that was started, so the reader treats it as
		// the answer to its own request.
		shadowOf(reader).receiveResult(started.intent, resultCode, result);
		return (MarkModel) result.getSerializableExtra("markmodel");
	}

	@Test
	public void noteOnASelectedPassageIsSavedDrawnEditedAndDeleted() {
		Activity detail = openLessonOne();
		Activity reader = openReader(detail);
		// Calls the selection menu's callback by reflection with the chosen text and the action
		// label. The reader must then ask the page which passage is selected.
		Object menu = shadowOf(page(reader)).getJavascriptInterface("JSInterface");
		ReflectionHelpers.callInstanceMethod(menu, "callback", ClassParameter.from(String.class, "学习条例"),
				ClassParameter.from(String.class, "笔记"));
		AppRunner.idleUntil(() -> "javascript:callMarkCheck();".equals(lastScript(reader)));
		// The page answers with the selected text, its position 0.3 and the range "1,0,18", which
		// the new mark keeps.
		bridge(reader).onMarkChecked(0, "学习条例，首先要弄清每一类纪律管什么", 0.3, "1,0,18");

		// peek leaves the request queued, so saveNote can still take it after the empty save.
		IntentForResult started = shadowOf(reader).peekNextStartedActivityForResult();
		Activity empty = AppRunner.open(started.intent);
		assertEquals("学习条例，首先要弄清每一类纪律管什么", text(empty, R.id.text_tv));
		// Saving an empty note must shake the field, warn with a toast and keep the screen open.
		click(empty, R.id.save_btn);
		assertNotNull(empty.findViewById(R.id.note_et).getAnimation());
		assertEquals("请输入笔记内容。", ShadowToast.getTextOfLatestToast().trim());
		assertTrue(!empty.isFinishing());

		// A new note comes back with result code 1 and an edited one with 2. The returned mark's
		// id is the one the reader must then draw with the new range.
		MarkModel mark = saveNote(reader, "先弄清管什么。", 1);
		AppRunner.idleUntil(() -> lastScript(reader).equals("javascript:callMarkCreate('" + mark.getId() + "','1\\u002c0\\u002c18');"));

		// Click action 1 opens the editor filled with the saved note, 2 opens the share screen and
		// 0 deletes the mark.
		bridge(reader).onMarkClick(mark.getId(), 1);
		Intent edit = shadowOf(reader).peekNextStartedActivityForResult().intent;
		assertEquals("先弄清管什么。", edit.getStringExtra("note"));
		assertEquals("先弄清管什么、不准做什么。", saveNote(reader, "先弄清管什么、不准做什么。", 2).getNote());

		// Reopening the reader loads the marks from the server again, so the share screen showing
		// the edited note proves the edit was stored.
		Activity again = openReader(detail);
		bridge(again).onMarkClick(mark.getId(), 2);
		Intent share = shadowOf(again).getNextStartedActivityForResult().intent;
		assertEquals(OnlineReadShare.class.getName(), share.getComponent().getClassName());
		assertEquals("先弄清管什么、不准做什么。", share.getStringExtra("note"));

		bridge(reader).onMarkClick(mark.getId(), 0);
		AppRunner.idleUntil(() -> lastScript(reader).equals("javascript:callMarkRemove('" + mark.getId() + "');"));
		// Once the new mark is deleted, a fresh reader draws only the mark with id 1 again.
		assertEquals("javascript:callMarkCreate('1','0\\u002c0\\u002c9');", lastScript(openReader(detail)));
	}

	@Test
	public void quoteCardIsDrawnIntoAJpegAndShared() {
		Activity reader = openReader(openLessonOne());
		bridge(reader).onMarkClick(1, 2);
		IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
		Activity card = AppRunner.open(started.intent);
		AppRunner.idleUntil(() -> "张三".equals(text(card, R.id.name_tv)));
		assertEquals("写于2026年11月25日", text(card, R.id.date_tv));
		assertEquals("开篇点题，要记牢。", text(card, R.id.note_tv));
		assertEquals("纪律是党的生命线。", text(card, R.id.text_tv));
		assertEquals("——摘自 《纪律处分条例解读》", text(card, R.id.lesname_tv));

		click(card, R.id.share_tv);
		AppRunner.idleUntil(card::isFinishing);
		Intent result = shadowOf(card).getResultIntent();
		// The card finishes with result code 4 and the path of the saved JPEG under Ap.storageDir.
		assertEquals(4, shadowOf(card).getResultCode());
		String path = result.getStringExtra("path");
		assertTrue(path.startsWith(Ap.storageDir) && path.endsWith(".jpg"));
		Bitmap image = BitmapFactory.decodeFile(path);
		assertEquals(800, image.getWidth());
		// The pixel two in from the left and three up from the bottom must be background. Its red
		// and blue must each be within 3 of 252 and 249, allowing for JPEG loss.
		int corner = image.getPixel(2, image.getHeight() - 3);
		assertTrue(Math.abs(Color.red(corner) - 252) < 4 && Math.abs(Color.blue(corner) - 249) < 4);

		// Installing a package with this name makes that share target look present, so the popup's
		// share action can run and report success.
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weixin);
		shadowOf(reader).receiveResult(started.intent, 4, result);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.weixin_iv).performClick();
		AppRunner.idleUntil(() -> "已成功分享！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
