/*
 * Checks the detail screen of one of the user's lessons and the study-time service it starts.
 * openMyLesson, which AnswerTest also uses, builds the detail with type 1 and waits for the lesson
 * name. The second test runs the duration service by hand, fakes whether the app is in front and
 * lets the clock run. It checks that only seconds in front are counted and that destroying the
 * service posts the count and clears it.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.service.PostDurationService;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

public class LessonDetailTest extends ServerCase {

	/** LessonDetail for one of the user's lessons, once it shows the lesson. */
	static Activity openMyLesson(int id) {
		// The filled name text is the sign that the lesson's reply has arrived and the screen is
		// bound.
		Activity detail = Robolectric.buildActivity(LessonDetail.class,
				new Intent().putExtra("id", id).putExtra("type", 1)).setup().get();
		AppRunner.idleUntil(() -> text(detail, R.id.name_tv).length() > 0);
		return detail;
	}

	@Test
	public void myLessonShowsItsRecordOpensTheReaderAndStartsAnswering() {
		signIn("zhangsan", "123456");
		Activity detail = openMyLesson(1);
		assertEquals("纪律处分条例解读", text(detail, R.id.name_tv));
		assertEquals("截至日期：2026-12-31", text(detail, R.id.date_tv));
		assertEquals(detail.getResources().getColor(R.color.red_general),
				((TextView) detail.findViewById(R.id.date_tv)).getCurrentTextColor());
		// starMark is read from the star bar by reflection.
		assertEquals(2f, (float) ReflectionHelpers.getField(detail.findViewById(R.id.starbar), "starMark"), 0);
		assertEquals("35%", text(detail, R.id.process_tv));
		assertEquals("6/10", text(detail, R.id.point_tv));
		assertEquals("60%", text(detail, R.id.time_tv));
		assertEquals("逐章讲解纪律处分条例的主要内容和适用规则。", text(detail, R.id.jianjie_tv));
		// Opening the detail makes lesson 1 the current course and starts the duration service.
		assertEquals(1, Ap.courseId);
		assertEquals(PostDurationService.class.getName(),
				shadowOf(detail).getNextStartedService().getComponent().getClassName());

		click(detail, R.id.read_tv);
		Intent reader = shadowOf(detail).getNextStartedActivity();
		assertEquals(OnlineReadWebviewActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/page/lesson?id=1", reader.getStringExtra("url"));
		assertEquals(1, reader.getIntExtra("lesid", 0));
		// The reader is told to start at 0.35, the same progress as the 35% shown.
		assertEquals(0.35, reader.getDoubleExtra("position", 0), 1e-9);
		assertEquals("纪律处分条例解读", reader.getStringExtra("lesname"));

		click(detail, R.id.btn);
		Intent answer = shadowOf(detail).getNextStartedActivity();
		assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals(1, answer.getIntExtra("id", 0));
		// Starting to answer finishes the detail.
		assertTrue(detail.isFinishing());

		Activity optional = openMyLesson(3);
		// Lesson 3 shows a different date label and its own record of 3/5.
		assertEquals("发布日期：2026-10-12", text(optional, R.id.date_tv));
		assertEquals("3/5", text(optional, R.id.point_tv));
	}

	/** Makes the app's task the top one, or another app's, as the device reports it. */
	private static void inFront(boolean front) {
		Context app = RuntimeEnvironment.getApplication();
		// The device's task list holds one task whose top activity lies in the app's package or in
		// another one; the counting below depends on which.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(front ? app.getPackageName() : "com.android.launcher", "Top");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	private static void seconds(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void studyTimeCountsTheSecondsInFrontAndIsPostedOnLeaving() {
		signIn("zhangsan", "123456");
		// The study tab is opened first, shows 0 minutes, and is checked again at the end.
		Activity tab = Robolectric.buildActivity(LianXueActivity.class).setup().get();
		AppRunner.idleUntil(() -> text(tab, R.id.process_tv).length() > 0);
		assertEquals("0分钟", text(tab, R.id.time_tv));

		Activity detail = openMyLesson(1);
		inFront(true);
		Intent started = shadowOf(detail).getNextStartedService();
		// The service is built from the intent the detail started and is driven by hand, since
		// Robolectric starts no services by itself.
		ServiceController<PostDurationService> service = Robolectric.buildService(PostDurationService.class, started)
				.create().startCommand(0, 1);
		seconds(100);
		// One more than the 100 seconds idled, 101.
		assertEquals(101, Ap.courseDuration);
		// the reader comes back and the detail reloads: the service is started again
		service.startCommand(0, 2);
		// The second start neither resets nor doubles the count: 30 seconds later it is 131.
		seconds(30);
		assertEquals(131, Ap.courseDuration);
		// With another app in front, the seconds are not counted.
		inFront(false);
		seconds(60);
		assertEquals(131, Ap.courseDuration);

		click(detail, R.id.im_titlebar_left);
		// Leaving the detail stops the same service it started.
		assertEquals(started.getComponent(), shadowOf(detail).getNextStoppedService().getComponent());
		// Destroying the service clears the count to 0; the tab then shows the posted 131 s as 2
		// minutes.
		service.destroy();
		assertEquals(0, Ap.courseDuration);
		AppRunner.idleUntil(() -> "2分钟".equals(text(tab, R.id.time_tv)));
	}
}
