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

/**
 * Part of the stand-in for the app's backend: the missions (Mission_Main, Mission_List, the stage
 * game in WebviewActivity, Mission_Result). Missions and their stages and questions come from the
 * "games" section of data.json; each user's stage results live in memory.
 * Rules: the first stage of a mission is open, and three stars on a stage open the next one. A play's
 * stars are 3 × right / (right + wrong), rounded down, so only a stage answered all right gets three.
 * A mission's stars are the sum of its stages' best stars, of 3 × stages; it is cleared when every
 * stage has three stars. The duration of a play runs from inter_startstage to inter_answerstage.
 */
class Missions implements BackendServer.Area {

	static class Question {
		String text;
		List<String> options = new ArrayList<>();
		String key;
	}

	static class Stage {
		int id;
		String name;
		List<Question> questions = new ArrayList<>();
	}

	static class Game {
		int id;
		String name;
		List<Stage> stages = new ArrayList<>();
	}

	/** One user's record of one stage. */
	static class Played {
		int best;
		int times;
		long started;
	}

	private final BackendServer server;
	private final List<Game> games;
	private final Map<Integer, Map<Integer, Played>> results = new HashMap<>();

	Missions(BackendServer server, JsonObject root) {
		this.server = server;
		games = new Gson().fromJson(root.get("games"), new TypeToken<List<Game>>() {}.getType());
	}

	@Override
	public JsonObject handle(String action, BackendServer.User user, Map<String, String> p) {
		switch (action) {
			case "getgamelist":
				return gameList(user, p);
			case "getgamestages":
				return gameStages(user, p);
			case "startstage":
				return startStage(user, p);
			case "answerstage":
				return answerStage(user, p);
			default:
				return null;
		}
	}

	private JsonObject gameList(BackendServer.User user, Map<String, String> p) {
		int skip = number(p.get("skip"));
		int size = number(p.get("size"));
		JsonArray list = new JsonArray();
		for (int i = skip; i < games.size() && i < skip + size; i++) {
			Game game = games.get(i);
			int rating = 0;
			int times = 0;
			for (Stage stage : game.stages) {
				rating += record(user, stage).best;
				times += record(user, stage).times;
			}
			JsonObject item = new JsonObject();
			item.addProperty("id", game.id);
			item.addProperty("name", game.name);
			item.addProperty("rating", rating);
			item.addProperty("full", 3 * game.stages.size());
			item.addProperty("isClear", rating == 3 * game.stages.size());
			item.addProperty("times", times);
			list.add(item);
		}
		return BackendServer.reply(0, "成功", list);
	}

	private JsonObject gameStages(BackendServer.User user, Map<String, String> p) {
		Game game = null;
		for (Game g : games) {
			if (g.id == number(p.get("id"))) {
				game = g;
			}
		}
		if (game == null) {
			return BackendServer.reply(1, "任务不存在", null);
		}
		JsonArray stages = new JsonArray();
		boolean clear = true;
		for (int i = 0; i < game.stages.size(); i++) {
			Played played = record(user, game.stages.get(i));
			JsonObject item = new JsonObject();
			item.addProperty("id", game.stages.get(i).id);
			item.addProperty("name", game.stages.get(i).name);
			item.addProperty("index", i + 1);
			item.addProperty("rating", played.best);
			item.addProperty("times", played.times);
			item.addProperty("isLocked", !isOpen(user, game, i));
			stages.add(item);
			clear &= played.best == 3;
		}
		JsonObject value = new JsonObject();
		value.addProperty("id", game.id);
		value.addProperty("name", game.name);
		value.addProperty("isClear", clear);
		value.add("stages", stages);
		return BackendServer.reply(0, "成功", value);
	}

	private JsonObject startStage(BackendServer.User user, Map<String, String> p) {
		Stage stage = stage(number(p.get("id")));
		if (stage == null) {
			return BackendServer.reply(1, "关卡不存在", null);
		}
		Game game = gameOf(stage);
		if (!isOpen(user, game, game.stages.indexOf(stage))) {
			return BackendServer.reply(2, "该关卡尚未解锁", null);
		}
		record(user, stage).started = System.currentTimeMillis();
		JsonObject value = new JsonObject();
		value.addProperty("name", stage.name);
		value.addProperty("url", server.base() + "page/stage?id=" + stage.id);
		return BackendServer.reply(0, "成功", value);
	}

	private JsonObject answerStage(BackendServer.User user, Map<String, String> p) {
		Stage stage = stage(number(p.get("id")));
		if (stage == null) {
			return BackendServer.reply(1, "关卡不存在", null);
		}
		Played played = record(user, stage);
		if (played.started == 0) {
			return BackendServer.reply(2, "请先开始该关卡", null);
		}
		int right = number(p.get("right"));
		int wrong = number(p.get("wrong"));
		if (right < 0 || wrong < 0 || right + wrong != stage.questions.size()) {
			return BackendServer.reply(3, "答题数与关卡题数不符", null);
		}
		int rating = 3 * right / (right + wrong);
		played.best = Math.max(played.best, rating);
		played.times++;
		int duration = (int) ((System.currentTimeMillis() - played.started) / 1000);
		played.started = 0;
		Game game = gameOf(stage);
		int at = game.stages.indexOf(stage);
		JsonObject next = new JsonObject();
		next.addProperty("id", at + 1 < game.stages.size() ? game.stages.get(at + 1).id : 0);
		next.addProperty("isEnable", at + 1 < game.stages.size() && isOpen(user, game, at + 1));
		JsonObject value = new JsonObject();
		value.addProperty("rating", rating);
		value.addProperty("duration", duration);
		value.add("next", next);
		return BackendServer.reply(0, "闯关完成", value);
	}

	/**
	 * The stage page: its questions with one choice each; when all are answered, the page counts
	 * them against the keys and hands the counts to the app.
	 */
	@Override
	public String page(String path, Map<String, String> query) {
		if (!"/page/stage".equals(path)) {
			return null;
		}
		Stage stage = stage(number(query.get("id")));
		if (stage == null) {
			return null;
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(stage.name).append("</title></head><body><h3>").append(stage.name).append("</h3><form id=\"stage\">");
		StringBuilder keys = new StringBuilder();
		for (int i = 0; i < stage.questions.size(); i++) {
			Question question = stage.questions.get(i);
			html.append("<p>").append(i + 1).append(". ").append(question.text).append("</p>");
			for (int j = 0; j < question.options.size(); j++) {
				char letter = (char) ('A' + j);
				html.append("<label><input type=\"radio\" name=\"q").append(i).append("\" value=\"").append(letter)
						.append("\">").append(letter).append(". ").append(question.options.get(j)).append("</label><br>");
			}
			keys.append(i > 0 ? "," : "").append('"').append(question.key).append('"');
		}
		return html.append("</form><button onclick=\"finish()\">提交</button><script>\n")
				.append("var keys = [").append(keys).append("];\n")
				.append("function finish() {\n")
				.append("  var right = 0, wrong = 0;\n")
				.append("  for (var i = 0; i < keys.length; i++) {\n")
				.append("    var chosen = document.querySelector('input[name=q' + i + ']:checked');\n")
				.append("    if (!chosen) { alert('请答完全部题目'); return; }\n")
				.append("    if (chosen.value == keys[i]) { right++; } else { wrong++; }\n")
				.append("  }\n")
				.append("  JsBridge.onStageFinish(right, wrong);\n")
				.append("}\n</script></body></html>").toString();
	}

	/** Open when it is its mission's first stage or the stage before it has three stars. */
	private boolean isOpen(BackendServer.User user, Game game, int index) {
		return index == 0 || record(user, game.stages.get(index - 1)).best == 3;
	}

	private Map<Integer, Played> played(BackendServer.User user) {
		return results.computeIfAbsent(user.id, id -> new HashMap<>());
	}

	private Played record(BackendServer.User user, Stage stage) {
		return played(user).computeIfAbsent(stage.id, id -> new Played());
	}

	private Stage stage(int id) {
		for (Game game : games) {
			for (Stage stage : game.stages) {
				if (stage.id == id) {
					return stage;
				}
			}
		}
		return null;
	}

	private Game gameOf(Stage stage) {
		for (Game game : games) {
			if (game.stages.contains(stage)) {
				return game;
			}
		}
		return null;
	}

}
