/*
 * Checks the mistake book. With no wrong answers it shows the no-data layout. After two sittings
 * recorded through AnswerTest.sit, it lists each category with its mistake count, opens a
 * category's questions, and opens one question's answer page. A separate case gives the pie chart
 * null data and runs its animation to the end.
 */
package com.torreto.lianxue.activity;

import static com.torreto.lianxue.activity.AnswerTest.BASE;
import static com.torreto.lianxue.activity.AnswerTest.page;
import static com.torreto.lianxue.activity.AnswerTest.sit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;
import com.torreto.lianxue.view.PieChart;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MistakeBookTest extends ServerCase {

	private static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		AppRunner.collectTexts(view, out);
		return out;
	}

	@Test
	public void wrongAnswersShowByCategoryAndOpenTheirQuestions() {
		signIn("zhangsan", "123456");
		Activity empty = Robolectric.buildActivity(MistakeAnalysis.class).setup().get();
		// Before any sitting, the no-data layout becomes visible and the data layout stays hidden.
		AppRunner.idleUntil(() -> empty.findViewById(R.id.nodata_ll).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.data_ll).getVisibility());

		// The two sittings leave three wrong answers: two in the first category and one in the
		// second.
		sit(1, 1, "[\"C\"]", "[\"A\"]", "[\"B\"]");
		sit(2, 1, "[\"A\"]", "[\"B\"]", "[\"B\"]");
		Activity book = Robolectric.buildActivity(MistakeAnalysis.class).setup().get();
		LinearLayout rows = book.findViewById(R.id.ll);
		AppRunner.idleUntil(() -> rows.getChildCount() == 2);
		assertEquals(View.VISIBLE, book.findViewById(R.id.data_ll).getVisibility());
		// Each row reads its category and then its count, in the same order as the category
		// legend.
		assertEquals(List.of("党纪法规", "2道错题", "廉政教育", "1道错题"), texts(rows));
		assertEquals(List.of("党纪法规", "廉政教育"), texts(book.findViewById(R.id.cate_ll)));

		rows.getChildAt(0).performClick();
		Activity materials = next(book);
		ViewGroup list = materials.findViewById(R.id.ll);
		AppRunner.idleUntil(() -> list.getChildCount() == 2);
		assertEquals(List.of("对党员的纪律处分中，最重的一种是？", "选择题",
				"违纪情节轻微、经批评教育确已认识错误的，可以免予处分。", "判断题"), texts(list));
		// The second of the two questions opens the answer page for question 3 of user 1. As the
		// last question, it shows the previous button and hides next.
		list.getChildAt(1).performClick();
		Activity mistakes = next(materials);
		assertEquals(BASE + "page/answer?id=3&user=1", shadowOf(page(mistakes)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, mistakes.findViewById(R.id.pre_btn).getVisibility());
		assertEquals(View.INVISIBLE, mistakes.findViewById(R.id.next_btn).getVisibility());
	}

	@Test
	public void aPieClearedOfItsSlicesAnimatesToEmpty() {
		// Even with null data, setData must start an animation that reaches its end when stepped
		// by hand from 0 to 1000 ms.
		PieChart pie = new PieChart(RuntimeEnvironment.getApplication());
		pie.setData(null);
		Animation growth = pie.getAnimation();
		Transformation frame = new Transformation();
		growth.getTransformation(0, frame);
		growth.getTransformation(1000, frame);
		assertTrue(growth.hasEnded());
	}
}
