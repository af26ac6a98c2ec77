/*
 * Robolectric tests that sign in, post study time through Ap, and check MyTrack's chart and daily
 * detail and MyLeaderboard's weekly and all-time ranks. openTrack waits until both MyTrack layouts
 * have rows, and bar reads one bar's minutes. That lets the study test read the last bar before
 * posting and expect it to grow by exactly the posted time. The last test leaves MyTrack while it
 * loads and expects no message dialog.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;
import com.torreto.lianxue.application.Ap;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TrackAndRankTest extends ServerCase {

	/** MyTrack once the chart and the detail of its last period show. */
	private static MyTrack openTrack() {
		MyTrack track = Robolectric.buildActivity(MyTrack.class).setup().get();
		// The bars and the detail rows are read right after this returns, and both layouts fill
		// only after setup, so reading them sooner would find no child to read.
		AppRunner.idleUntil(() -> track.chartLayout.getChildCount() > 0 && track.listLayout.getChildCount() > 0);
		return track;
	}

	/** The minutes on a bar of the chart. */
	private static int bar(MyTrack track, int index) {
		// Throws NumberFormatException if his_count does not hold a plain whole number.
		return Integer.parseInt(((TextView) track.chartLayout.getChildAt(index).findViewById(R.id.his_count)).getText().toString());
	}

	@Test
	public void theTrackShowsTheStudyTimePostedAndTheDaysDetail() {
		signIn("zhangsan", "123456");
		MyTrack before = openTrack();
		int week = bar(before, before.chartLayout.getChildCount() - 1);

		Ap.courseId = 1;
		// The static course fields are set before postQuitDuration, which the test relies on to
		// post them; it expects 600 to show as 10 more minutes on the last bar, e.g. 35 becoming
		// 45.
		Ap.courseDuration = 600;
		Ap.postQuitDuration();
		WebviewActivity news = (WebviewActivity) AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
				.putExtra("title", "").putExtra("isNews", true).putExtra("id", 1));
		AppRunner.idleUntil(() -> news.findViewById(R.id.favor_btn).getVisibility() == View.VISIBLE);

		MyTrack track = openTrack();
		AppRunner.idleUntil(() -> bar(track, track.chartLayout.getChildCount() - 1) == week + 10);
		AppRunner.idleUntil(() -> LocalDate.now().toString().equals(
				((TextView) track.listLayout.getChildAt(0).findViewById(R.id.date_tv)).getText().toString()));
		View today = track.listLayout.getChildAt(0);
		assertEquals("1条", ((TextView) today.findViewById(R.id.count_tv)).getText().toString());
		ViewGroup courses = (LinearLayout) today.findViewById(R.id.les_ll);
		assertEquals("纪律处分条例解读", ((TextView) courses.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
		assertEquals("课程进度 +0%", ((TextView) courses.getChildAt(0).findViewById(R.id.progress_tv)).getText().toString());

		// The first bar's period is expected to hold no study, so the time reads 0天 and its detail
		// list is empty.
		track.chartLayout.getChildAt(0).performClick();
		AppRunner.idleUntil(() -> "0天".equals(text(track, R.id.time_tv)) && track.listLayout.getChildCount() == 0);
		click(track, R.id.month_tv);
		// At least 10 rather than exactly 10, because the month's last bar may also hold earlier
		// study in the month.
		assertTrue(bar(track, track.chartLayout.getChildCount() - 1) >= 10);
		// The month's detail request ends before the test does, so its loader is not dismissed in the next test.
		AppRunner.idleUntil(() -> !track.loader.isShowing());
	}

	@Test
	public void theLeaderboardRanksByCreditsThenStudyForTheWeekAndForAllTime() {
		signIn("lisi", "123456");
		AnswerTest.sit(1, 5, "[\"C\"]", "[\"D\"]", "[\"A\"]");
		MyLeaderboard board = Robolectric.buildActivity(MyLeaderboard.class).setup().get();
		AppRunner.idleUntil(() -> board.rankList.size() == 2);
		assertEquals("第 1 名 / 获得 3 学分", text(board, R.id.point_tv));
		assertEquals("李四", board.rankList.get(0).getRealName());
		assertEquals(1.0, board.rankList.get(0).getAccuracy(), 0);
		assertEquals(0, board.rankList.get(1).getRating());

		click(board, R.id.all_tv);
		// Switching to all time reloads asynchronously, so the test waits for the new text: rank 2
		// with 6 credits.
		AppRunner.idleUntil(() -> "第 2 名 / 获得 6 学分".equals(text(board, R.id.point_tv)));
		assertEquals("张三", board.rankList.get(0).getRealName());
		assertEquals(6, board.rankList.get(0).getRating());
		// 13 / 15.0 is about 0.8667, and the tolerance of 1e-9 absorbs floating-point rounding.
		assertEquals(13 / 15.0, board.rankList.get(1).getAccuracy(), 1e-9);
	}

	@Test
	public void theTrackLeftWhileLoadingShowsNoErrorWhenTheRequestFails() throws Exception {
		leaveWhileLoading(() -> Robolectric.buildActivity(MyTrack.class).setup().get(), track -> track.loader);
		assertEquals(0, messageDialogs());
	}
}
