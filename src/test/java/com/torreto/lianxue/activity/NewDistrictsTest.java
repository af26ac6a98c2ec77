/*
 * Checks the district tab. After sign-in the grid must fill with four named cells in server order.
 * Clicking the second cell must open a page titled with that name, whose web view loads the
 * district page for id 2 and whose fetched content contains that district's text.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewDistrictsTest extends ServerCase {

	@Test
	public void theDistrictGridOpensADistrictsPage() throws Exception {
		signIn("zhangsan", "123456");
		Activity tab = Robolectric.buildActivity(NewDistrictsActivity.class).setup().get();
		GridView grid = (GridView) tab.findViewById(R.id.gridview);
		AppRunner.idleUntil(() -> grid.getChildCount() == 4);
		List<String> names = new ArrayList<>();
		AppRunner.collectTexts(grid, names);
		assertEquals(List.of("东湖新区", "高新区", "临港新区", "滨江新区"), names);

		// Index 1 is the second cell, so the loaded address must end in id 2 and the title must be
		// the second name in the list.
		grid.getChildAt(1).performClick();
		Activity page = AppRunner.follow(tab);
		assertEquals("高新区", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("http://127.0.0.1:18080/page/district?id=2", WebviewTest.loaded(page));
		assertTrue(WebviewTest.fetch(WebviewTest.loaded(page)).contains("高新区清廉园区建设"));
	}
}
