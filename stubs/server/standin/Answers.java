/*
 * Part of the stand-in for the app's backend (see BackendServer): the answers area. It holds each
 * lesson's questions (data.json's lessonQuestions), the tests users sit on them, the graded answers
 * and the progress they gained. It answers the lesson test (inter_getquestions, inter_postanswer,
 * inter_finishanswer) and the mistake book (inter_getmymistakecategories, inter_getwrongquestions),
 * and serves each question's page at /page/question?id=N and its answer detail (the question, its
 * key and the user's last answer) at /page/answer?id=N&user=U.
 * Scoring: the question page reports the picked letters as a JSON array (["B"]); an answer is right
 * when its letters are the key. The last post of a question is its answer, and a test's time adds
 * up the posted durations. Finishing a test grades its answers and adds its right and total to the
 * user's record of the lesson in Courses (LessonDetail's right of total and accuracy). The lesson's
 * progress is the share of its questions the user has ever answered right, never lowered; its stars
 * are 3 × progress rounded down, never lowered; at full progress it is finished. A user's credits
 * are the stars of their lessons. The mistake book holds the questions answered wrong, by the
 * category of their lesson.
 */
package standin;

import static standin.BackendServer.number;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Answers implements BackendServer.Area {

	static class Question {
		int id;
		int lesson;
		/** 1 choice, 2 true/false. */
		int type;
		int ability;
		String text;
		List<String> options = new ArrayList<>();
		/** The letter of the right option. */
		String key;
	}

	/** One user's test on one lesson: its questions and the answers last posted for them. */
	static class Attempt {
		int id;
		int user;
		int lesson;
		List<Question> questions;
		Map<Integer, String> answers = new HashMap<>();
		/** The posted durations, added up. */
		int seconds;
		boolean finished;
	}

	/** An answer graded when its test was finished; time in ms. */
	static class Graded {
		int user;
		int lesson;
		int question;
		boolean right;
		long time;
		String answer;
	}

	/** A rise of a user's progress in a lesson (0..1) when a test was finished; time in ms. */
	static class Gain {
		int user;
		int lesson;
		long time;
		double before;
		double after;
	}

	private final BackendServer server;
	private final List<Question> questions;
	private final List<Attempt> attempts = new ArrayList<>();
	final List<Graded> graded = new ArrayList<>();
	final List<Gain> gains = new ArrayList<>();

	Answers(BackendServer server, JsonObject root) {
		this.server = server;
		questions = new Gson().fromJson(root.get("lessonQuestions"), new TypeToken<List<Question>>() {}.getType());
	}

	@Override
	public JsonObject handle(String action, BackendServer.User user, Map<String, String> p) {
		switch (action) {
			case "getquestions":
				return getQuestions(user, p);
			case "postanswer":
				return postAnswer(user, p);
			case "finishanswer":
				return finishAnswer(user, p);
			case "getmymistakecategories":
				return mistakeCategories(user);
			case "getwrongquestions":
				return wrongQuestions(user, p);
			default:
				return null;
		}
	}

	/** Starts a test on the lesson id: its questions, each with its page. */
	private JsonObject getQuestions(BackendServer.User user, Map<String, String> p) {
		int lesson = number(p.get("id"));
		if (server.area(Courses.class).record(user.id, lesson) == null) {
			return BackendServer.reply(1, "该课程不在我的课程中", null);
		}
		Attempt attempt = new Attempt();
		attempt.id = attempts.size() + 1;
		attempt.user = user.id;
		attempt.lesson = lesson;
		attempt.questions = questionsOf(lesson);
		if (attempt.questions.isEmpty()) {
			return BackendServer.reply(2, "该课程暂无试题", null);
		}
		attempts.add(attempt);
		JsonArray items = new JsonArray();
		for (Question question : attempt.questions) {
			JsonObject item = new JsonObject();
			item.addProperty("id", question.id);
			item.addProperty("type", question.type);
			item.addProperty("ability", question.ability);
			item.addProperty("url", server.base() + "page/question?id=" + question.id);
			items.add(item);
		}
		JsonObject value = new JsonObject();
		value.addProperty("id", attempt.id);
		value.add("questions", items);
		return BackendServer.reply(0, "成功", value);
	}

	private JsonObject postAnswer(BackendServer.User user, Map<String, String> p) {
		Attempt attempt = attempt(user, number(p.get("testId")));
		if (attempt == null || attempt.finished) {
			return BackendServer.reply(1, "测试不存在或已提交", null);
		}
		Question question = question(number(p.get("quId")));
		if (!attempt.questions.contains(question)) {
			return BackendServer.reply(2, "该题不在本次测试中", null);
		}
		attempt.answers.put(question.id, p.getOrDefault("answer", ""));
		attempt.seconds += Math.max(0, number(p.get("duration")));
		return BackendServer.reply(0, "已保存", null);
	}

	/** Grades the test id and scores the user's record of its lesson. */
	private JsonObject finishAnswer(BackendServer.User user, Map<String, String> p) {
		Attempt attempt = attempt(user, number(p.get("id")));
		if (attempt == null || attempt.finished) {
			return BackendServer.reply(1, "测试不存在或已提交", null);
		}
		attempt.finished = true;
		long now = System.currentTimeMillis();
		int right = 0;
		JsonArray items = new JsonArray();
		for (Question question : attempt.questions) {
			Graded answer = new Graded();
			answer.user = user.id;
			answer.lesson = attempt.lesson;
			answer.question = question.id;
			answer.answer = attempt.answers.getOrDefault(question.id, "");
			answer.right = question.key.equals(letters(answer.answer));
			answer.time = now;
			graded.add(answer);
			right += answer.right ? 1 : 0;
			JsonObject item = new JsonObject();
			item.addProperty("id", question.id);
			item.addProperty("isRight", answer.right);
			item.addProperty("ability", question.ability);
			item.addProperty("url", detailUrl(question, user.id));
			items.add(item);
		}
		Courses.Record record = server.area(Courses.class).record(user.id, attempt.lesson);
		record.right += right;
		record.total += attempt.questions.size();
		record.accuracy = (double) record.right / record.total;
		int mastered = 0;
		for (Question question : attempt.questions) {
			mastered += times(user.id, question, true) > 0 ? 1 : 0;
		}
		double before = record.progress;
		record.progress = Math.max(before, (double) mastered / attempt.questions.size());
		record.rating = Math.max(record.rating, stars(record.progress));
		if (record.progress >= 1) {
			record.process = 1;
		}
		if (record.progress > before) {
			Gain gain = new Gain();
			gain.user = user.id;
			gain.lesson = attempt.lesson;
			gain.time = now;
			gain.before = before;
			gain.after = record.progress;
			gains.add(gain);
		}
		JsonObject progress = new JsonObject();
		progress.addProperty("original", before);
		progress.addProperty("update", record.progress);
		JsonObject value = new JsonObject();
		value.addProperty("accuracy", (double) right / attempt.questions.size());
		value.add("progress", progress);
		value.addProperty("time", attempt.seconds);
		value.add("questions", items);
		return BackendServer.reply(0, "提交成功", value);
	}

	/** A lesson's stars at a progress: 3 × progress, rounded down. */
	static int stars(double progress) {
		return (int) (3 * progress + 1e-9);
	}

	/** The lesson categories in which the user has answered questions wrong, with how many. */
	private JsonObject mistakeCategories(BackendServer.User user) {
		JsonArray value = new JsonArray();
		for (Courses.Category category : server.area(Courses.class).data.lessonCategories) {
			int count = mistakes(user.id, category.id).size();
			if (count > 0) {
				JsonObject item = new JsonObject();
				item.addProperty("id", category.id);
				item.addProperty("name", category.name);
				item.addProperty("count", count);
				value.add(item);
			}
		}
		return BackendServer.reply(0, "成功", value);
	}

	private JsonObject wrongQuestions(BackendServer.User user, Map<String, String> p) {
		JsonArray value = new JsonArray();
		for (Question question : mistakes(user.id, number(p.get("id")))) {
			JsonObject item = new JsonObject();
			item.addProperty("id", question.id);
			item.addProperty("type", question.type);
			item.addProperty("ability", question.ability);
			item.addProperty("intro", question.text);
			item.addProperty("times", times(user.id, question, false));
			item.addProperty("url", detailUrl(question, user.id));
			value.add(item);
		}
		return BackendServer.reply(0, "成功", value);
	}

	/**
	 * The question page: the question with its options; callAnswer reports the picked letters to the
	 * app, callSetAnswer picks them again. The answer page shows the key and the user's last answer.
	 */
	@Override
	public String page(String path, Map<String, String> query) {
		Question question = question(number(query.get("id")));
		boolean detail = "/page/answer".equals(path);
		if (question == null || !detail && !"/page/question".equals(path)) {
			return null;
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>答题</title></head><body><p>")
				.append(question.type == 1 ? "【选择题】" : "【判断题】").append(html(question.text)).append("</p>\n");
		for (int i = 0; i < question.options.size(); i++) {
			char letter = (char) ('A' + i);
			String option = letter + ". " + html(question.options.get(i));
			html.append(detail ? "<p>" + option + "</p>\n"
					: "<label><input type=\"radio\" name=\"a\" value=\"" + letter + "\">" + option + "</label><br>\n");
		}
		if (detail) {
			String last = "";
			for (Graded answer : graded) {
				if (answer.question == question.id && answer.user == number(query.get("user"))) {
					last = letters(answer.answer);
				}
			}
			return html.append("<p>正确答案：").append(question.key).append("</p>\n<p>你的答案：")
					.append(last.isEmpty() ? "未作答" : last).append("</p></body></html>").toString();
		}
		return html.append("<script>\n")
				.append("function callAnswer() {\n")
				.append("  var picked = [], inputs = document.getElementsByName('a');\n")
				.append("  for (var i = 0; i < inputs.length; i++) if (inputs[i].checked) picked.push(inputs[i].value);\n")
				.append("  JsBridge.onAnswerCallback(JSON.stringify(picked));\n")
				.append("}\n")
				.append("function callSetAnswer(answer) {\n")
				.append("  var picked = JSON.parse(answer || '[]'), inputs = document.getElementsByName('a');\n")
				.append("  for (var i = 0; i < inputs.length; i++) inputs[i].checked = picked.indexOf(inputs[i].value) >= 0;\n")
				.append("}\n</script></body></html>").toString();
	}

	// ---- helpers ----

	private List<Question> questionsOf(int lesson) {
		List<Question> list = new ArrayList<>();
		for (Question question : questions) {
			if (question.lesson == lesson) {
				list.add(question);
			}
		}
		return list;
	}

	/** The questions of the category's lessons that the user has answered wrong. */
	private List<Question> mistakes(int user, int category) {
		List<Question> list = new ArrayList<>();
		for (Question question : questions) {
			if (server.area(Courses.class).lesson(question.lesson).category == category && times(user, question, false) > 0) {
				list.add(question);
			}
		}
		return list;
	}

	/** How many times the user's graded answer to the question was right (or wrong). */
	private int times(int user, Question question, boolean right) {
		int times = 0;
		for (Graded answer : graded) {
			if (answer.user == user && answer.question == question.id && answer.right == right) {
				times++;
			}
		}
		return times;
	}

	private Attempt attempt(BackendServer.User user, int id) {
		for (Attempt attempt : attempts) {
			if (attempt.id == id && attempt.user == user.id) {
				return attempt;
			}
		}
		return null;
	}

	private Question question(int id) {
		for (Question question : questions) {
			if (question.id == id) {
				return question;
			}
		}
		return null;
	}

	private String detailUrl(Question question, int user) {
		return server.base() + "page/answer?id=" + question.id + "&user=" + user;
	}

	/** The letters of an answer as the page reports it: ["B"] gives B. */
	private static String letters(String answer) {
		return answer.replaceAll("[^A-Z]", "");
	}


	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
