/*
 * Drives the study tab against the backend that ServerCase runs, and waits until the required and
 * recommended lesson rows fill in. It then checks the summary texts, each row's name and star
 * value, and the intents that clicks on rows and links start. rows reads a list's name views plus
 * each row's star bar starMark field by reflection. opened clicks a view and returns the intent
 * that the click launched.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class LianXueTest extends ServerCase {

	/** The lesson names that a list of rows shows, with each row's stars after it. */
	private static List<String> rows(ViewGroup list, int nameId) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A row with no star bar view adds its name alone, so recommended rows read by
			// title_tv give plain titles. A row with a star bar gets a space and the starMark
			// value, so a required row reads like "纪律处分条例解读 2.0".
			View stars = row.findViewById(R.id.starbar);
			rows.add(((TextView) row.findViewById(nameId)).getText()
					+ (stars == null ? "" : " " + ReflectionHelpers.getField(stars, "starMark")));
		}
		return rows;
	}

	private static Intent opened(Activity from, int id) {
		click(from, id);
		// Takes the oldest unread started intent off the shadow's queue, so each call in a row
		// sees only its own click's launch.
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void lianXueTabShowsTheStudySummaryTwoRecommendedLessonsAndItsLinks() {
		signIn("zhangsan", "123456");
		Activity tab = Robolectric.buildActivity(LianXueActivity.class).setup().get();
		ViewGroup required = tab.findViewById(R.id.bixiu_ll);
		ViewGroup recommended = tab.findViewById(R.id.tuijian_ll);
		// The rows are filled only after the server replies, so reading them before both lists
		// have children would compare empty lists.
		AppRunner.idleUntil(() -> required.getChildCount() > 0 && recommended.getChildCount() > 0);
		assertEquals("0分钟", text(tab, R.id.time_tv));
		assertEquals("课程完成：1/4", text(tab, R.id.process_tv));
		assertEquals(List.of("廉洁自律准则学习 0.0", "纪律处分条例解读 2.0", "保密工作常识 3.0"), rows(required, R.id.name_tv));
		assertEquals(List.of("公文写作基础 1.0"), rows(tab.findViewById(R.id.zixuan_ll), R.id.name_tv));
		assertEquals("2人学习", ((TextView) required.getChildAt(1).findViewById(R.id.count_tv)).getText().toString());
		assertEquals(List.of("典型案例警示教育", "廉洁自律准则学习"), rows(recommended, R.id.title_tv));

		// The second required row must open LessonDetail with id 1 and type 1.
		required.getChildAt(1).performClick();
		Intent detail = shadowOf(tab).getNextStartedActivity();
		assertEquals(LessonDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("id", 0));
		assertEquals(1, detail.getIntExtra("type", 0));
		recommended.getChildAt(0).performClick();
		detail = shadowOf(tab).getNextStartedActivity();
		assertEquals(5, detail.getIntExtra("id", 0));
		// The default of 1 differs from the expected 0, so a recommended row that sends no type
		// extra fails instead of passing by accident.
		assertEquals(0, detail.getIntExtra("type", 1));

		assertEquals(LessonsList.class.getName(), opened(tab, R.id.alllesson_tv).getComponent().getClassName());
		assertEquals(LessonsList.class.getName(), opened(tab, R.id.addles_btn).getComponent().getClassName());
		assertEquals(Mission_Main.class.getName(), opened(tab, R.id.mission_tv).getComponent().getClassName());
		// Each pair is a link's view id and the type extra that MyLessonsList must get. The
		// default of -1 keeps a missing extra from matching type 0.
		int[][] myLessons = {{R.id.mylesson_tv, 0}, {R.id.zixuan_more, 1}, {R.id.bixiu_more, 2}};
		for (int[] link : myLessons) {
			Intent mine = opened(tab, link[0]);
			assertEquals(MyLessonsList.class.getName(), mine.getComponent().getClassName());
			assertEquals(link[1], mine.getIntExtra("type", -1));
		}
	}
}
