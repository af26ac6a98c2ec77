/*
 * Robolectric tests that show dialogs over a freshly set-up LoginActivity and send them the back
 * key. A BaseDialog built with false stays up and a WaitingDialog closes. A WaitingDialog closed
 * that way still calls its dismiss listener and can be shown again.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torreto.lianxue.R;
import com.torreto.lianxue.dialog.BaseDialog;
import com.torreto.lianxue.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The waiting dialog and the base dialog it extends, as the back key and a second show meet them. */
@RunWith(RobolectricTestRunner.class)
public class WaitingDialogTest {

	/**
	 * JUnit makes a new test instance for each method, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

	private static void pressBack() {
		ShadowDialog.getLatestDialog().onBackPressed();
		// Idling the main looper runs what the back press posted, such as the dismiss listener,
		// before the asserts look.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backCancelsOnlyADialogMadeCancelable() {
		BaseDialog fixed = new BaseDialog(activity, R.layout.dialog_waiting, false) {
		};
		fixed.show();
		pressBack();
		assertTrue(fixed.isShowing());

		WaitingDialog waiting = new WaitingDialog(activity);
		waiting.show();
		pressBack();
		assertFalse(waiting.isShowing());
	}

	@Test
	public void dialogCancelledWithItsOwnDismissListenerShowsAgain() {
		final List<String> heard = new ArrayList<>();
		WaitingDialog waiting = new WaitingDialog(activity);
		waiting.setOnDismissListener(dialog -> heard.add("dismissed"));
		waiting.show();
		pressBack();
		assertEquals(List.of("dismissed"), heard);

		waiting.show();
		assertTrue(waiting.isShowing());
	}
}
