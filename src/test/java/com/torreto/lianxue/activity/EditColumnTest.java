/*
 * Opens the column editor from the home tab as the system would, through a parcelled copy of the
 * request intent, changes the columns and checks the result handed back. Closing with the button
 * and closing with the back key both return code 1 with the chosen list under "selist". The first
 * part also feeds that result to home, then checks that its strip is rebuilt and that a freshly
 * built home shows the same columns.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;
import com.torreto.lianxue.model.Column;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EditColumnTest extends ServerCase {

	/**
	 * The intent that home started for a result; kept so the editor's result can be delivered back
	 * against it.
	 */
	private static Intent request;

	/** The intent as the other screen gets it: the system hands on a copy of its extras. */
	private static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	private static Activity openEditor(Activity home) {
		click(home, R.id.add_ll);
		request = shadowOf(home).getNextStartedActivityForResult().intent;
		Activity editor = AppRunner.open(delivered(request));
		// The upper grid holds the chosen columns and fills once the editor's data has loaded.
		AppRunner.idleUntil(() -> ((GridView) editor.findViewById(R.id.upgridview)).getChildCount() > 0);
		return editor;
	}

	private static View cell(Activity editor, int grid, int index) {
		GridView view = (GridView) editor.findViewById(grid);
		// Waits until the grid has that cell and has finished layout, so a click lands on a cell
		// bound to the current data.
		AppRunner.idleUntil(() -> view.getChildCount() > index && !view.isLayoutRequested());
		return view.getChildAt(index);
	}

	private static List<String> names(Intent result) {
		List<String> names = new ArrayList<>();
		for (Column column : (List<Column>) result.getSerializableExtra("selist")) {
			names.add(column.getName());
		}
		return names;
	}

	@Test
	public void movedColumnsAreSavedOnCloseAndRebuildTheHomeStrip() {
		signIn("zhangsan", "123456");
		Activity home = HomeTest.home();
		Activity editor = openEditor(home);
		// Removes the second chosen column and adds the second offered one, which leaves three
		// columns on the strip.
		cell(editor, R.id.upgridview, 1).findViewById(R.id.del_iv).performClick();
		cell(editor, R.id.downgridview, 1).performClick();
		click(editor, R.id.close_btn);
		AppRunner.idleUntil(editor::isFinishing);
		assertEquals(1, shadowOf(editor).getResultCode());
		shadowOf(home).receiveResult(request, 1, delivered(shadowOf(editor).getResultIntent()));
		assertEquals(List.of("要闻", "通知公告", "法规解读"), HomeTest.strip(home));
		// A new home screen shows the same strip, so the change was saved and not only passed
		// back.
		assertEquals(List.of("要闻", "通知公告", "法规解读"), HomeTest.strip(HomeTest.home()));

		editor = openEditor(home);
		cell(editor, R.id.downgridview, 0).performClick();
		// Back also closes the editor with code 1, with the newly added column appended at the
		// end.
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppRunner.idleUntil(editor::isFinishing);
		assertEquals(1, shadowOf(editor).getResultCode());
		assertEquals(List.of("要闻", "通知公告", "法规解读", "警示教育"), names(shadowOf(editor).getResultIntent()));
	}
}
