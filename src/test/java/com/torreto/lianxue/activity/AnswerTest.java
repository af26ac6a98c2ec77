/*
 * Drives the answering screen against the local server. For each question, sit and answer fake the
 * page load, let the given seconds pass, send an answer through the page's JS bridge and press
 * next or submit. After the last question, sit confirms the submit and returns the result screen.
 * The tests check paging between questions, that a revised answer replaces the first one, how the
 * result scores and links to answers, and that leaving stops or posts the study time.
 */
package com.torreto.lianxue.activity;

import static com.torreto.lianxue.activity.LessonDetailTest.openMyLesson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.model.MistakeItem;
import com.torreto.lianxue.service.PostDurationService;
import com.torreto.lianxue.view.GridViewInScroll;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class AnswerTest extends ServerCase {

	/**
	 * Root of the local test server; every page and answer URL the tests compare against is built
	 * from it.
	 */
	static final String BASE = "http://127.0.0.1:18080/";

	static WebView page(Activity activity) {
		return activity.findViewById(R.id.webview);
	}

	/**
	 * Reads a served page as UTF-8 so the tests can look into its HTML, since the shadowed web
	 * view only records the URL it was given.
	 */
	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Plays the question page: it loads, the user picks, it reports the answer; then the button is pressed. */
	private static void answer(Activity test, int seconds, String answer, int button) {
		WebView web = page(test);
		// The shadowed WebView loads nothing, so the page-finished callback is fired by hand with
		// the last loaded URL, as a real load would fire it.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// Running the clock is what puts time on the question: sit with 21 seconds on three
		// questions adds up to 63 s, which the result shows as 1 minute.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		((AnswerActivity.AnswerJsBridge) shadowOf(web).getJavascriptInterface("JsBridge")).onAnswerCallback(answer);
		// The button is pressed only after the bridge call, so the answer is already known when
		// the activity moves on.
		click(test, button);
	}

	/** Sits the test of one of the user's lessons from its detail, seconds on each question, and opens the result. */
	static Activity sit(int lesson, int seconds, String... answers) {
		Activity detail = openMyLesson(lesson);
		click(detail, R.id.btn);
		// The detail's button starts the test, and next picks up the answering screen it opened.
		Activity test = next(detail);
		for (int i = 0; i < answers.length; i++) {
			// Each question is answered only once the counter reads i+1/n, for example 2/3,
			// because the next question loads asynchronously after the previous button.
			String order = (i + 1) + "/" + answers.length;
			AppRunner.idleUntil(() -> order.equals(text(test, R.id.order_tv)));
			// All but the last question go on with next; the last one submits, which asks for
			// confirmation before the result opens.
			answer(test, seconds, answers[i], i + 1 < answers.length ? R.id.next_btn : R.id.submit_btn);
		}
		assertEquals(test.getString(R.string.confirm_submithomework), dialogText());
		clickDialog(R.id.confirm_btn);
		return next(test);
	}

	@Test
	public void eachQuestionIsPostedThePreviousShowsItsAnswerAndTheLastPostCounts() throws Exception {
		signIn("zhangsan", "123456");
		Activity start = openMyLesson(1);
		click(start, R.id.btn);
		Activity test = next(start);
		AppRunner.idleUntil(() -> "1/3".equals(text(test, R.id.order_tv)));
		// The first question's page URL carries id 1.
		assertEquals(BASE + "page/question?id=1", shadowOf(page(test)).getLastLoadedUrl());
		// The served page must hold the option value and the three script hooks the activity
		// relies on: callAnswer, the bridge's onAnswerCallback, and callSetAnswer for putting back
		// an earlier choice.
		String html = fetch(BASE + "page/question?id=1");
		for (String part : new String[] {"市场纪律", "value=\"C\"", "function callAnswer(", "JsBridge.onAnswerCallback(",
				"function callSetAnswer("}) {
			assertTrue(part, html.contains(part));
		}
		// There is no previous question on the first one, so its button is hidden; from the second
		// question on it shows, and on the last one next gives way to submit.
		assertEquals(View.INVISIBLE, test.findViewById(R.id.pre_btn).getVisibility());
		answer(test, 1, "[\"C\"]", R.id.next_btn);
		AppRunner.idleUntil(() -> "2/3".equals(text(test, R.id.order_tv)));
		assertEquals(View.VISIBLE, test.findViewById(R.id.pre_btn).getVisibility());
		answer(test, 1, "[\"A\"]", R.id.next_btn);
		AppRunner.idleUntil(() -> "3/3".equals(text(test, R.id.order_tv)));
		assertEquals(View.VISIBLE, test.findViewById(R.id.submit_btn).getVisibility());
		assertEquals(View.INVISIBLE, test.findViewById(R.id.next_btn).getVisibility());

		// Going back switches to question 2 at once, without waiting.
		click(test, R.id.pre_btn);
		assertEquals("2/3", text(test, R.id.order_tv));
		assertEquals(BASE + "page/question?id=2", shadowOf(page(test)).getLastLoadedUrl());
		answer(test, 1, "[\"D\"]", R.id.next_btn);
		// Reloading question 2 hands its earlier answer A back to the page through callSetAnswer;
		// the answer D given afterwards replaces it.
		assertEquals("javascript:callSetAnswer(\"[\\\"A\\\"]\");", shadowOf(page(test)).getLastEvaluatedJavascript());
		AppRunner.idleUntil(() -> "3/3".equals(text(test, R.id.order_tv)));
		answer(test, 1, "[\"B\"]", R.id.submit_btn);
		clickDialog(R.id.confirm_btn);
		Activity result = next(test);
		// 67% is two of the three questions counted right, rounded.
		assertEquals("67%", text(result, R.id.headpercent_tv));

		// Before this test the lesson shows 6/10 and 60% (LessonDetailTest). Three more answers
		// with two right give 8/13, about 62%, so the first answer to question 2 is not counted on
		// its own.
		Activity detail = openMyLesson(1);
		assertEquals("8/13", text(detail, R.id.point_tv));
		assertEquals("62%", text(detail, R.id.time_tv));
	}

	@Test
	public void backAsksBeforeQuittingAndQuittingStopsTheStudyTime() {
		signIn("zhangsan", "123456");
		Activity start = openMyLesson(1);
		click(start, R.id.btn);
		Activity test = next(start);
		AppRunner.idleUntil(() -> "1/3".equals(text(test, R.id.order_tv)));
		// A full back press, down then up, only opens the quit confirmation; the screen finishes
		// after the confirm, and then the study-time service is stopped.
		test.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		test.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(test.isFinishing());
		assertEquals(test.getString(R.string.confirm_quithomework), dialogText());
		clickDialog(R.id.confirm_btn);
		assertTrue(test.isFinishing());
		assertEquals(PostDurationService.class.getName(),
				shadowOf(test).getNextStoppedService().getComponent().getClassName());
	}

	private static View cell(Activity result, int index) {
		// The result grid has one cell per question, in question order.
		return ((GridViewInScroll) result.findViewById(R.id.gridview)).getChildAt(index);
	}

	private static int background(Activity result, int index) {
		// The drawable that the cell's marker was created from: circle_blue for a right answer,
		// circle_wrongred for a wrong one.
		return shadowOf(cell(result, index).findViewById(R.id.tv).getBackground()).getCreatedFromResId();
	}

	@Test
	public void theResultShowsTheScoreOpensRightAndWrongAnswersAndLeavingPostsTheStudyTime() throws Exception {
		signIn("lisi", "123456");
		// Lesson 4 with 21 seconds on each question; the cell colours below show that only the
		// second answer is wrong.
		Activity result = sit(4, 21, "[\"B\"]", "[\"A\"]", "[\"A\"]");
		assertEquals("67%", text(result, R.id.headpercent_tv));
		assertEquals("本次答题正确率 67%，课程完成度增加 67%。", text(result, R.id.process_tv));
		assertTrue(text(result, R.id.count_tv).startsWith("3题"));
		assertTrue(text(result, R.id.time_tv).startsWith("1分钟"));
		ProgressBar bar = result.findViewById(R.id.my_progress);
		// The bar's main progress is what was done before this sitting, 0 here, and the secondary
		// progress adds this sitting's 67%.
		assertEquals(0, bar.getProgress());
		assertEquals(67, bar.getSecondaryProgress());
		assertEquals("+67%", text(result, R.id.addprogress_tv));
		assertEquals(R.drawable.circle_blue, background(result, 0));
		assertEquals(R.drawable.circle_wrongred, background(result, 1));
		assertEquals(R.drawable.circle_blue, background(result, 2));

		// A wrong cell opens the mistakes screen with one item, loading that question's answer
		// page for user 2, which shows the right answer B and the chosen A.
		cell(result, 1).performClick();
		Activity mistakes = next(result);
		assertEquals(1, ((List<MistakeItem>) mistakes.getIntent().getSerializableExtra("list")).size());
		String wrong = BASE + "page/answer?id=11&user=2";
		assertEquals(wrong, shadowOf(page(mistakes)).getLastLoadedUrl());
		String html = fetch(wrong);
		assertTrue(html.contains("外出携带涉密载体") && html.contains("正确答案：B") && html.contains("你的答案：A"));
		// A right cell opens a plain web screen on its answer page instead.
		cell(result, 0).performClick();
		Intent detail = shadowOf(result).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("答题详情", detail.getStringExtra("title"));
		assertEquals(BASE + "page/answer?id=10&user=2", detail.getStringExtra("url"));
		click(result, R.id.wronganaly_tv);
		assertEquals(wrong, shadowOf(page(next(result))).getLastLoadedUrl());

		// The result leaves course 6 as the current course; setting 150 seconds before leaving
		// makes the posted time easy to check.
		assertEquals(6, Ap.courseId);
		Ap.courseDuration = 150;
		click(result, R.id.im_titlebar_left);
		assertTrue(result.isFinishing());
		assertEquals(PostDurationService.class.getName(),
				shadowOf(result).getNextStoppedService().getComponent().getClassName());
		// The loop waits until the post has arrived and the study info reports 150 for today.
		String info = postUrl() + result.getString(R.string.inter_getstudyinfo);
		AppRunner.idleUntil(() -> Ap.postRequest(info, null, false, true).contains("\"today\":150"));
	}

	@Test
	public void progressKeepsTheQuestionsEverAnsweredRightStarsFollowItAndAllRightFinishesTheLesson() {
		signIn("zhangsan", "123456");
		// First sitting: one of three right gives 33%, adds 33% to the lesson, and the detail then
		// shows one star.
		Activity result = sit(2, 1, "[\"A\"]", "[]", "[\"A\"]");
		assertEquals("33%", text(result, R.id.headpercent_tv));
		assertEquals("+33%", text(result, R.id.addprogress_tv));
		assertEquals(1f, (float) ReflectionHelpers.getField(openMyLesson(2).findViewById(R.id.starbar), "starMark"), 0);

		// The second sitting gets the other two questions right: 67% now, and the bar goes from 33
		// to 100 because progress keeps every question ever answered right.
		result = sit(2, 1, "[\"B\"]", "[\"A\"]", "[\"B\"]");
		assertEquals("67%", text(result, R.id.headpercent_tv));
		ProgressBar bar = result.findViewById(R.id.my_progress);
		assertEquals(33, bar.getProgress());
		assertEquals(100, bar.getSecondaryProgress());
		assertEquals("+67%", text(result, R.id.addprogress_tv));
		// All wrong gives 0% and adds nothing, yet the earlier progress stays.
		result = sit(2, 1, "[\"B\"]", "[\"B\"]", "[\"A\"]");
		assertEquals("0%", text(result, R.id.headpercent_tv));
		assertEquals("+0%", text(result, R.id.addprogress_tv));

		Activity detail = openMyLesson(2);
		// Three stars now; 3/9 is the 3 right answers out of the 9 given over three sittings, 33%,
		// and the study info reports finish as 2.
		assertEquals(3f, (float) ReflectionHelpers.getField(detail.findViewById(R.id.starbar), "starMark"), 0);
		assertEquals("3/9", text(detail, R.id.point_tv));
		assertEquals("33%", text(detail, R.id.time_tv));
		String info = postUrl() + detail.getString(R.string.inter_getstudyinfo);
		assertTrue(Ap.postRequest(info, null, false, true).contains("\"finish\":2"));
	}
}
