/*
 * Covers the message overview and one kind's paged list. The overview shows each kind's newest
 * message for the signed-in user. A kind opens ten messages and loads the rest on scroll, and a
 * failed pull-to-refresh shows the data error and hides the spinner. The tests read the
 * activities' msgList fields directly to tell when a reply has landed.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;
import com.torreto.lianxue.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessagesTest extends ServerCase {

	private static MsgActivity openOverview() {
		MsgActivity overview = Robolectric.buildActivity(MsgActivity.class).setup().get();
		// msgList fills only when the reply arrives, so the overview is returned once it is
		// non-empty.
		AppRunner.idleUntil(() -> !overview.msgList.isEmpty());
		return overview;
	}

	private static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		AppRunner.collectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	@Test
	public void overviewShowsTheNewestOfEachKindAndAKindLoadsTenAtATime() {
		signIn("zhangsan", "123456");
		MsgActivity overview = openOverview();
		List<String> texts = texts(overview);
		assertTrue(texts.contains("必修课程《廉洁从业若干规定》将于12月31日截止，请抓紧学习。"));
		assertTrue(texts.contains("请于周五前完成第四季度学习任务。"));
		assertTrue(texts.contains("系统将于12月20日凌晨升级维护，届时暂停服务两小时。"));

		AutoListView rows = (AutoListView) overview.findViewById(R.id.lstv);
		// Position 3 is passed straight to the list, header rows included. It opens the system
		// message kind, whose title the inner list shows.
		rows.performItemClick(null, 3, 0);
		MsgInnerlist system = (MsgInnerlist) next(overview);
		assertEquals("系统消息", ((TextView) system.findViewById(R.id.title_tv)).getText().toString());
		AppRunner.idleUntil(() -> system.msgList.size() == 10);

		AutoListView list = (AutoListView) system.findViewById(R.id.lstv);
		AppRunner.scrollToEnd(list);
		// Scrolling to the end requests the next page. Twelve system messages arrive as ten, then
		// two, and the content at index 11 is checked.
		AppRunner.idleUntil(() -> system.msgList.size() == 12);
		assertEquals("欢迎使用练学！", system.msgList.get(11).getContent());
	}

	@Test
	public void aFailedRefreshEndsTheRefreshingState() {
		signIn("zhangsan", "123456");
		MsgInnerlist system = Robolectric.buildActivity(MsgInnerlist.class,
				new Intent().putExtra("title", "系统消息").putExtra("type", 2)).setup().get();
		AppRunner.idleUntil(() -> system.msgList.size() == 10);
		// With the server stopped after the first page, the refresh request fails. The spinner
		// must show while refreshing and be gone once the error dialog appears, so a failure
		// cannot leave the list stuck in the refreshing state.
		server.stop();
		AutoListView list = (AutoListView) system.findViewById(R.id.lstv);
		AppRunner.pullToRefresh(list);
		View spinner = list.findViewById(R.id.refreshing);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(system.getString(R.string.backdataerror), dialogText());
		assertEquals(View.GONE, spinner.getVisibility());
	}

	@Test
	public void eachUserSeesOnlyTheirOwnAndTheCommonMessages() {
		signIn("lisi", "123456");
		MsgActivity overview = openOverview();
		// The second user gets two overview rows with the user notice first. No study-warning row
		// appears, because those messages belong to the other user.
		assertEquals(2, overview.msgList.size());
		assertEquals("用户通知", overview.msgList.get(0).getTitle());
		assertEquals("纪检监察室学习交流会定于下周一召开。", overview.msgList.get(0).getContent());
		assertFalse(texts(overview).contains("学习预警"));
	}
}
