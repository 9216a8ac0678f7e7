// Stand-in for the app's backend: the one in-memory store, loaded from seed.json.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Store {
	static final Map<String, List<JSONObject>> TABLES = new HashMap<>();
	static JSONObject config = new JSONObject();
	private static int seq = 1000;
	static final long DAY = 86400000L;

	static void load() throws IOException {
		JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Server.seedFile().toPath()), "UTF-8"));
		TABLES.clear();
		LocalDate today = LocalDate.now();
		long now = now();
		for (String table : seed.keySet()) {
			if (table.startsWith("_")) continue;
			if (table.equals("config")) { config = seed.getJSONObject(table); continue; }
			for (Object o : seed.getJSONArray(table)) {
				JSONObject e = (JSONObject) o;
				for (String k : List.of("birthday", "start_date", "build_date"))
					if (e.get(k) instanceof String) e.put(k, ms(e.getString(k)));
				if (e.containsKey("days")) {
					int d = (Integer) e.remove("days");
					String date = today.plusDays(d).toString();
					switch (table) {
						case "courses" -> e.put("course_date", date);
						case "seedReports" -> { e.put("report_date", date); e.put("add_date", now + d * DAY); }
						case "posts" -> e.put("created_at", now + d * DAY);
						case "reviews" -> e.put("grade_time", now + d * DAY);
						default -> e.put("add_date", now + d * DAY);
					}
				}
				rows(table).add(e);
				if (e.get("id") instanceof Integer) seq = Math.max(seq, e.getIntValue("id") + 1);
			}
		}
		for (List<JSONObject> l : TABLES.values()) for (JSONObject e : l) if (!e.containsKey("id")) e.put("id", nextId());
		for (JSONObject p : rows("posts")) {
			p.putIfAbsent("likes", new JSONArray());
			p.putIfAbsent("comments", new JSONArray());
			p.getJSONObject("customFields").putIfAbsent("image", new JSONArray());
		}
		for (JSONObject s : new ArrayList<>(rows("seedReports"))) {
			Server.Req r = new Server.Req();
			r.params.put("course_id", s.getString("class_id"));
			r.params.put("add_user_id", s.getString("add_user_id"));
			r.params.put("report_date", s.getString("report_date"));
			r.params.put("seed", "1");
			JSONObject rep = get("reports", (Integer) Report.add(r));
			rep.put("add_date", s.getLongValue("add_date"));
			for (String k : List.of("study", "homework")) {
				if (s.getString(k) == null) continue;
				Server.Req c = new Server.Req();
				c.params.put("content", s.getString(k));
				Report.fill(k.equals("study") ? rep.getJSONObject("study") : Report.homeworkOf(rep), c, "content");
			}
			rep.put("course_state", s.getIntValue("course_state"));
		}
		for (JSONObject i : new ArrayList<>(rows("seedOrgInvites"))) Api.inviteTeacher(i.getIntValue("org_id"), i.getIntValue("teacher_id"), i.getString("content"));
		for (JSONObject i : new ArrayList<>(rows("seedClassInvites"))) Api.inviteParent(i.getIntValue("class_id"), i.getIntValue("parent_id"), i.getString("content"));
		TABLES.remove("seedReports");
		TABLES.remove("seedOrgInvites");
		TABLES.remove("seedClassInvites");
	}

	static List<JSONObject> rows(String name) {
		return TABLES.computeIfAbsent(name, k -> new ArrayList<>());
	}

	static int nextId() { return seq++; }

	static long now() { return System.currentTimeMillis(); }

	/** "yyyy-M-d" (or "yyyy-MM-dd") to epoch ms at local midnight; 0 when unreadable. */
	static long ms(String date) {
		try {
			return LocalDate.parse(date.trim(), DateTimeFormatter.ofPattern("yyyy-M-d")).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Rows whose fields equal the given values, compared as text: where("t", "k1", v1, "k2", v2...). */
	static List<JSONObject> where(String table, Object... kv) {
		return rows(table).stream().filter(match(kv)).collect(Collectors.toList());
	}

	static JSONObject one(String table, Object... kv) {
		return rows(table).stream().filter(match(kv)).findFirst().orElse(null);
	}

	static boolean exists(String table, Object... kv) { return one(table, kv) != null; }

	static int count(String table, Object... kv) { return (int) rows(table).stream().filter(match(kv)).count(); }

	static JSONObject get(String table, int id) { return one(table, "id", id); }

	static JSONObject need(String table, int id, String what) {
		JSONObject o = get(table, id);
		if (o == null) throw new Server.Fail(what + "不存在");
		return o;
	}

	static JSONObject add(String table, JSONObject o) {
		if (!o.containsKey("id")) o.put("id", nextId());
		rows(table).add(o);
		return o;
	}

	static void remove(String table, Object... kv) { rows(table).removeIf(match(kv)); }

	private static Predicate<JSONObject> match(Object[] kv) {
		return o -> {
			for (int i = 0; i < kv.length; i += 2)
				if (!Objects.equals(String.valueOf(o.get((String) kv[i])), String.valueOf(kv[i + 1]))) return false;
			return true;
		};
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static JSONArray arr(List<?> l) {
		return new JSONArray(new ArrayList<>(l));
	}

	/** An offset page (first/count) of a list; past the end an empty list. */
	static <X> List<X> page(List<X> l, int first, int count) {
		if (count <= 0) count = 10;
		if (first >= l.size()) return new ArrayList<>();
		return new ArrayList<>(l.subList(Math.max(0, first), Math.min(l.size(), first + count)));
	}
}
