package standin;

import static standin.BackendServer.number;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend: the message centre. The messages come from the
 * "messages" section of data.json, each of one kind (warning 学习预警, notice 用户通知, system
 * 系统消息) and for one user, or for everyone when its userId is 0. Lists are newest first.
 */
class Messages implements BackendServer.Area {

	static final String[] KINDS = {"warning", "notice", "system"};

	static class Msg {
		String kind;
		int userId;
		String content;
		String date;
	}

	private final List<Msg> messages;

	Messages(BackendServer server, JsonObject root) {
		messages = new Gson().fromJson(root.get("messages"), new TypeToken<List<Msg>>() {}.getType());
		messages.sort(Comparator.comparing((Msg m) -> m.date).reversed());
	}

	@Override
	public JsonObject handle(String action, BackendServer.User user, Map<String, String> p) {
		switch (action) {
			case "getmsgoverview":
				return overview(user);
			case "getmsgwarning":
				return page(user, "warning", p);
			case "getmsgnotice":
				return page(user, "notice", p);
			case "getmsgsystem":
				return page(user, "system", p);
			default:
				return null;
		}
	}

	/** The user's messages of one kind, newest first. */
	private List<Msg> of(BackendServer.User user, String kind) {
		List<Msg> found = new ArrayList<>();
		for (Msg msg : messages) {
			if (msg.kind.equals(kind) && (msg.userId == 0 || msg.userId == user.id)) {
				found.add(msg);
			}
		}
		return found;
	}

	private static JsonObject item(Msg msg) {
		JsonObject item = new JsonObject();
		item.addProperty("content", msg.content);
		item.addProperty("date", msg.date);
		return item;
	}

	/** The newest message of each kind, null for a kind the user has none of. */
	private JsonObject overview(BackendServer.User user) {
		JsonObject value = new JsonObject();
		for (String kind : KINDS) {
			List<Msg> found = of(user, kind);
			value.add(kind, found.isEmpty() ? JsonNull.INSTANCE : item(found.get(0)));
		}
		return BackendServer.reply(0, "成功", value);
	}

	/** size messages of one kind from skip on. */
	private JsonObject page(BackendServer.User user, String kind, Map<String, String> p) {
		List<Msg> found = of(user, kind);
		int skip = number(p.get("skip"));
		int size = number(p.get("size"));
		JsonArray value = new JsonArray();
		for (int i = skip; i < Math.min(found.size(), skip + size); i++) {
			value.add(item(found.get(i)));
		}
		return BackendServer.reply(0, "成功", value);
	}
}
