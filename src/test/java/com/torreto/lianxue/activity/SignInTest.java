/*
 * Checks sign-in from the login screen and from the splash. signIn leaves a ticket and a user id
 * in UserPrefs. The splash tests mark the guide as seen and advance the main looper by three
 * seconds, so its delayed step runs and either signs in again with the stored password or falls
 * back to login. Replies that the server refuses without a message, or that are not JSON, must end
 * in the data-error text.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;
import com.torreto.lianxue.application.UserPrefs;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends ServerCase {

	@Test
	public void signInStoresTheTicketAndOpensTheTabs() {
		signIn("zhangsan", "123456");
		assertEquals(1, UserPrefs.getUserId());
		// The ticket must be 36 characters long, and the plain password must not appear among the
		// stored settings values.
		assertEquals(36, UserPrefs.getUserTicket().length());
		assertTrue(UserPrefs.isLoggedIn());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).getAll().containsValue("123456"));
	}

	@Test
	public void emptyFieldShakesAndWrongPasswordShowsTheServersMessage() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username_et, "zhangsan");
		click(login, R.id.login_btn);
		// Only the empty password field is animated; the filled user name field is not.
		assertNotNull(login.findViewById(R.id.pass_et).getAnimation());
		assertNull(login.findViewById(R.id.username_et).getAnimation());

		type(login, R.id.pass_et, "654321");
		click(login, R.id.login_btn);
		assertEquals("用户名或密码错误", dialogText());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(!UserPrefs.isLoggedIn());
	}

	@Test
	public void laterStartSignsInAgainFromTheSplash() {
		signIn("zhangsan", "123456");
		UserPrefs.setGuided(true);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainTabActivity.class, next(welcome).getClass());
	}

	@Test
	public void laterStartWhoseSignInFailsOpensLogin() {
		signIn("zhangsan", "123456");
		UserPrefs.setGuided(true);
		// The stored password no longer matches the server's, so the splash's sign-in fails.
		UserPrefs.setLoginPass("changed-elsewhere");
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The failed sign-in's reply can arrive after the three seconds, so the test waits for a
		// started activity before reading it.
		AppRunner.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusedSignInWithoutAMessageShowsTheDataErrorFromSplashAndLogin() throws Exception {
		signIn("zhangsan", "123456");
		UserPrefs.setGuided(true);
		// A result of 1 with no message is a refusal with nothing to show. The splash must show
		// the data error as a toast padded with spaces, and login must show it as a dialog.
		answerEveryCallWith("{\"result\":1}");
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity login = next(welcome);
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals(" " + login.getString(R.string.backdataerror) + " ", ShadowToast.getTextOfLatestToast());

		type(login, R.id.username_et, "zhangsan");
		type(login, R.id.pass_et, "123456");
		click(login, R.id.login_btn);
		assertEquals(login.getString(R.string.backdataerror), dialogText());
	}

	@Test
	public void signInReplyThatIsNoJsonShowsTheDataError() throws Exception {
		// A body that is not JSON must give the same data error and start no screen.
		answerEveryCallWith("Bad Gateway");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username_et, "zhangsan");
		type(login, R.id.pass_et, "123456");
		click(login, R.id.login_btn);
		assertEquals(login.getString(R.string.backdataerror), dialogText());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
