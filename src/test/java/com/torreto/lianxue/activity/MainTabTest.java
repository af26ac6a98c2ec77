/*
 * Starts the tab host with the intent that signIn returns. It clicks the five tabs from last to
 * first, checking the selected index and the red label each time. Then it sends back twice,
 * checking the exit toast and the home-screen intent.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;

import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainTabTest extends ServerCase {

	@Test
	public void fiveTabsSwitchAndBackTwiceLeavesToHome() {
		TabActivity main = Robolectric.buildActivity(MainTabActivity.class, signIn("zhangsan", "123456")).setup().get();
		TabHost tabs = main.getTabHost();
		int red = main.getResources().getColor(R.color.red_general);
		// Counting down from 4 means every click changes the current tab, including the final
		// click back to tab 0. By the end the fifth tab's activity, registered as "Tab5", has been
		// created.
		for (int i = 4; i >= 0; i--) {
			tabs.getTabWidget().getChildTabViewAt(i).performClick();
			assertEquals(i, tabs.getCurrentTab());
			TextView label = (TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tv);
			assertEquals(red, label.getCurrentTextColor());
		}
		assertEquals(MeActivity.class, main.getLocalActivityManager().getActivity("Tab5").getClass());

		// The first back press only shows the toast and starts nothing. The second press starts
		// the home screen, and the tab host itself is not finishing.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((Activity) main).getNextStartedActivity());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf((Activity) main).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(!main.isFinishing());
	}
}
