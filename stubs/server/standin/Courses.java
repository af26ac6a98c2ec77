/*
 * Part of the stand-in for the app's backend (see BackendServer): the courses area. It holds the
 * lesson categories and the lesson catalog, each user's lessons (my lessons, with reading position,
 * rating, progress and answers), the reading marks (notes) on them and the study time posted for
 * them, seeded from data.json's lessonCategories, lessons, myLessons, readMarks and studyTimes. It
 * answers the calls of the 练学 tab, the lesson lists and details, the reader and the study-time
 * counter, and serves each lesson's reading page at /page/lesson?id=N.
 */
package standin;

import static standin.BackendServer.number;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Courses implements BackendServer.Area {

	/** How many recent required and optional lessons the study summary lists. */
	static final int RECENTS = 3;

	static class Category {
		int id;
		String name;
	}

	static class Lesson {
		int id;
		String name;
		String thumb = "";
		int category;
		/** 1 optional (自选), 2 required (必修). */
		int type;
		String intro = "";
		/** Published, yyyy-MM-dd. */
		String date;
		/** For a required lesson, yyyy-MM-dd; "" for none. */
		String deadline = "";
		boolean recommended;
		/** The paragraphs of the lesson's reading page. */
		List<String> page = new ArrayList<>();
	}

	/** One lesson of one user's. Its id is the recordId that the app posts study time for. */
	static class Record {
		int id;
		int user;
		int lesson;
		/** Added to the user's lessons, yyyy-MM-dd. */
		String added;
		/** Reading position, 0..1. */
		double position;
		/** Stars. */
		int rating;
		/** 1 when finished. */
		int process;
		/** 0..1. */
		double progress;
		/** Questions answered right, and answered in all. */
		int right;
		int total;
		/** 0..1. */
		double accuracy;
	}

	/** A note on a passage of a lesson's page, in one user's record. */
	static class Mark {
		int id;
		int record;
		String text;
		String note;
		/** Where the passage stands on the page, 0..1. */
		double position;
		/** "paragraph,start,end": the passage's characters in that paragraph of the page. */
		String expression;
		String date;
	}

	/** Seconds a user studied a lesson on a day (yyyy-MM-dd). */
	static class StudyTime {
		int user;
		int lesson;
		String day;
		int seconds;
	}

	static class Data {
		List<Category> lessonCategories = new ArrayList<>();
		List<Lesson> lessons = new ArrayList<>();
		List<Record> myLessons = new ArrayList<>();
		List<Mark> readMarks = new ArrayList<>();
		List<StudyTime> studyTimes = new ArrayList<>();
	}

	private final BackendServer server;
	final Data data;

	Courses(BackendServer server, JsonObject root) {
		this.server = server;
		data = new Gson().fromJson(root, Data.class);
	}

	@Override
	public JsonObject handle(String action, BackendServer.User user, Map<String, String> p) {
		switch (action) {
			case "getstudyinfo":
				return studyInfo(user);
			case "getrecommendlesson":
				return recommendLessons(user);
			case "getlessoncategories":
				return categories();
			case "getlessons":
				return lessons(user, p);
			case "getlesdetail_all":
				return lessonDetail(p);
			case "addlesson":
				return addLesson(user, p);
			case "getmylessons":
				return myLessons(user, p);
			case "getlesdetail_my":
				return myLessonDetail(user, p);
			case "postduration":
			case "recordtime":
				return addStudyTime(user, p);
			case "updatereadposition":
				return updateReadPosition(user, p);
			case "getreadmarks":
				return readMarks(user, p);
			case "addreadmarks":
				return addReadMark(user, p);
			case "updatereadmarks":
				return updateReadMark(user, p);
			case "removereadmarks":
				return removeReadMark(user, p);
			default:
				return null;
		}
	}

	// ---- what other areas may use ----

	Lesson lesson(int id) {
		for (Lesson lesson : data.lessons) {
			if (lesson.id == id) {
				return lesson;
			}
		}
		return null;
	}

	/** The user's record of the lesson, or null when the lesson is not one of theirs. */
	Record record(int userId, int lessonId) {
		for (Record record : data.myLessons) {
			if (record.user == userId && record.lesson == lessonId) {
				return record;
			}
		}
		return null;
	}

	/** The user's records, the most recently added first. */
	List<Record> records(int userId) {
		List<Record> records = new ArrayList<>();
		for (Record record : data.myLessons) {
			if (record.user == userId) {
				records.add(0, record);
			}
		}
		return records;
	}

	/** Every study-time entry, one per user, lesson and day. */
	List<StudyTime> studyTimes() {
		return data.studyTimes;
	}

	int learnerCount(int lessonId) {
		int count = 0;
		for (Record record : data.myLessons) {
			if (record.lesson == lessonId) {
				count++;
			}
		}
		return count;
	}

	// ---- handlers ----

	private JsonObject studyInfo(BackendServer.User user) {
		String today = LocalDate.now().toString();
		int seconds = 0;
		for (StudyTime time : data.studyTimes) {
			if (time.user == user.id && time.day.equals(today)) {
				seconds += time.seconds;
			}
		}
		List<Record> records = records(user.id);
		int finished = 0;
		for (Record record : records) {
			finished += record.process == 1 ? 1 : 0;
		}
		JsonObject duration = new JsonObject();
		duration.addProperty("today", seconds);
		JsonObject learn = new JsonObject();
		learn.addProperty("finish", finished);
		learn.addProperty("total", records.size());
		JsonObject value = new JsonObject();
		value.add("dutration", duration);
		value.add("learn", learn);
		value.add("unified", recents(records, 2));
		value.add("personal", recents(records, 1));
		return BackendServer.reply(0, "成功", value);
	}

	/** The user's lessons of type that were studied (or added) last. */
	private JsonObject recents(List<Record> records, int type) {
		records = new ArrayList<>(records);
		records.sort(Comparator.comparing(this::lastStudied).reversed());
		JsonArray recents = new JsonArray();
		for (Record record : records) {
			if (lesson(record.lesson).type == type && recents.size() < RECENTS) {
				recents.add(myLessonJson(record));
			}
		}
		JsonObject value = new JsonObject();
		value.add("recents", recents);
		return value;
	}

	private JsonObject recommendLessons(BackendServer.User user) {
		JsonArray value = new JsonArray();
		for (Lesson lesson : newestFirst(0)) {
			if (lesson.recommended) {
				JsonObject item = catalogJson(lesson);
				item.addProperty("learnerCount", learnerCount(lesson.id));
				item.addProperty("isLearned", record(user.id, lesson.id) != null);
				value.add(item);
			}
		}
		return BackendServer.reply(0, "成功", value);
	}

	private JsonObject categories() {
		JsonArray value = new JsonArray();
		for (Category category : data.lessonCategories) {
			JsonObject item = new JsonObject();
			item.addProperty("id", category.id);
			item.addProperty("name", category.name);
			value.add(item);
		}
		return BackendServer.reply(0, "成功", value);
	}

	/** The lessons of category id (0 for all), newest first, size of them after skip. */
	private JsonObject lessons(BackendServer.User user, Map<String, String> p) {
		List<Lesson> lessons = newestFirst(number(p.get("id")));
		JsonArray value = new JsonArray();
		int skip = number(p.get("skip"));
		for (int i = skip; i < lessons.size() && i < skip + number(p.get("size")); i++) {
			JsonObject item = catalogJson(lessons.get(i));
			item.addProperty("isLearned", record(user.id, lessons.get(i).id) != null);
			item.addProperty("isRecommend", lessons.get(i).recommended);
			value.add(item);
		}
		return BackendServer.reply(0, "成功", value);
	}

	private JsonObject lessonDetail(Map<String, String> p) {
		Lesson lesson = lesson(number(p.get("id")));
		if (lesson == null) {
			return BackendServer.reply(1, "课程不存在", null);
		}
		JsonObject value = catalogJson(lesson);
		value.addProperty("category", categoryName(lesson));
		value.addProperty("learnerCount", learnerCount(lesson.id));
		return BackendServer.reply(0, "成功", value);
	}

	private JsonObject addLesson(BackendServer.User user, Map<String, String> p) {
		Lesson lesson = lesson(number(p.get("id")));
		if (lesson == null) {
			return BackendServer.reply(1, "课程不存在", null);
		}
		if (record(user.id, lesson.id) != null) {
			return BackendServer.reply(2, "该课程已在我的课程中", null);
		}
		Record record = new Record();
		for (Record other : data.myLessons) {
			record.id = Math.max(record.id, other.id);
		}
		record.id++;
		record.user = user.id;
		record.lesson = lesson.id;
		record.added = LocalDate.now().toString();
		data.myLessons.add(record);
		return BackendServer.reply(0, "已加入我的课程", null);
	}

	/**
	 * The user's lessons, newest first, a page of size from skip on. MyLessonsList filters by type;
	 * MyTasks also by category and status (1 unfinished, 2 finished); 0 takes all.
	 */
	private JsonObject myLessons(BackendServer.User user, Map<String, String> p) {
		int type = number(p.get("type"));
		int category = number(p.get("category"));
		int status = number(p.get("status"));
		List<Record> records = new ArrayList<>();
		for (Record record : records(user.id)) {
			Lesson lesson = lesson(record.lesson);
			if ((type == 0 || lesson.type == type) && (category == 0 || lesson.category == category)
					&& (status == 0 || (status == 2) == (record.process == 1))) {
				records.add(record);
			}
		}
		JsonArray value = new JsonArray();
		int skip = number(p.get("skip"));
		for (int i = skip; i < records.size() && i < skip + number(p.get("size")); i++) {
			value.add(myLessonJson(records.get(i)));
		}
		return BackendServer.reply(0, "成功", value);
	}

	private JsonObject myLessonDetail(BackendServer.User user, Map<String, String> p) {
		Record record = record(user.id, number(p.get("id")));
		if (record == null) {
			return BackendServer.reply(1, "该课程不在我的课程中", null);
		}
		Lesson lesson = lesson(record.lesson);
		JsonObject value = catalogJson(lesson);
		value.addProperty("category", categoryName(lesson));
		value.addProperty("deadline", lesson.deadline);
		value.addProperty("rating", record.rating);
		value.addProperty("position", record.position);
		JsonObject question = new JsonObject();
		question.addProperty("right", record.right);
		question.addProperty("total", record.total);
		value.add("question", question);
		value.addProperty("accuracy", record.accuracy);
		value.addProperty("content", server.base() + "page/lesson?id=" + lesson.id);
		value.addProperty("recordId", record.id);
		return BackendServer.reply(0, "成功", value);
	}

	/** Adds duration seconds to the study time of record id for today (inter_postduration and inter_recordtime). */
	private JsonObject addStudyTime(BackendServer.User user, Map<String, String> p) {
		Record record = null;
		for (Record mine : data.myLessons) {
			if (mine.id == number(p.get("id")) && mine.user == user.id) {
				record = mine;
			}
		}
		int seconds = number(p.get("duration"));
		if (record == null || seconds < 0) {
			return BackendServer.reply(1, "学习记录不存在", null);
		}
		String today = LocalDate.now().toString();
		StudyTime entry = null;
		for (StudyTime time : data.studyTimes) {
			if (time.user == user.id && time.lesson == record.lesson && time.day.equals(today)) {
				entry = time;
			}
		}
		if (entry == null) {
			entry = new StudyTime();
			entry.user = user.id;
			entry.lesson = record.lesson;
			entry.day = today;
			data.studyTimes.add(entry);
		}
		entry.seconds += seconds;
		return BackendServer.reply(0, "成功", null);
	}

	private JsonObject updateReadPosition(BackendServer.User user, Map<String, String> p) {
		Record record = record(user.id, number(p.get("id")));
		if (record == null) {
			return BackendServer.reply(1, "该课程不在我的课程中", null);
		}
		record.position = Math.min(1, Math.max(0, fraction(p, "position")));
		return BackendServer.reply(0, "成功", null);
	}

	private JsonObject readMarks(BackendServer.User user, Map<String, String> p) {
		Record record = record(user.id, number(p.get("id")));
		if (record == null) {
			return BackendServer.reply(1, "该课程不在我的课程中", null);
		}
		JsonArray value = new JsonArray();
		for (Mark mark : data.readMarks) {
			if (mark.record == record.id) {
				value.add(markJson(mark));
			}
		}
		return BackendServer.reply(0, "成功", value);
	}

	private JsonObject addReadMark(BackendServer.User user, Map<String, String> p) {
		Record record = record(user.id, number(p.get("id")));
		if (record == null) {
			return BackendServer.reply(1, "该课程不在我的课程中", null);
		}
		if (p.getOrDefault("note", "").isEmpty()) {
			return BackendServer.reply(2, "请输入笔记内容", null);
		}
		Mark mark = new Mark();
		for (Mark other : data.readMarks) {
			mark.id = Math.max(mark.id, other.id);
		}
		mark.id++;
		mark.record = record.id;
		mark.text = p.getOrDefault("text", "");
		mark.note = p.get("note");
		mark.position = fraction(p, "position");
		mark.expression = p.getOrDefault("expression", "");
		mark.date = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
		data.readMarks.add(mark);
		return BackendServer.reply(0, "笔记已保存", markJson(mark));
	}

	private JsonObject updateReadMark(BackendServer.User user, Map<String, String> p) {
		Mark mark = markOf(user, number(p.get("id")));
		if (mark == null) {
			return BackendServer.reply(1, "笔记不存在", null);
		}
		if (p.getOrDefault("note", "").isEmpty()) {
			return BackendServer.reply(2, "请输入笔记内容", null);
		}
		mark.note = p.get("note");
		return BackendServer.reply(0, "笔记已保存", markJson(mark));
	}

	private JsonObject removeReadMark(BackendServer.User user, Map<String, String> p) {
		Mark mark = markOf(user, number(p.get("id")));
		if (mark == null) {
			return BackendServer.reply(1, "笔记不存在", null);
		}
		data.readMarks.remove(mark);
		return BackendServer.reply(0, "已删除", null);
	}

	// ---- the reading page ----

	@Override
	public String page(String path, Map<String, String> query) {
		Lesson lesson = "/page/lesson".equals(path) ? lesson(number(query.get("id"))) : null;
		if (lesson == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (String paragraph : lesson.page) {
			text.append("<p>").append(html(paragraph)).append("</p>\n");
		}
		return PAGE.replace("$name", html(lesson.name)).replace("$text", text);
	}

	/**
	 * The page reports its scroll position, answers callMarkCheck with the selected passage, draws
	 * and removes marks, and offers a tapped mark's note, share and delete to the app's JsBridge.
	 */
	private static final String PAGE = """
			<!DOCTYPE html>
			<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1">
			<title>$name</title>
			<style>body{font-size:17px;line-height:1.8;padding:0 16px 64px}.mark{background:#ffe08a}
			#menu{display:none;position:fixed;left:0;right:0;bottom:0;background:#333;text-align:center}
			#menu button{margin:8px;padding:6px 18px}</style>
			</head><body><h2>$name</h2>
			<div id="text">
			$text</div>
			<div id="menu"><button onclick="pick(1)">笔记</button><button onclick="pick(2)">分享</button><button onclick="pick(0)">删除</button></div>
			<script>
			var picked = 0;
			function paragraphs() { return document.getElementById('text').getElementsByTagName('p'); }
			function scrollable() { return document.documentElement.scrollHeight - window.innerHeight; }
			window.onscroll = function () {
				var max = scrollable();
				JsBridge.onScrollChange(String(max > 0 ? Math.min(1, window.scrollY / max) : 1));
			};
			function callScroll(position) { window.scrollTo(0, parseFloat(position) * scrollable()); }
			function offsetIn(p, node, offset) {
				var range = document.createRange();
				range.setStart(p, 0);
				range.setEnd(node, offset);
				return range.toString().length;
			}
			function callMarkCheck() {
				var selection = window.getSelection();
				if (!selection.rangeCount || selection.isCollapsed) return;
				var range = selection.getRangeAt(0), ps = paragraphs();
				for (var i = 0; i < ps.length; i++) {
					if (!ps[i].contains(range.startContainer)) continue;
					var start = offsetIn(ps[i], range.startContainer, range.startOffset);
					var end = ps[i].contains(range.endContainer) ? offsetIn(ps[i], range.endContainer, range.endOffset) : ps[i].textContent.length;
					var top = ps[i].offsetTop / document.documentElement.scrollHeight;
					JsBridge.onMarkChecked(0, ps[i].textContent.substring(start, end), top, i + ',' + start + ',' + end);
					return;
				}
			}
			function callMarkCreate(id, expression) {
				var e = expression.split(','), p = paragraphs()[+e[0]], start = +e[1], end = +e[2], at = 0, nodes = [];
				if (!p) return;
				var walker = document.createTreeWalker(p, NodeFilter.SHOW_TEXT);
				while (walker.nextNode()) nodes.push(walker.currentNode);
				nodes.forEach(function (node) {
					var from = Math.max(start - at, 0), to = Math.min(end - at, node.length);
					at += node.length;
					if (from >= to) return;
					var part = node.splitText(from);
					part.splitText(to - from);
					var span = document.createElement('span');
					span.className = 'mark';
					span.setAttribute('data-id', id);
					span.onclick = function () { picked = parseInt(id); document.getElementById('menu').style.display = 'block'; };
					part.parentNode.replaceChild(span, part);
					span.appendChild(part);
				});
			}
			function callMarkRemove(id) {
				var spans = document.querySelectorAll('span.mark[data-id="' + id + '"]');
				for (var i = 0; i < spans.length; i++) {
					var parent = spans[i].parentNode;
					while (spans[i].firstChild) parent.insertBefore(spans[i].firstChild, spans[i]);
					parent.removeChild(spans[i]);
					parent.normalize();
				}
			}
			function pick(which) {
				document.getElementById('menu').style.display = 'none';
				JsBridge.onMarkClick(picked, which);
			}
			</script>
			</body></html>
			""";

	// ---- helpers ----

	/** The lessons of a category (0 for all), newest first. */
	private List<Lesson> newestFirst(int category) {
		List<Lesson> lessons = new ArrayList<>();
		for (Lesson lesson : data.lessons) {
			if (category == 0 || lesson.category == category) {
				lessons.add(lesson);
			}
		}
		lessons.sort(Comparator.comparing((Lesson l) -> l.date).thenComparingInt(l -> l.id).reversed());
		return lessons;
	}

	/** The last day the record's user studied its lesson, or the day it was added if later. */
	private String lastStudied(Record record) {
		String last = record.added;
		for (StudyTime time : data.studyTimes) {
			if (time.user == record.user && time.lesson == record.lesson && time.day.compareTo(last) > 0) {
				last = time.day;
			}
		}
		return last;
	}

	private Mark markOf(BackendServer.User user, int id) {
		for (Mark mark : data.readMarks) {
			for (Record record : data.myLessons) {
				if (mark.id == id && mark.record == record.id && record.user == user.id) {
					return mark;
				}
			}
		}
		return null;
	}

	private String categoryName(Lesson lesson) {
		for (Category category : data.lessonCategories) {
			if (category.id == lesson.category) {
				return category.name;
			}
		}
		return "";
	}

	private static JsonObject catalogJson(Lesson lesson) {
		JsonObject item = new JsonObject();
		item.addProperty("id", lesson.id);
		item.addProperty("name", lesson.name);
		item.addProperty("thumb", lesson.thumb);
		item.addProperty("intro", lesson.intro);
		item.addProperty("date", lesson.date);
		return item;
	}

	private JsonObject myLessonJson(Record record) {
		Lesson lesson = lesson(record.lesson);
		JsonObject item = catalogJson(lesson);
		item.addProperty("category", categoryName(lesson));
		item.addProperty("type", lesson.type);
		item.addProperty("learnerCount", learnerCount(lesson.id));
		item.addProperty("process", record.process);
		item.addProperty("progress", record.progress);
		item.addProperty("rating", record.rating);
		return item;
	}

	private static JsonObject markJson(Mark mark) {
		JsonObject item = new JsonObject();
		item.addProperty("id", mark.id);
		item.addProperty("text", mark.text);
		item.addProperty("note", mark.note);
		item.addProperty("position", mark.position);
		item.addProperty("expression", mark.expression);
		item.addProperty("date", mark.date);
		return item;
	}

	private static double fraction(Map<String, String> p, String key) {
		try {
			return Double.parseDouble(p.getOrDefault(key, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
