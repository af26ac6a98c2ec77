/*
 * Part of the stand-in for the app's backend (see BackendServer): the track (MyTrack) and the
 * leaderboard (MyLeaderboard), computed from what the other areas keep: the study time posted for
 * each lesson and day (Courses), the graded answers and progress gains of finished tests (Answers)
 * and the news opened (Newsroom). Weeks run Monday to Sunday; a week's id is the epoch day of its
 * Monday, a month's yyyyMM. Credits are the stars of a user's lessons (3 × progress rounded down,
 * see Answers): all their stars for all time, the stars their progress gains brought in a period.
 * The leaderboard ranks by credits, then by study time in the range.
 */
package standin;

import static standin.BackendServer.number;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class Tracks implements BackendServer.Area {

	private final BackendServer server;

	Tracks(BackendServer server) {
		this.server = server;
	}

	@Override
	public JsonObject handle(String action, BackendServer.User user, Map<String, String> p) {
		switch (action) {
			case "gettrackrange":
				return trackRange(user);
			case "gettrackdetail":
				return trackDetail(user, p);
			case "getrank":
				return rank(user, p);
			default:
				return null;
		}
	}

	private static LocalDate day(long millis) {
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static boolean within(LocalDate day, LocalDate from, LocalDate to) {
		return !day.isBefore(from) && !day.isAfter(to);
	}

	private Courses courses() {
		return server.area(Courses.class);
	}

	private Answers answers() {
		return server.area(Answers.class);
	}

	/** The user's study time, in seconds, in the days from .. to. */
	private int studySeconds(int userId, LocalDate from, LocalDate to) {
		int seconds = 0;
		for (Courses.StudyTime time : courses().studyTimes()) {
			if (time.user == userId && within(LocalDate.parse(time.day), from, to)) {
				seconds += time.seconds;
			}
		}
		return seconds;
	}

	/** The stars a progress gain brought. */
	private static int stars(Answers.Gain gain) {
		return Answers.stars(gain.after) - Answers.stars(gain.before);
	}

	/** The credits the user earned in the days from .. to. */
	private int credits(int userId, LocalDate from, LocalDate to) {
		int credits = 0;
		for (Answers.Gain gain : answers().gains) {
			if (gain.user == userId && within(day(gain.time), from, to)) {
				credits += stars(gain);
			}
		}
		return credits;
	}

	/** The first day the user did anything the track shows: added or studied a lesson (then answered), read news. */
	private LocalDate firstDay(int userId) {
		List<LocalDate> days = new ArrayList<>();
		days.add(LocalDate.now());
		for (Courses.Record record : courses().records(userId)) {
			days.add(LocalDate.parse(record.added));
		}
		for (Courses.StudyTime time : courses().studyTimes()) {
			if (time.user == userId) {
				days.add(LocalDate.parse(time.day));
			}
		}
		for (Newsroom.Read read : server.area(Newsroom.class).reads) {
			if (read.user == userId) {
				days.add(day(read.time));
			}
		}
		return Collections.min(days);
	}

	private JsonObject period(int id, String name, int number, int year, int duration) {
		JsonObject item = new JsonObject();
		item.addProperty("id", id);
		item.addProperty("name", name);
		item.addProperty("number", number);
		item.addProperty("year", year);
		item.addProperty("duration", duration);
		return item;
	}

	/** Every week and month from the user's first day to this one, with its study time. */
	private JsonObject trackRange(BackendServer.User user) {
		LocalDate first = firstDay(user.id);
		LocalDate today = LocalDate.now();
		JsonArray weeks = new JsonArray();
		for (LocalDate monday = first.with(DayOfWeek.MONDAY); !monday.isAfter(today); monday = monday.plusWeeks(1)) {
			int number = monday.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
			weeks.add(period((int) monday.toEpochDay(), "第" + number + "周", number,
					monday.get(IsoFields.WEEK_BASED_YEAR), studySeconds(user.id, monday, monday.plusDays(6))));
		}
		JsonArray months = new JsonArray();
		for (LocalDate start = first.withDayOfMonth(1); !start.isAfter(today); start = start.plusMonths(1)) {
			months.add(period(start.getYear() * 100 + start.getMonthValue(), start.getMonthValue() + "月", start.getMonthValue(),
					start.getYear(), studySeconds(user.id, start, start.plusMonths(1).minusDays(1))));
		}
		JsonObject value = new JsonObject();
		value.add("weeks", weeks);
		value.add("months", months);
		return BackendServer.reply(0, "成功", value);
	}

	/** One day of the track: the news read and, per lesson studied or gained, the progress gained. */
	private static class Trace {
		int news;
		Map<Integer, Double> courses = new LinkedHashMap<>();
	}

	/**
	 * A week (type 1) or month (type 2): the credits earned, the questions answered, the days
	 * studied, the lessons studied, and each day's trace, the newest day first.
	 */
	private JsonObject trackDetail(BackendServer.User user, Map<String, String> p) {
		int id = number(p.get("id"));
		LocalDate from = "2".equals(p.get("type")) ? LocalDate.of(id / 100, id % 100, 1) : LocalDate.ofEpochDay(id);
		LocalDate to = "2".equals(p.get("type")) ? from.plusMonths(1).minusDays(1) : from.plusDays(6);
		TreeMap<LocalDate, Trace> traces = new TreeMap<>(Comparator.reverseOrder());
		Set<LocalDate> studyDays = new HashSet<>();
		for (Courses.StudyTime time : courses().studyTimes()) {
			LocalDate day = LocalDate.parse(time.day);
			if (time.user == user.id && within(day, from, to)) {
				traces.computeIfAbsent(day, d -> new Trace()).courses.putIfAbsent(time.lesson, 0.0);
				studyDays.add(day);
			}
		}
		for (Answers.Gain gain : answers().gains) {
			if (gain.user == user.id && within(day(gain.time), from, to)) {
				traces.computeIfAbsent(day(gain.time), d -> new Trace()).courses.merge(gain.lesson, gain.after - gain.before, Double::sum);
			}
		}
		for (Newsroom.Read read : server.area(Newsroom.class).reads) {
			if (read.user == user.id && within(day(read.time), from, to)) {
				traces.computeIfAbsent(day(read.time), d -> new Trace()).news++;
			}
		}
		int questions = 0;
		for (Answers.Graded graded : answers().graded) {
			if (graded.user == user.id && within(day(graded.time), from, to)) {
				questions++;
			}
		}
		Set<Integer> lessons = new HashSet<>();
		JsonArray days = new JsonArray();
		for (Map.Entry<LocalDate, Trace> entry : traces.entrySet()) {
			JsonArray studied = new JsonArray();
			for (Map.Entry<Integer, Double> course : entry.getValue().courses.entrySet()) {
				JsonObject item = new JsonObject();
				item.addProperty("name", courses().lesson(course.getKey()).name);
				item.addProperty("progress", course.getValue());
				studied.add(item);
				lessons.add(course.getKey());
			}
			JsonObject trace = new JsonObject();
			trace.addProperty("date", entry.getKey().toString());
			trace.addProperty("news", entry.getValue().news);
			trace.add("courses", studied);
			days.add(trace);
		}
		JsonObject value = new JsonObject();
		value.addProperty("rating", credits(user.id, from, to));
		value.addProperty("question", questions);
		value.addProperty("days", studyDays.size());
		value.addProperty("course", lessons.size());
		value.add("traces", days);
		return BackendServer.reply(0, "成功", value);
	}

	/** One user's standing in a range: credits, study time and answers. */
	private static class Standing {
		BackendServer.User user;
		int credits;
		int seconds;
		int right;
		int total;
	}

	/** All users ranked for this week (range 1) or for all time (range 0), and the user's own place. */
	private JsonObject rank(BackendServer.User me, Map<String, String> p) {
		boolean week = "1".equals(p.get("range"));
		LocalDate to = LocalDate.now();
		LocalDate from = week ? to.with(DayOfWeek.MONDAY) : LocalDate.MIN;
		List<Standing> standings = new ArrayList<>();
		for (BackendServer.User user : server.users()) {
			Standing standing = new Standing();
			standing.user = user;
			standing.seconds = studySeconds(user.id, from, to);
			if (week) {
				standing.credits = credits(user.id, from, to);
				for (Answers.Graded graded : answers().graded) {
					if (graded.user == user.id && within(day(graded.time), from, to)) {
						standing.total++;
						standing.right += graded.right ? 1 : 0;
					}
				}
			} else {
				for (Courses.Record record : courses().records(user.id)) {
					standing.credits += record.rating;
					standing.right += record.right;
					standing.total += record.total;
				}
			}
			standings.add(standing);
		}
		standings.sort(Comparator.comparingInt((Standing s) -> -s.credits).thenComparingInt(s -> -s.seconds)
				.thenComparingInt(s -> s.user.id));
		JsonArray all = new JsonArray();
		JsonObject my = new JsonObject();
		for (int i = 0; i < standings.size(); i++) {
			Standing standing = standings.get(i);
			JsonObject item = new JsonObject();
			item.addProperty("id", standing.user.id);
			item.addProperty("realName", standing.user.realName);
			item.addProperty("department", standing.user.department);
			item.addProperty("avatar", standing.user.avatar);
			item.addProperty("gender", standing.user.gender);
			item.addProperty("ranking", i + 1);
			item.addProperty("rating", standing.credits);
			item.addProperty("accurary", standing.total == 0 ? 0 : (double) standing.right / standing.total);
			all.add(item);
			if (standing.user == me) {
				my.addProperty("avatar", me.avatar);
				my.addProperty("ranking", i + 1);
				my.addProperty("rating", standing.credits);
			}
		}
		JsonObject value = new JsonObject();
		value.add("my", my);
		value.add("all", all);
		return BackendServer.reply(0, "成功", value);
	}
}
