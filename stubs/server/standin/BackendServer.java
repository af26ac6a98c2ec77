/*
 * Changes made through this class (passwords, bound phones, avatars, tickets and captchas) live
 * only in this process's memory and are never written back to the data file. Unlike a backend that
 * keeps its accounts, a restart brings back the seeded users.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the app's backend, which cannot be had: a small working replacement written from
 * the app's calls. Every call is a form POST to dataservice_post + an inter_* name, answered
 * {"result": int, "message": string, "value": ...} with result 0 for success. The store lives in
 * memory, seeded from data.json beside this file. Calls made for a signed-in user carry the userId
 * and ticket that login handed out. api/ApiRequests form-POSTs to data_service_base + api/...,
 * answered in the same envelope. GET serves the images the app loads (uploaded avatars).
 */
public class BackendServer {

	public static final String DATA_FILE = "stubs/server/standin/data.json";

	static class User {
		int id;
		String name;
		String password;
		String realName;
		int gender;
		String birth;
		String phone;
		String rank;
		String department;
		String avatar = "";
	}

	static class Data {
		List<User> users = new ArrayList<>();
		JsonObject update;
	}

	/** The handlers of one part of the app, over that part's sections of the data file. */
	interface Area {
		/** The reply to a signed-in user's call, or null when the call is not this area's. */
		JsonObject handle(String action, User user, Map<String, String> p);

		/** The HTML of a page at path (e.g. "/page/news") with its query, or null when it is not this area's. */
		default String page(String path, Map<String, String> query) {
			return null;
		}

		/** The reply to a call of the JSON API at path (e.g. "/api/news/list"), or null when it is not this area's. */
		default JsonObject api(String path, Map<String, String> p) {
			return null;
		}
	}

	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final HttpServer server;
	private final String base;
	private final String postPath;
	private final Data data;
	private final Map<String, Integer> tickets = new HashMap<>();
	private final Map<String, String> captchas = new HashMap<>();
	private final Map<Integer, byte[]> avatars = new HashMap<>();
	private final List<Area> areas = new ArrayList<>();

	/**
	 * Starts the server on the host and port of dataservicePost (e.g. http://127.0.0.1:18080/post/).
	 */
	public static BackendServer start(String dataservicePost) throws IOException {
		return start(dataservicePost, DATA_FILE);
	}

	/** As start(dataservicePost), with the store seeded from another data file. */
	public static BackendServer start(String dataservicePost, String dataFile) throws IOException {
		return new BackendServer(URI.create(dataservicePost), dataFile);
	}

	private BackendServer(URI post, String dataFile) throws IOException {
		JsonObject root;
		try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			root = gson.fromJson(reader, JsonObject.class);
		}
		data = gson.fromJson(root, Data.class);
		areas.add(new Messages(this, root));
		areas.add(new Missions(this, root));
		areas.add(new Courses(this, root));
		areas.add(new Newsroom(this, root));
		areas.add(new Answers(this, root));
		areas.add(new Tracks(this));
		base = post.getScheme() + "://" + post.getHost() + ":" + post.getPort() + "/";
		postPath = post.getPath();
		server = HttpServer.create(new InetSocketAddress(post.getHost(), post.getPort()), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The code last sent to a phone, as the server's log shows it. */
	public synchronized String captchaFor(String phone) {
		return captchas.get(phone);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json;charset=utf-8";
		int status = 200;
		if ("POST".equals(exchange.getRequestMethod()) && (path.startsWith(postPath) || path.startsWith("/api/"))) {
			Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JsonObject reply = path.startsWith(postPath) ? handle(path.substring(postPath.length()), form) : api(path, form);
			body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
		} else {
			byte[] image = path.startsWith("/avatar/") ? avatar(path.substring("/avatar/".length())) : null;
			String page = path.startsWith("/page/") ? page(path, parseForm(exchange.getRequestURI().getRawQuery())) : null;
			if (image != null) {
				body = image;
				type = "image/jpeg";
			} else if (page != null) {
				body = page.getBytes(StandardCharsets.UTF_8);
				type = "text/html;charset=utf-8";
			} else {
				body = "not found".getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
				status = 404;
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized byte[] avatar(String id) {
		try {
			return avatars.get(Integer.parseInt(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private synchronized String page(String path, Map<String, String> query) {
		for (Area area : areas) {
			String page = area.page(path, query);
			if (page != null) {
				return page;
			}
		}
		return null;
	}

	static Map<String, String> parseForm(String form) {
		Map<String, String> params = new HashMap<>();
		if (form == null) {
			return params;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	synchronized JsonObject handle(String action, Map<String, String> p) {
		switch (action) {
			case "login":
				return login(p);
			case "getcaptcha":
				return getCaptcha(p);
			case "resetpass":
				return resetPass(p);
			case "checkupdate":
				return reply(0, "成功", data.update);
		}
		User user = signedIn(p);
		if (user == null) {
			return reply(10, "登录已失效，请重新登录", null);
		}
		switch (action) {
			case "logout":
				tickets.remove(p.get("ticket"));
				return reply(0, "已退出", null);
			case "getuserinfo":
				return reply(0, "成功", userInfo(user));
			case "changepass":
				if (!user.password.equals(p.get("oldPassword"))) {
					return reply(1, "原密码不正确", null);
				}
				user.password = p.get("newPassword");
				tickets.values().removeIf(id -> id == user.id);
				return reply(0, "密码修改成功", null);
			case "bindphone":
				return bindPhone(user, p);
			case "uploadavatar":
				return uploadAvatar(user, p);
			default:
				for (Area area : areas) {
					JsonObject reply = area.handle(action, user, p);
					if (reply != null) {
						return reply;
					}
				}
				return reply(404, "未知的接口：" + action, null);
		}
	}

	/**
	 * The JSON API that api/ApiRequests calls at data_service_base: sign-in takes "user" and the
	 * password as the app's own sign-in sends it, and answers as login does; the areas answer the rest.
	 */
	private synchronized JsonObject api(String path, Map<String, String> p) {
		if ("/api/user/login".equals(path)) {
			p.put("name", p.getOrDefault("user", ""));
			return login(p);
		}
		for (Area area : areas) {
			JsonObject reply = area.api(path, p);
			if (reply != null) {
				return reply;
			}
		}
		return reply(404, "未知的接口：" + path, null);
	}

	private JsonObject login(Map<String, String> p) {
		String name = p.getOrDefault("name", "");
		for (User user : data.users) {
			if (!name.isEmpty() && (name.equals(user.name) || name.equals(user.phone))) {
				if (!user.password.equals(p.get("password"))) {
					break;
				}
				String ticket = UUID.randomUUID().toString();
				tickets.put(ticket, user.id);
				JsonObject value = new JsonObject();
				value.addProperty("id", user.id);
				value.addProperty("ticket", ticket);
				value.addProperty("loginDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				return reply(0, "登录成功", value);
			}
		}
		return reply(1, "用户名或密码错误", null);
	}

	private JsonObject getCaptcha(Map<String, String> p) {
		String phone = p.getOrDefault("phone", "");
		if (!phone.matches("1\\d{10}")) {
			return reply(1, "请输入正确的手机号", null);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		captchas.put(phone, code);
		// Here the code goes only to standard output and to captchaFor, and no message reaches the
		// phone, even though the reply tells the app it was sent.
		System.out.println("[stand-in server] captcha for " + phone + ": " + code);
		return reply(0, "验证码已发送", null);
	}

	/** True when the code matches the one sent to the phone; a matched code is used up. */
	private boolean takeCaptcha(Map<String, String> p) {
		String code = captchas.get(p.get("phone"));
		if (code == null || !code.equals(p.get("captcha"))) {
			return false;
		}
		captchas.remove(p.get("phone"));
		return true;
	}

	private JsonObject resetPass(Map<String, String> p) {
		if (!takeCaptcha(p)) {
			return reply(2, "验证码错误", null);
		}
		User user = userByPhone(p.get("phone"));
		if (user == null) {
			return reply(3, "该手机号未绑定账号", null);
		}
		user.password = p.get("password");
		return reply(0, "密码已重置", null);
	}

	private JsonObject bindPhone(User user, Map<String, String> p) {
		User owner = userByPhone(p.get("phone"));
		if (owner != null && owner != user) {
			return reply(3, "该手机号已绑定其他账号", null);
		}
		if (!takeCaptcha(p)) {
			return reply(2, "验证码错误", null);
		}
		user.phone = p.get("phone");
		return reply(0, "绑定成功", null);
	}

	private JsonObject uploadAvatar(User user, Map<String, String> p) {
		byte[] image;
		try {
			image = Base64.getDecoder().decode(p.getOrDefault("image", ""));
		} catch (IllegalArgumentException e) {
			image = new byte[0];
		}
		if (image.length == 0) {
			return reply(1, "图片无效", null);
		}
		avatars.put(user.id, image);
		user.avatar = base + "avatar/" + user.id + "?v=" + System.currentTimeMillis();
		JsonObject value = new JsonObject();
		value.addProperty("avatar", user.avatar);
		return reply(0, "上传成功", value);
	}

	private JsonObject userInfo(User user) {
		JsonObject value = new JsonObject();
		value.addProperty("id", user.id);
		value.addProperty("name", user.name);
		value.addProperty("realName", user.realName);
		value.addProperty("avatar", user.avatar);
		value.addProperty("gender", user.gender);
		value.addProperty("birth", user.birth);
		value.addProperty("phone", user.phone);
		value.addProperty("rank", user.rank);
		value.addProperty("department", user.department);
		return value;
	}

	/** The address of this server, ending in "/", e.g. http://127.0.0.1:18080/. */
	String base() {
		return base;
	}

	List<User> users() {
		return data.users;
	}

	/** The registered area of the given class, for an area that reads or updates another's store. */
	<T extends Area> T area(Class<T> type) {
		for (Area area : areas) {
			if (type.isInstance(area)) {
				return type.cast(area);
			}
		}
		return null;
	}

	private User signedIn(Map<String, String> p) {
		Integer id = tickets.get(p.get("ticket"));
		if (id == null || !String.valueOf(id).equals(p.get("userId"))) {
			return null;
		}
		for (User user : data.users) {
			if (user.id == id) {
				return user;
			}
		}
		return null;
	}

	private User userByPhone(String phone) {
		for (User user : data.users) {
			if (phone != null && !phone.isEmpty() && phone.equals(user.phone)) {
				return user;
			}
		}
		return null;
	}

	/** The whole number a parameter holds; 0 when it is missing or holds none. */
	static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static JsonObject reply(int result, String message, JsonElement value) {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", result);
		reply.addProperty("message", message);
		if (value != null) {
			reply.add("value", value);
		}
		return reply;
	}
}
