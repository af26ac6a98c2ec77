/*
 * Covers the task list. Three dropdown filters narrow the first user's four lessons, and a row
 * opens LessonDetail. Pages of ten load on scroll. A failed load-more shows one error and recovers
 * after a refresh, and leaving while loading shows no error. The tests read the activity's lessons
 * field to tell when replies have arrived, and they build a larger data file by adding ten entries
 * to the seed data.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;
import com.torreto.lianxue.model.Lesson;
import com.torreto.lianxue.view.AutoListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendServer;

public class MyTasksTest extends ServerCase {

	private static List<String> names(MyTasks tasks) {
		List<String> names = new ArrayList<>();
		for (Lesson lesson : tasks.lessons) {
			names.add(lesson.getName());
		}
		return names;
	}

	/** Opens one filter's dropdown and picks its entry at index. */
	private static void choose(MyTasks tasks, int tab, int index) {
		// Clicking a filter tab fills the type_ll dropdown, and the entry at the given index is
		// clicked in it.
		click(tasks, tab);
		((ViewGroup) tasks.findViewById(R.id.type_ll)).getChildAt(index).performClick();
	}

	/** A copy of the seed data in which zhangsan has ten more lessons, 14 in all. */
	private static String fourteenLessons() throws Exception {
		// Builds entries for lessons 6 to 15 with ids 106 to 115. Each ends in a comma so the
		// array's first seed entry can follow. dataWith is given the array's opening text and this
		// string, which starts with the same text.
		StringBuilder more = new StringBuilder("\"myLessons\": [");
		for (int lesson = 6; lesson <= 15; lesson++) {
			more.append("{\"id\": ").append(100 + lesson).append(", \"user\": 1, \"lesson\": ").append(lesson).append(", \"added\": \"2026-12-16\"},");
		}
		return dataWith("\"myLessons\": [", more.toString());
	}

	@Test
	public void tasksFilterByStatusSubjectAndTypeAndOpenTheLesson() {
		signIn("zhangsan", "123456");
		MyTasks tasks = Robolectric.buildActivity(MyTasks.class).setup().get();
		// Both replies must be in, four lessons and four subject items, before the filters are
		// used.
		AppRunner.idleUntil(() -> tasks.lessons.size() == 4 && tasks.subjectItems.size() == 4);

		// The second status entry leaves one lesson, and the first entry brings back all four.
		// Subject entry 3 leaves two lessons, and type entry 2 narrows those to one, so the
		// filters combine.
		choose(tasks, R.id.ll1, 1);
		AppRunner.idleUntil(() -> names(tasks).equals(Arrays.asList("保密工作常识")));
		choose(tasks, R.id.ll1, 0);
		AppRunner.idleUntil(() -> tasks.lessons.size() == 4);
		choose(tasks, R.id.ll2, 3);
		AppRunner.idleUntil(() -> names(tasks).equals(Arrays.asList("公文写作基础", "保密工作常识")));
		choose(tasks, R.id.ll3, 2);
		AppRunner.idleUntil(() -> names(tasks).equals(Arrays.asList("公文写作基础")));

		AutoListView list = (AutoListView) tasks.findViewById(R.id.lstv);
		// A position equal to the header count is the first lesson row. It opens LessonDetail with
		// id 3 and type 1.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(tasks).getNextStartedActivity();
		assertEquals(LessonDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("id", 0));
		assertEquals(1, detail.getIntExtra("type", 0));
	}

	@Test
	public void tasksLoadTenAPageAndTheNextOnScroll() throws Exception {
		server.stop();
		server = BackendServer.start(postUrl(), fourteenLessons());
		signIn("zhangsan", "123456");
		MyTasks tasks = Robolectric.buildActivity(MyTasks.class).setup().get();
		// Fourteen lessons arrive as ten and then four. The lesson at index 13 comes from the
		// added entries.
		AppRunner.idleUntil(() -> tasks.lessons.size() == 10);

		AutoListView list = (AutoListView) tasks.findViewById(R.id.lstv);
		AppRunner.scrollToEnd(list);
		AppRunner.idleUntil(() -> tasks.lessons.size() == 14);
		assertEquals("监督执纪工作规则", tasks.lessons.get(13).getName());
	}

	@Test
	public void aFailedLoadMoreShowsOneErrorAndAfterARefreshTheListLoadsMoreAgain() throws Exception {
		String data = fourteenLessons();
		server.stop();
		server = BackendServer.start(postUrl(), data);
		signIn("zhangsan", "123456");
		MyTasks tasks = Robolectric.buildActivity(MyTasks.class).setup().get();
		AppRunner.idleUntil(() -> tasks.lessons.size() == 10);
		AutoListView list = (AutoListView) tasks.findViewById(R.id.lstv);

		server.stop();
		// A load-more with the server stopped must give exactly one error dialog. After a new
		// server and sign-in, a refresh has to clear dataExhausted before the scroll can load the
		// last four.
		AppRunner.scrollToEnd(list);
		assertEquals(tasks.getString(R.string.backdataerror), dialogText());
		assertEquals(1, messageDialogs());
		clickDialog(R.id.confirm_btn);

		server = BackendServer.start(postUrl(), data);
		signIn("zhangsan", "123456");
		list.notifyRefresh();
		AppRunner.idleUntil(() -> !(boolean) ReflectionHelpers.getField(list, "dataExhausted"));
		AppRunner.scrollToEnd(list);
		AppRunner.idleUntil(() -> tasks.lessons.size() == 14);
	}

	@Test
	public void tasksLeftWhileLoadingShowNoErrorWhenTheRequestsFail() throws Exception {
		// Passes a way to open the task list and a way to reach its loader. No message dialog may
		// be showing afterwards.
		leaveWhileLoading(() -> Robolectric.buildActivity(MyTasks.class).setup().get(), tasks -> tasks.loader);
		assertEquals(0, messageDialogs());
	}
}
