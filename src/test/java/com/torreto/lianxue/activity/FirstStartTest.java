/*
 * Follows a first start: the welcome screen finishes by itself after three seconds and opens the
 * guide, which marks the user as guided; skipping the guide finishes it and opens the login
 * screen.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.application.UserPrefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Test
	public void firstRunShowsGuideWhoseSkipLeadsToLogin() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The welcome screen moves on only once its delay has run on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(welcome.isFinishing());

		Activity guide = AppRunner.follow(welcome);
		assertEquals(GuideActivity.class, guide.getClass());
		assertTrue(UserPrefs.isGuided());

		guide.findViewById(R.id.skip_btn).performClick();
		Activity login = AppRunner.follow(guide);
		assertEquals(LoginActivity.class, login.getClass());
		assertTrue(guide.isFinishing());
	}
}
