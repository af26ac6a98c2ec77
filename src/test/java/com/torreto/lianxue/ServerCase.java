/*
 * Before each test, a fresh BackendServer starts seeded from dataFile(), and it is stopped after
 * the test. Helpers can swap it for a plain HttpServer on the same host and port that postUrl
 * gives. The screen helpers type, click and read views by id. The dialog helpers find message
 * dialogs by their content_tv view and wait through AppRunner.idleUntil where a reply must arrive
 * first. signIn and next chain screens by taking the intents that activities start.
 */
package com.torreto.lianxue;

import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.torreto.lianxue.activity.LoginActivity;
import com.torreto.lianxue.activity.MainTabActivity;
import com.torreto.lianxue.dialog.BaseDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests that run the app against the stand-in server, started where strings.xml names it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {

	protected BackendServer server;
	private HttpServer faulty;

	@Before
	public void startServer() throws IOException {
		// Subclasses override dataFile() to seed other data; postUrl comes from the app's own
		// string resource, so the app's requests reach this server.
		server = BackendServer.start(postUrl(), dataFile());
	}

	@After
	public void stopServer() {
		server.stop();
		if (faulty != null) {
			faulty.stop(0);
		}
	}

	/** Puts in the stand-in's place a faulty backend that answers every call with this body. */
	protected void answerEveryCallWith(String body) throws IOException {
		// The BackendServer must release the port before the replacement binds the same host and
		// port.
		server.stop();
		URI post = URI.create(postUrl());
		faulty = HttpServer.create(new InetSocketAddress(post.getHost(), post.getPort()), 0);
		faulty.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// -1 tells HttpServer to send no body, since a length of 0 would mean a chunked body;
			// the empty write then sends nothing.
			exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		faulty.start();
	}

	/** The data file that seeds the server; a test may give a changed copy. */
	protected String dataFile() throws IOException {
		return BackendServer.DATA_FILE;
	}

	protected static String postUrl() {
		return RuntimeEnvironment.getApplication().getString(R.string.dataservice_post);
	}

	/** A copy of the seed data with one text replaced. */
	protected static String dataWith(String from, String to) throws IOException {
		// String.replace swaps every occurrence of from; the seed file stays unchanged and the
		// copy goes to a temp file.
		String data = new String(Files.readAllBytes(new File(BackendServer.DATA_FILE).toPath()), StandardCharsets.UTF_8);
		File copy = File.createTempFile("data", ".json");
		Files.write(copy.toPath(), data.replace(from, to).getBytes(StandardCharsets.UTF_8));
		return copy.getPath();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The text of a TextView of the screen. */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		// performClick runs the click listener directly, with no touch events.
		activity.findViewById(id).performClick();
	}

	/** The newest message dialog that shows, once there is one. */
	protected static Dialog messageDialog() {
		// Pumps the looper until a dialog appears, up to the idleUntil deadline.
		AppRunner.idleUntil(() -> latestMessageDialog() != null);
		return latestMessageDialog();
	}

	/** How many message dialogs show. */
	protected static int messageDialogs() {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// A message dialog is one that still shows and has a content_tv view; dismissed
			// dialogs stay in getShownDialogs, so isShowing filters them out.
			if (dialog.isShowing() && dialog.findViewById(R.id.content_tv) != null) {
				count++;
			}
		}
		return count;
	}

	private static Dialog latestMessageDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Scanning from the end finds the newest shown dialog first.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.content_tv) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The text of the newest message dialog. */
	protected static String dialogText() {
		return ((TextView) messageDialog().findViewById(R.id.content_tv)).getText().toString();
	}

	/** Clicks a button of the newest message dialog. */
	protected static void clickDialog(int id) {
		messageDialog().findViewById(id).performClick();
	}

	/**
	 * Opens a screen while a backend in the stand-in's place holds its replies, leaves the screen
	 * with the back key, then lets the backend answer every call with an empty body, as a failed
	 * request ends, and lets the screen handle the replies.
	 */
	protected <T extends Activity> void leaveWhileLoading(Supplier<T> open, Function<T, BaseDialog> loading) throws Exception {
		server.stop();
		CountDownLatch release = new CountDownLatch(1);
		URI post = URI.create(postUrl());
		HttpServer held = HttpServer.create(new InetSocketAddress(post.getHost(), post.getPort()), 0);
		// The handler blocks each request on the latch, so the app's calls stay in flight while
		// the screen is left.
		held.createContext("/", exchange -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		held.start();
		try {
			T activity = open.get();
			activity.onBackPressed();
			// The latch opens only after onBackPressed, so every reply arrives after the screen
			// has begun to close.
			release.countDown();
			// Waits for the loading dialog to close, then sleeps 200 ms of real time so replies
			// still in transit reach the main looper, and runs what they posted.
			AppRunner.idleUntil(() -> !loading.apply(activity).isShowing());
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// The held server stops even when the test fails; the BackendServer stays stopped, so
			// the rest of that test has no backend.
			held.stop(0);
		}
	}

	/** Waits until the activity starts another, and opens it. */
	protected static Activity next(Activity from) {
		// peek leaves the intent in place for follow, which takes it.
		AppRunner.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return AppRunner.follow(from);
	}

	/** Signs in through LoginActivity and returns the intent it starts MainTabActivity with. */
	protected static Intent signIn(String name, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username_et, name);
		type(login, R.id.pass_et, password);
		click(login, R.id.login_btn);
		// The login reply arrives asynchronously, so the test waits for the started intent before
		// taking it.
		AppRunner.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}
}
