/*
 * Serves the column, banner, news, favourite and district actions through handle, the
 * /api/news/list endpoint through api, and the news, district and analysis HTML pages through
 * page, all reading from the Seed parsed from the whole data.json root. Per-user state lives in
 * three in-memory structures. The first is strips, which holds a user's column order only after
 * savecolumn; until then strip falls back to the columns marked selected. The second is favors,
 * copied list by list from the seed so that later edits leave the seed unchanged, and created
 * empty on first use. The third is reads, which getnewsdetail appends to. Reads drive both the
 * isNew flag in getnews and the per-column counts on the analysis page, so an item counts as read
 * once its detail has been requested. None of this state is written back, so it all starts again
 * from the seed whenever the object is rebuilt.
 */
package standin;

import static standin.BackendServer.number;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend: the home tab's columns (each user's own choice and
 * order), the banners and news of each column, the news pages, each user's favourites, the new
 * districts and their pages, the personal analysis page, and the news list of the JSON API
 * (api/ApiRequests). Seeded from the "columns", "news", "favors" and "districts" sections of
 * data.json. Each opening of a news item's detail is kept in reads.
 */
class Newsroom implements BackendServer.Area {

	static class Column {
		int id;
		String name;
		int type;
		/** Whether a user who has not saved a choice of columns has this one on the home strip. */
		boolean selected;
	}

	static class News {
		int id;
		int column;
		String title;
		String thumb = "";
		String source;
		String date;
		/** Whether the item is also one of its column's banners. */
		boolean slide;
	}

	static class District {
		int id;
		String name;
		String intro;
	}

	/** A user opened a news item (its detail) at a time in milliseconds. */
	static class Read {
		int user;
		int news;
		long time;

		Read(int user, int news, long time) {
			this.user = user;
			this.news = news;
			this.time = time;
		}
	}

	static class Seed {
		List<Column> columns = new ArrayList<>();
		List<News> news = new ArrayList<>();
		Map<Integer, List<Integer>> favors = new HashMap<>();
		List<District> districts = new ArrayList<>();
	}

	private static final int API_PAGE_SIZE = 20;

	private final BackendServer server;
	private final Seed seed;
	/** The column ids on each user's home strip, in order, once the user has saved them. */
	private final Map<Integer, List<Integer>> strips = new HashMap<>();
	/** Each user's favourite news ids, the newest first. */
	private final Map<Integer, List<Integer>> favors = new HashMap<>();
	/** Every opening of a news item, the oldest first. */
	final List<Read> reads = new ArrayList<>();

	Newsroom(BackendServer server, JsonObject root) {
		this.server = server;
		seed = new Gson().fromJson(root, Seed.class);
		for (Map.Entry<Integer, List<Integer>> entry : seed.favors.entrySet()) {
			favors.put(entry.getKey(), new ArrayList<>(entry.getValue()));
		}
	}

	@Override
	public JsonObject handle(String action, BackendServer.User user, Map<String, String> p) {
		switch (action) {
			case "getcolumn":
				return getColumn(user);
			case "savecolumn":
				return saveColumn(user, p);
			case "getslide":
				return getSlide(p);
			case "getnews":
				return getNews(user, p);
			case "getnewsdetail":
				return getNewsDetail(user, p);
			case "newsaddfavor":
				return addFavor(user, p);
			case "newsremovefavor":
				return removeFavor(user, p);
			case "getfavors":
				return getFavors(user, p);
			case "getnewdistricts":
				return getDistricts();
			default:
				return null;
		}
	}

	@Override
	public JsonObject api(String path, Map<String, String> p) {
		if (!"/api/news/list".equals(path)) {
			return null;
		}
		JsonArray list = new JsonArray();
		int skip = number(p.get("skip"));
		for (int i = Math.max(skip, 0); i < seed.news.size() && list.size() < API_PAGE_SIZE; i++) {
			list.add(summary(seed.news.get(i)));
		}
		JsonObject value = new JsonObject();
		value.add("news", list);
		return BackendServer.reply(0, "成功", value);
	}

	private List<Integer> strip(BackendServer.User user) {
		List<Integer> ids = strips.get(user.id);
		if (ids == null) {
			ids = new ArrayList<>();
			for (Column column : seed.columns) {
				if (column.selected) {
					ids.add(column.id);
				}
			}
		}
		return ids;
	}

	private JsonObject getColumn(BackendServer.User user) {
		List<Integer> ids = strip(user);
		JsonArray select = new JsonArray();
		for (int id : ids) {
			select.add(columnJson(column(id)));
		}
		JsonArray unselect = new JsonArray();
		for (Column column : seed.columns) {
			if (!ids.contains(column.id)) {
				unselect.add(columnJson(column));
			}
		}
		JsonObject value = new JsonObject();
		value.add("select", select);
		value.add("unselect", unselect);
		return BackendServer.reply(0, "成功", value);
	}

	private JsonObject saveColumn(BackendServer.User user, Map<String, String> p) {
		List<Integer> ids = new ArrayList<>();
		for (String id : p.getOrDefault("ids", "").split(",")) {
			Column column = column(number(id));
			if (column == null || ids.contains(column.id)) {
				return BackendServer.reply(1, "栏目无效", null);
			}
			ids.add(column.id);
		}
		strips.put(user.id, ids);
		return BackendServer.reply(0, "保存成功", null);
	}

	private JsonObject getSlide(Map<String, String> p) {
		Column column = column(number(p.get("category")));
		if (column == null) {
			return BackendServer.reply(1, "栏目不存在", null);
		}
		JsonArray slides = new JsonArray();
		for (News news : seed.news) {
			if (news.column == column.id && news.slide) {
				slides.add(summary(news));
			}
		}
		return BackendServer.reply(0, "成功", slides);
	}

	/** One page of a column's news; an item the user has never opened is new to them. */
	private JsonObject getNews(BackendServer.User user, Map<String, String> p) {
		Column column = column(number(p.get("category")));
		if (column == null) {
			return BackendServer.reply(1, "栏目不存在", null);
		}
		int skip = number(p.get("skip"));
		int size = number(p.get("size"));
		JsonArray page = new JsonArray();
		int index = 0;
		for (News news : seed.news) {
			if (news.column == column.id && index++ >= skip && page.size() < size) {
				JsonObject item = summary(news);
				item.addProperty("isNew", !hasRead(user.id, news.id));
				page.add(item);
			}
		}
		return BackendServer.reply(0, "成功", page);
	}

	private JsonObject getNewsDetail(BackendServer.User user, Map<String, String> p) {
		News news = news(number(p.get("id")));
		if (news == null) {
			return BackendServer.reply(1, "新闻不存在", null);
		}
		reads.add(new Read(user.id, news.id, System.currentTimeMillis()));
		JsonObject value = new JsonObject();
		value.addProperty("isFavorite", favorsOf(user).contains(news.id));
		value.addProperty("thumb", news.thumb);
		value.addProperty("url", server.base() + "page/news?id=" + news.id);
		return BackendServer.reply(0, "成功", value);
	}

	private JsonObject addFavor(BackendServer.User user, Map<String, String> p) {
		News news = news(number(p.get("id")));
		if (news == null) {
			return BackendServer.reply(1, "新闻不存在", null);
		}
		List<Integer> ids = favorsOf(user);
		if (!ids.contains(news.id)) {
			ids.add(0, news.id);
		}
		return BackendServer.reply(0, "收藏成功", null);
	}

	private JsonObject removeFavor(BackendServer.User user, Map<String, String> p) {
		if (!favorsOf(user).remove((Integer) number(p.get("id")))) {
			return BackendServer.reply(1, "该新闻不在收藏中", null);
		}
		return BackendServer.reply(0, "已取消收藏", null);
	}

	private JsonObject getFavors(BackendServer.User user, Map<String, String> p) {
		List<Integer> ids = favorsOf(user);
		int skip = Math.max(number(p.get("skip")), 0);
		int end = Math.min(ids.size(), skip + Math.max(number(p.get("size")), 0));
		JsonArray list = new JsonArray();
		for (int i = skip; i < end; i++) {
			list.add(summary(news(ids.get(i))));
		}
		return BackendServer.reply(0, "成功", list);
	}

	private JsonObject getDistricts() {
		JsonArray list = new JsonArray();
		for (District district : seed.districts) {
			JsonObject item = new JsonObject();
			item.addProperty("id", district.id);
			item.addProperty("name", district.name);
			item.addProperty("url", server.base() + "page/district?id=" + district.id);
			list.add(item);
		}
		return BackendServer.reply(0, "成功", list);
	}

	@Override
	public String page(String path, Map<String, String> query) {
		switch (path) {
			case "/page/news":
				News news = news(number(query.get("id")));
				return news == null ? null
						: html(news.title, "<p>" + news.source + "　" + news.date + "</p>");
			case "/page/district":
				for (District district : seed.districts) {
					if (district.id == number(query.get("id"))) {
						return html(district.name, "<p>" + district.intro + "</p>");
					}
				}
				return null;
			case "/page/analysis":
				return analysis(number(query.get("userId")));
			default:
				return null;
		}
	}

	/** What the stand-in knows of the user: the profile, the news read (by column) and the favourites. */
	private String analysis(int userId) {
		for (BackendServer.User user : server.users()) {
			if (user.id == userId) {
				Map<String, Integer> byColumn = new LinkedHashMap<>();
				int count = 0;
				for (News news : seed.news) {
					if (hasRead(userId, news.id)) {
						count++;
						byColumn.merge(column(news.column).name, 1, Integer::sum);
					}
				}
				StringBuilder body = new StringBuilder();
				body.append("<p>").append(user.department).append("　").append(user.rank).append("</p>");
				body.append("<p>已读新闻：").append(count).append(" 篇</p><ul>");
				byColumn.forEach((name, n) -> body.append("<li>").append(name).append("：").append(n).append(" 篇</li>"));
				body.append("</ul><p>收藏新闻：").append(favors.getOrDefault(userId, List.of()).size()).append(" 篇</p>");
				return html(user.realName + "的学习分析", body.toString());
			}
		}
		return null;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
				+ title + "</h2>" + body + "</body></html>";
	}

	private boolean hasRead(int userId, int newsId) {
		for (Read read : reads) {
			if (read.user == userId && read.news == newsId) {
				return true;
			}
		}
		return false;
	}

	private List<Integer> favorsOf(BackendServer.User user) {
		return favors.computeIfAbsent(user.id, id -> new ArrayList<>());
	}

	private Column column(int id) {
		for (Column column : seed.columns) {
			if (column.id == id) {
				return column;
			}
		}
		return null;
	}

	private News news(int id) {
		for (News news : seed.news) {
			if (news.id == id) {
				return news;
			}
		}
		return null;
	}

	private static JsonObject columnJson(Column column) {
		JsonObject item = new JsonObject();
		item.addProperty("id", column.id);
		item.addProperty("name", column.name);
		item.addProperty("type", column.type);
		return item;
	}

	private static JsonObject summary(News news) {
		JsonObject item = new JsonObject();
		item.addProperty("id", news.id);
		item.addProperty("title", news.title);
		item.addProperty("thumb", news.thumb);
		item.addProperty("source", news.source);
		item.addProperty("date", news.date);
		return item;
	}

}
