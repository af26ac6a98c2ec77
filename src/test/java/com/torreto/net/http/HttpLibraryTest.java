/*
 * Tests the HTTP request builders, HttpHelper and the String, Json and File callbacks against a
 * JDK HttpServer on loopback. Before each test the server binds a free port, and its one handler
 * records the raw query and the body. It then answers by path: /echo returns the query, /user a
 * JSON object built from the posted name, /file 5000 patterned bytes, and any other path text that
 * is not JSON. Each test collects callback names in a list, and await polls that list while idling
 * the main looper so that callbacks delivered there can run. The lists then check both the outcome
 * and the order, with onFinish after onSuccess or onError.
 */
package com.torreto.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpServer;
import com.torreto.callback.FileCallback;
import com.torreto.callback.JsonCallback;
import com.torreto.callback.StringCallback;
import com.torreto.library.http.HttpHelper;
import com.torreto.request.GetRequestBuilder;
import com.torreto.request.PostRequestBuilder;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HTTP library against a small server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class HttpLibraryTest {

	private HttpServer server;
	private String base;
	/**
	 * Written on the server's thread and read by the test thread, hence AtomicReference; each
	 * request overwrites both.
	 */
	private final AtomicReference<String> lastBody = new AtomicReference<>();
	private final AtomicReference<String> lastQuery = new AtomicReference<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port and backlog 0 uses the system default; base is
		// built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// getRawQuery keeps percent-escapes, so a test can check how values were encoded.
			lastQuery.set(exchange.getRequestURI().getRawQuery());
			lastBody.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String path = exchange.getRequestURI().getPath();
			byte[] out;
			if (path.equals("/echo")) {
				out = ("query=" + lastQuery.get()).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/user")) {
				// The greedy leading .* makes the group the value of the last name= pair; for the
				// body name=li&skip=20 the group is li. With no name= in the body, replaceAll
				// leaves the whole body, which is then decoded as the name. URLDecoder turns both
				// + and %20 into a space, so either encoding of 王 五 comes back unchanged.
				out = ("{\"id\":7,\"name\":\"" + URLDecoder.decode(lastBody.get().replaceAll(".*name=([^&]*).*", "$1"), "UTF-8") + "\"}").getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/file")) {
				out = new byte[5000];
				// The cast wraps every 256 bytes, so byte i holds i mod 256 read as signed: byte 1
				// is 1 and byte 200 is -56.
				for (int i = 0; i < out.length; i++) out[i] = (byte) i;
			} else {
				out = "<html>not json".getBytes(StandardCharsets.UTF_8);
			}
			// A length above zero sends a fixed Content-Length of out.length.
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	static void await(List<String> events, String last) throws InterruptedException {
		// Polls every 10 ms for up to 10 s, then fails with the events seen so far if last never
		// arrived.
		long end = System.currentTimeMillis() + 10000;
		while (!events.contains(last) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no " + last + " in " + events, events.contains(last));
	}

	/**
	 * Target of the JSON parsing, with field names that match the keys id and name; it is static
	 * so it can be created without a test instance.
	 */
	public static class User {
		int id;
		String name;
	}

	@Test
	public void getWithParamsIsReadByStringCallback() throws Exception {
		final List<String> events = new ArrayList<>();
		GetRequestBuilder builder = new GetRequestBuilder();
		builder.setUrl(base + "/echo");
		builder.addParam("a", "1");
		builder.addParam("b", "2");
		builder.build().enqueue(new StringCallback() {
			@Override public void onSuccess(Object response) { events.add("success:" + response); }
			@Override public void onError(Request request, Exception e) { events.add("error"); }
			@Override public void onFinish() { events.add("finish"); }
		});
		await(events, "finish");
		// The parameters arrive in the order they were added.
		assertEquals(List.of("success:query=a=1&b=2", "finish"), events);
	}

	@Test
	public void getParamsHoldingAmpersandOrEqualsStayOnePair() throws Exception {
		final List<String> events = new ArrayList<>();
		GetRequestBuilder builder = new GetRequestBuilder();
		builder.setUrl(base + "/echo");
		builder.addParam("q", "a&b=c");
		builder.addParam("n", "1");
		builder.build().enqueue(new StringCallback() {
			@Override public void onSuccess(Object response) { events.add("success"); }
			@Override public void onError(Request request, Exception e) { events.add("error"); }
			@Override public void onFinish() { events.add("finish"); }
		});
		await(events, "finish");
		assertEquals(List.of("success", "finish"), events);
		// The & and = inside the value are escaped as %26 and %3D, so the server still sees
		// exactly two pairs.
		assertEquals("q=a%26b%3Dc&n=1", lastQuery.get());
	}

	@Test
	public void formPostIsParsedByJsonCallbackIntoObject() throws Exception {
		final List<String> events = new ArrayList<>();
		final AtomicReference<User> user = new AtomicReference<>();
		PostRequestBuilder builder = new PostRequestBuilder();
		builder.setUrl(base + "/user");
		builder.addParam("name", "王 五");
		builder.build().enqueue(new JsonCallback<User>() {
			@Override public void onSuccess(User response) { user.set(response); events.add("success"); }
			@Override public void onError(Request request, Exception e) { events.add("error"); }
			@Override public void onJsonError(JsonParseException e) { events.add("json"); }
			@Override public void onFinish() { events.add("finish"); }
		});
		await(events, "finish");
		assertEquals(List.of("success", "finish"), events);
		assertEquals(7, user.get().id);
		// The name travels form-encoded and comes back through the JSON unchanged, space and
		// non-ASCII characters included.
		assertEquals("王 五", user.get().name);
	}

	@Test
	public void helperRequestSendsOrderedFormPost() throws Exception {
		final List<String> events = new ArrayList<>();
		HttpHelper.request(base + "/echo", HttpHelper.params().put("name", "li").put("skip", 20).build(),
				HttpHelper.params().put("Cookie", "c=1").build(), new StringCallback() {
					@Override public void onSuccess(Object response) { events.add("success"); }
					@Override public void onError(Request request, Exception e) { events.add("error"); }
					@Override public void onFinish() { events.add("finish"); }
				});
		await(events, "finish");
		assertEquals(List.of("success", "finish"), events);
		// The int 20 is sent as text and the pairs keep insertion order; the server does not check
		// the Cookie header.
		assertEquals("name=li&skip=20", lastBody.get());
	}

	@Test
	public void fileCallbackReportsProgressAndWritesFile() throws Exception {
		final List<String> events = new ArrayList<>();
		final List<Float> progress = new ArrayList<>();
		File dir = Files.createTempDirectory("dl").toFile();
		GetRequestBuilder builder = new GetRequestBuilder();
		builder.setUrl(base + "/file");
		// The folder sub does not exist yet, so finding the file there also shows the folder was
		// created.
		builder.build().enqueue(new FileCallback(new File(dir, "sub").getPath(), "data.bin") {
			@Override public void onProgress(float p) { progress.add(p); }
			@Override public void onSuccess(Object response) { events.add("file:" + ((File) response).getName()); }
			@Override public void onError(Request request, Exception e) { events.add("error"); }
			@Override public void onFinish() { events.add("finish"); }
		});
		await(events, "finish");
		assertEquals(List.of("file:data.bin", "finish"), events);
		byte[] data = Files.readAllBytes(new File(dir, "sub/data.bin").toPath());
		assertEquals(5000, data.length);
		assertEquals(1, data[1]);
		assertTrue(progress.size() >= 2);
		assertEquals(1.0f, progress.get(progress.size() - 1), 0.0001f);
		// The last report is 1.0 and the first is below it, so progress came in steps and not only
		// at the end.
		assertTrue(progress.get(0) < 1.0f);
	}

	@Test
	public void refusedConnectionReachesOnErrorThenOnFinish() throws Exception {
		final List<String> events = new ArrayList<>();
		// Stopping the server first leaves base pointing at a closed port, so the connection is
		// refused.
		server.stop(0);
		GetRequestBuilder builder = new GetRequestBuilder();
		builder.setUrl(base + "/echo");
		builder.build().enqueue(new StringCallback() {
			@Override public void onSuccess(Object response) { events.add("success"); }
			@Override public void onError(Request request, Exception e) { assertNotNull(request); events.add("error"); }
			@Override public void onFinish() { events.add("finish"); }
		});
		await(events, "finish");
		assertEquals(List.of("error", "finish"), events);
	}

	@Test
	public void bodyThatIsNotJsonReachesOnJsonError() throws Exception {
		final List<String> events = new ArrayList<>();
		PostRequestBuilder builder = new PostRequestBuilder();
		// No branch handles /html, so the reply is the text that is not JSON.
		builder.setUrl(base + "/html");
		builder.build().enqueue(new JsonCallback<User>() {
			@Override public void onSuccess(User response) { events.add("success"); }
			@Override public void onError(Request request, Exception e) { events.add("error"); }
			@Override public void onJsonError(JsonParseException e) { events.add("json"); }
			@Override public void onFinish() { events.add("finish"); }
		});
		await(events, "finish");
		// A body that fails to parse goes to onJsonError, not onError, and still ends in onFinish.
		assertEquals(List.of("json", "finish"), events);
	}
}
