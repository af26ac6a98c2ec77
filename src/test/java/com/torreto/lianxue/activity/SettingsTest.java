/*
 * Covers the settings and about screens: the version text, cache clearing, the update check with
 * its three outcomes and its failure paths, logout, and the support call. checkUpdate restarts the
 * test server with different version fields, so the settings screen built after it sees the chosen
 * current and minimum versions. A late reply to a finished screen is checked by comparing the
 * dialog count before and after.
 */
package com.torreto.lianxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.torreto.lianxue.AppRunner;
import com.torreto.lianxue.R;
import com.torreto.lianxue.ServerCase;
import com.torreto.lianxue.application.UserPrefs;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

public class SettingsTest extends ServerCase {

	@Test
	public void settingsShowTheVersionAndClearTheCache() throws Exception {
		// The activity is only built, not set up, because it is needed just as a context for the
		// cache directory.
		Activity any = Robolectric.buildActivity(AboutActivity.class).get();
		// 200 KiB of zeros make the shown cache size non-zero before clearing, so the later "0 K"
		// proves the cache was cleared.
		Files.write(new File(any.getCacheDir(), "page.html").toPath(), new byte[200 * 1024]);
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("当前版本：1.2.2", text(settings, R.id.version_tv));
		assertNotEquals("0 K", text(settings, R.id.cache_tv));

		click(settings, R.id.cache_rl);
		assertEquals("0 K", text(settings, R.id.cache_tv));
		assertEquals(0, any.getCacheDir().list().length);
	}

	private Activity checkUpdate(String version, String limited) throws Exception {
		// Dialogs left from the previous round are dismissed, so that the dialog read next is this
		// round's.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			shown.dismiss();
		}
		server.stop();
		// The server restarts at the same post URL with the version fields in its data swapped for
		// the given pair.
		server = BackendServer.start(postUrl(), dataWith("\"version\": \"1.2.2\", \"limited\": \"1.0.0\"",
				"\"version\": \"" + version + "\", \"limited\": \"" + limited + "\""));
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, R.id.version_rl);
		return settings;
	}

	@Test
	public void checkForUpdateOffersItForcesItOrSaysNewest() throws Exception {
		// With the server's version equal to the app's 1.2.2, the dialog must say the app is
		// newest.
		Activity settings = checkUpdate("1.2.2", "1.0.0");
		assertEquals(settings.getString(R.string.update_versionisnewest), dialogText());

		// A newer version with a minimum of 1.0.0 offers the update and keeps the cancel button.
		settings = checkUpdate("1.3.0", "1.0.0");
		assertTrue(dialogText().startsWith(settings.getString(R.string.update_hasnewversion)));
		assertEquals(View.VISIBLE, messageDialog().findViewById(R.id.cancle_btn).getVisibility());

		// A minimum of 1.2.10 is above 1.2.2 only when the parts compare as numbers (10 > 2). In
		// that case the update is forced: there is no cancel button, and confirming opens the
		// download.
		settings = checkUpdate("1.3.0", "1.2.10");
		assertTrue(dialogText().startsWith(settings.getString(R.string.update_mustupdate)));
		assertEquals(View.GONE, messageDialog().findViewById(R.id.cancle_btn).getVisibility());
		clickDialog(R.id.confirm_btn);
		assertEquals("http://127.0.0.1:18080/download/lianxue.apk", shadowOf(settings).getNextStartedActivity().getDataString());
	}

	@Test
	public void updateCheckWithoutNetworkOrReplyFreesTheVersionRow() {
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Without an active network the check must stop with a message and leave the row clickable
		// again, so the user can retry.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		click(settings, R.id.version_rl);
		assertEquals(settings.getString(R.string.plzchecknet), dialogText());
		assertTrue(settings.findViewById(R.id.version_rl).isClickable());
		clickDialog(R.id.cancle_btn);

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// With the server stopped the request fails; the error must also free the row and keep the
		// update badge hidden.
		server.stop();
		click(settings, R.id.version_rl);
		assertEquals(settings.getString(R.string.backdataerror), dialogText());
		assertTrue(settings.findViewById(R.id.version_rl).isClickable());
		assertEquals(View.GONE, settings.findViewById(R.id.update_image).getVisibility());
	}

	@Test
	public void updateReplyAfterLeavingShowsNoDialog() {
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, R.id.version_rl);
		settings.finish();
		// The count is taken after finish. The row turning clickable again marks that the reply
		// was handled, and no dialog may have been added by then.
		int shown = ShadowDialog.getShownDialogs().size();
		AppRunner.idleUntil(() -> settings.findViewById(R.id.version_rl).isClickable());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void logoutClosesTheSignedInScreensAndOpensLogin() {
		signIn("zhangsan", "123456");
		Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// The test waits until the profile has stored the birthday, so logout can be seen to clear
		// it too.
		AppRunner.idleUntil(() -> "1990-05-12".equals(UserPrefs.getUserBirthday()));
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, R.id.logout_btn);
		assertEquals(settings.getString(R.string.confirm_logout), dialogText());
		clickDialog(R.id.confirm_btn);

		AppRunner.idleUntil(settings::isFinishing);
		// Logout must also finish the profile screen that was opened separately, and clear the
		// ticket and the birthday.
		assertTrue(me.isFinishing());
		assertFalse(UserPrefs.isLoggedIn());
		assertEquals("", UserPrefs.getUserTicket());
		assertEquals("", UserPrefs.getUserBirthday());
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheVersionAndCallsSupport() {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("VER  1.2.2", text(about, R.id.version_tv));
		click(about, R.id.call_ll);
		clickDialog(R.id.confirm_btn);
		Intent call = shadowOf(about).getNextStartedActivity();
		// Confirming the dialog must start a direct call to the support number from resources.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + about.getString(R.string.service_phone), call.getDataString());
	}
}
