/*
 * Checks the lesson lists: all lessons by category, paged 20 at a time, adding a lesson from its
 * detail, the user's lessons by type, failure and offline handling, and the sectioned list of more
 * lessons. The helpers read rows through the adapter, whose first and last entries are a header
 * and a load-more footer, so lesson i sits at position i + 1. The network helper switches the
 * device offline and back again.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;
import com.torreto.lianxue.model.Lesson;
import com.torreto.lianxue.view.AutoListView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendServer;

public class LessonsTest extends ServerCase {

	/** The number of lesson rows, without the list's header and footer. */
	private static int rows(ListView list) {
		// For example, 22 adapter entries are 20 lessons.
		return list.getAdapter().getCount() - 2;
	}

	/** A text of lesson row i as the list shows it. */
	static String row(ListView list, int i, int id) {
		// Position i + 1 skips the header; a hidden text reads as empty, so tests check only what
		// is shown.
		View row = list.getAdapter().getView(i + 1, null, list);
		TextView view = row.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	/** Takes the device's network away, or gives back the one it had; returns the one it had. */
	private static NetworkInfo network(NetworkInfo info) {
		// Passing null makes the device offline; passing back the returned info restores the
		// earlier network.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo had = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return had;
	}

	private static Activity openRow(Activity from, ListView list, int i) {
		// Position i + 1 skips the header; follow then opens whatever the click started.
		list.performItemClick(null, i + 1, 0);
		return AppRunner.follow(from);
	}

	@Test
	public void allLessonsByCategoryTwentyAtATimeAndAddingOneOpensMyLessons() {
		signIn("zhangsan", "123456");
		LessonsList all = Robolectric.buildActivity(LessonsList.class).setup().get();
		ViewGroup tabs = all.findViewById(R.id.type_ll);
		ListView list = all.findViewById(R.id.lstv);
		// The first category has 2 lessons, and there are three category tabs.
		AppRunner.idleUntil(() -> rows(list) == 2);
		assertEquals("党纪法规", ((TextView) tabs.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
		assertEquals(3, tabs.getChildCount());
		assertEquals("纪律处分条例解读", row(list, 0, R.id.title_tv));
		// The learned label shows only on some rows; on others it is hidden and row gives an empty
		// string.
		assertEquals("已学", row(list, 0, R.id.learned_tv));
		assertEquals("监督执纪工作规则", row(list, 1, R.id.title_tv));
		assertEquals("发布时间：2026-09-18", row(list, 1, R.id.date_tv));
		assertEquals("", row(list, 1, R.id.learned_tv));

		tabs.getChildAt(2).performClick();
		// The third category pages by 20: the first page fills 20 rows, and onLoad appends the
		// last 4, 24 in all.
		AppRunner.idleUntil(() -> rows(list) == 20);
		assertEquals("保密工作常识", row(list, 0, R.id.title_tv));
		all.onLoad();
		AppRunner.idleUntil(() -> rows(list) == 24);
		assertEquals("业务微课：办公文档排版", row(list, 23, R.id.title_tv));
		all.onRefresh();
		// After the refresh, the wait is for dataExhausted to turn false again, so loading more is
		// possible once more.
		AppRunner.idleUntil(() -> !(boolean) ReflectionHelpers.getField(list, "dataExhausted"));

		tabs.getChildAt(0).performClick();
		AppRunner.idleUntil(() -> rows(list) == 2);
		// a tap on the load-more row opens nothing and the screen stays
		View footer = list.getChildAt(list.getChildCount() - 1);
		// The centre of the footer, which is the last child, is used as the tap point.
		float x = footer.getLeft() + footer.getWidth() / 2f, y = footer.getTop() + footer.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Idling a second gives any click time to post; still nothing is started and the list
		// screen stays open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(all).getNextStartedActivity());
		assertFalse(all.isFinishing());
		// Row 1 of the first category opens the detail of a lesson the user has not added: nobody
		// is studying it and the button offers to add it.
		Activity detail = openRow(all, list, 1);
		AppRunner.idleUntil(() -> text(detail, R.id.name_tv).length() > 0);
		assertEquals("监督执纪工作规则", text(detail, R.id.name_tv));
		assertEquals("党纪法规", text(detail, R.id.type_tv));
		assertEquals("发布日期：2026-09-18", text(detail, R.id.date_tv));
		assertEquals("0人正在学习", text(detail, R.id.count_tv));
		assertEquals("加入到我的课程", text(detail, R.id.btn));

		// Adding finishes both the detail and the list and opens the user's lessons, where the new
		// lesson comes first, marked as studied by one learner, 5 rows in all.
		click(detail, R.id.btn);
		Activity mine = next(detail);
		assertTrue(detail.isFinishing() && all.isFinishing());
		assertEquals("我的课程", text(mine, R.id.title_tv));
		ListView myList = mine.findViewById(R.id.lstv);
		AppRunner.idleUntil(() -> rows(myList) == 5);
		assertEquals("监督执纪工作规则", row(myList, 0, R.id.name_tv));
		assertEquals("1人学习", row(myList, 0, R.id.count_tv));
		assertEquals("学习中", row(myList, 0, R.id.learned_tv));

		// Opened without a type, lesson 6 now counts 1 learner, and adding it again is refused
		// with a message.
		Activity again = Robolectric.buildActivity(LessonDetail.class, new Intent().putExtra("id", 6)).setup().get();
		AppRunner.idleUntil(() -> text(again, R.id.name_tv).length() > 0);
		assertEquals("1人正在学习", text(again, R.id.count_tv));
		click(again, R.id.btn);
		assertEquals("该课程已在我的课程中", dialogText());
	}

	@Test
	public void myLessonsListsTheUsersLessonsOfEachType() {
		signIn("zhangsan", "123456");
		// Expected names for types 0, 1 and 2, in the order the server lists them.
		String[][] expected = {{"公文写作基础", "保密工作常识", "廉洁自律准则学习", "纪律处分条例解读"},
				{"公文写作基础"}, {"保密工作常识", "廉洁自律准则学习", "纪律处分条例解读"}};
		for (int type = 0; type < 3; type++) {
			Activity mine = Robolectric.buildActivity(MyLessonsList.class,
					new Intent().putExtra("type", type).putExtra("title", "课程")).setup().get();
			ListView list = mine.findViewById(R.id.lstv);
			AppRunner.idleUntil(() -> rows(list) > 0);
			assertEquals(expected[type].length, rows(list));
			for (int i = 0; i < rows(list); i++) {
				assertEquals(expected[type][i], row(list, i, R.id.name_tv));
			}
			if (type == 2) {
				assertEquals("已完成", row(list, 0, R.id.learned_tv));
				assertEquals("学习中", row(list, 2, R.id.learned_tv));
				// Position 3 is the third row after the header; it opens lesson 1 as the user's
				// own, with type 1.
				list.performItemClick(null, 3, 0);
				Intent detail = shadowOf(mine).getNextStartedActivity();
				assertEquals(LessonDetail.class.getName(), detail.getComponent().getClassName());
				assertEquals(1, detail.getIntExtra("id", 0));
				assertEquals(1, detail.getIntExtra("type", 0));
			}
		}
	}

	@Test
	public void aFailedOrOfflinePageShowsOneDialogAndLoadingMoreWorksAgain() throws Exception {
		signIn("zhangsan", "123456");
		LessonsList all = Robolectric.buildActivity(LessonsList.class).setup().get();
		ViewGroup tabs = all.findViewById(R.id.type_ll);
		AutoListView list = all.findViewById(R.id.lstv);
		AppRunner.idleUntil(() -> rows(list) == 2);
		tabs.getChildAt(2).performClick();
		AppRunner.idleUntil(() -> rows(list) == 20);

		// With the server down, scrolling to the end asks for more and shows exactly one
		// data-error dialog.
		server.stop();
		AppRunner.scrollToEnd(list);
		assertEquals(all.getString(R.string.backdataerror), dialogText());
		assertEquals(1, messageDialogs());
		clickDialog(R.id.confirm_btn);
		// A new server starts from the data file, and the user signs in on it before the list is
		// refreshed.
		server = BackendServer.start(postUrl(), dataFile());
		signIn("zhangsan", "123456");
		all.onRefresh();
		AppRunner.idleUntil(() -> !(boolean) ReflectionHelpers.getField(list, "dataExhausted"));

		// Offline, loading more shows the check-network dialog; once the network is back, the
		// remaining 4 rows load.
		NetworkInfo online = network(null);
		AppRunner.scrollToEnd(list);
		assertEquals(all.getString(R.string.plzchecknet), dialogText());
		clickDialog(R.id.cancle_btn);
		network(online);
		AppRunner.scrollToEnd(list);
		AppRunner.idleUntil(() -> rows(list) == 24);
	}

	@Test
	public void myLessonsEndTheRefreshWithOneDialogWhenTheRequestFailsOrTheNetworkIsOff() {
		signIn("zhangsan", "123456");
		Activity mine = Robolectric.buildActivity(MyLessonsList.class,
				new Intent().putExtra("type", 0).putExtra("title", "我的课程")).setup().get();
		AutoListView list = mine.findViewById(R.id.lstv);
		View spinner = list.findViewById(R.id.refreshing);
		AppRunner.idleUntil(() -> rows(list) == 4);

		server.stop();
		// Right after the pull the spinner shows; once the failure is handled there is a single
		// dialog and the spinner is hidden.
		AppRunner.pullToRefresh(list);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(mine.getString(R.string.backdataerror), dialogText());
		assertEquals(1, messageDialogs());
		assertEquals(View.GONE, spinner.getVisibility());
		clickDialog(R.id.confirm_btn);

		// Offline, the refresh ends with the check-network dialog and no spinner.
		network(null);
		AppRunner.pullToRefresh(list);
		assertEquals(mine.getString(R.string.plzchecknet), dialogText());
		assertEquals(View.GONE, spinner.getVisibility());
	}

	@Test
	public void myLessonsClosedBeforeAFailedReplyShowNoDialog() throws Exception {
		signIn("zhangsan", "123456");
		// leaveWhileLoading closes the screen, reached through its loadingHelper, while its
		// request is still out; the failure that comes back afterwards must show no dialog.
		leaveWhileLoading(() -> Robolectric.buildActivity(MyLessonsList.class,
				new Intent().putExtra("type", 0).putExtra("title", "我的课程")).setup().get(), mine -> mine.loadingHelper);
		assertEquals(0, messageDialogs());
	}

	@Test
	public void moreLessonsShowTheTitleAndASectionLetterAboveItsLessons() {
		// Built from a local list without the server: the entry named B is shown as a heading row
		// with no content that cannot be clicked, and the lesson after it is a normal row.
		ArrayList<Lesson> lessons = new ArrayList<>();
		for (String name : new String[] {"B", "保密工作常识"}) {
			Lesson lesson = new Lesson();
			lesson.setName(name);
			lessons.add(lesson);
		}
		Activity more = Robolectric.buildActivity(LessonListActivity.class,
				new Intent().putExtra("title", "更多课程").putExtra("list", lessons)).setup().get();
		assertEquals("更多课程", text(more, R.id.title_tv));
		ListView list = more.findViewById(R.id.lstv);
		assertEquals("B", row(list, 0, R.id.title_tv));
		assertEquals("", row(list, 0, R.id.content_tv));
		assertEquals("保密工作常识", row(list, 1, R.id.content_tv));
		assertFalse(list.getAdapter().isEnabled(1));
		assertTrue(list.getAdapter().isEnabled(2));
	}
}
