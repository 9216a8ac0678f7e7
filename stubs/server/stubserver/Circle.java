// Stand-in for the app's backend and its wall service: posts, images, comments, likes and the wall feed.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubserver.Server.Fail;
import stubserver.Server.Handler;
import stubserver.Server.Raw;
import stubserver.Server.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static stubserver.Store.*;

class Circle {
	static final List<String> FIELDS = List.of("user_type", "mood_user_name", "mood_user_logo", "info_type", "title", "content",
			"add_user_id", "arrownock_id", "mood_type", "course_id", "class_name", "class_logo_path", "children_id", "organization_id", "teacher_id");

	static Handler handler(String name) {
		return switch (name) {
			case "ARROWNOCK_IDS_QUERY" -> Circle::ids;
			case "ARROWNOCK_POST_QUERY" -> Circle::wall;
			case "CIRCLE_ADD", "BLACK_PAD_ADD" -> Circle::add;
			case "CIRCLE_DELETE" -> r -> { need("posts", r.i("id"), "动态"); remove("posts", "id", r.i("id")); return null; };
			case "CIRCLE_COMMINT" -> r -> comment(r, r.i("comment_type") == 1);
			case "CIRCLE_COMMENT_SUBMINT" -> r -> comment(r, false);
			case "CIRCLE_CANCEL" -> Circle::unlike;
			default -> throw new IllegalArgumentException("no handler for " + name);
		};
	}

	static int postsOf(int user) {
		return (int) rows("posts").stream().filter(p -> String.valueOf(user).equals(p.getJSONObject("customFields").getString("add_user_id"))).count();
	}

	static int classPosts(int cls) {
		return (int) rows("posts").stream().map(p -> p.getJSONObject("customFields"))
				.filter(f -> "1".equals(f.getString("mood_type")) && String.valueOf(cls).equals(f.getString("course_id"))).count();
	}

	/** Users whose posts a user sees besides their own: friends and followed teachers and organisations. */
	static Object ids(Req r) {
		int me = r.i("client_user_id");
		Set<Integer> s = new LinkedHashSet<>(Api.friendIds(me));
		for (JSONObject f : where("follows", "user_id", me)) s.add(f.getIntValue("target_id"));
		return s.stream().map(String::valueOf).collect(Collectors.joining(","));
	}

	static Object wall(Req r) {
		JSONObject filter = JSON.parseObject(r.s("custom_fields", "{}"));
		Set<String> users = r.has("ext_user_id") ? Set.of(r.s("ext_user_id").split(",")) : null;
		List<JSONObject> l = rows("posts").stream().filter(p -> {
			JSONObject f = p.getJSONObject("customFields");
			for (String k : filter.keySet()) if (!String.valueOf(filter.get(k)).equals(String.valueOf(f.get(k)))) return false;
			return users == null || users.contains(String.valueOf(f.get("add_user_id")).trim());
		}).sorted(Comparator.comparingLong((JSONObject p) -> p.getLongValue("created_at")).reversed()).collect(Collectors.toList());
		if ("created_at".equals(r.s("sort"))) java.util.Collections.reverse(l);
		int limit = r.i("limit") > 0 ? r.i("limit") : 10, page = Math.max(1, r.i("page"));
		String liker = r.s("like_user_id");
		List<JSONObject> posts = page(l, (page - 1) * limit, limit).stream().map(p -> post(p, liker)).collect(Collectors.toList());
		return new Raw(obj("meta", obj("code", 200), "response", obj("posts", arr(posts), "total", l.size(), "page", page)));
	}

	static JSONObject post(JSONObject p, String liker) {
		JSONArray likes = p.getJSONArray("likes");
		JSONObject o = obj("id", p.getString("id"), "created_at", time(p.getLongValue("created_at")), "updated_at", time(p.getLongValue("created_at")),
				"likeCount", likes.size(), "commentCount", p.getJSONArray("comments").size(), "customFields", p.getJSONObject("customFields"));
		if (liker != null) o.put("liked", likes.stream().anyMatch(x -> liker.equals(((JSONObject) x).getString("user_arrownock_id"))));
		return o;
	}

	static String time(long ms) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		return f.format(new Date(ms));
	}

	static Object add(Req r) {
		JSONObject f = new JSONObject(true);
		for (String k : FIELDS) if (r.has(k)) f.put(k, r.s(k));
		JSONObject u = Api.user(r.i("add_user_id"));
		f.putIfAbsent("mood_type", "0");
		f.putIfAbsent("user_type", u.getString("user_type"));
		f.putIfAbsent("mood_user_name", Api.nameOf(u));
		f.putIfAbsent("mood_user_logo", u.getString("logo_path"));
		f.putIfAbsent("arrownock_id", u.getString("arrownock_id"));
		f.put("image", Api.images(r, "image"));
		f.putIfAbsent("info_type", f.getJSONArray("image").isEmpty() ? "1" : "0");
		if (f.getJSONArray("image").isEmpty() && f.getString("title") == null) throw new Fail("请输入内容");
		if ("1".equals(f.getString("mood_type"))) {
			JSONObject c = need("classes", r.i("course_id"), "班级");
			if (c.getIntValue("info_state") != 1) throw new Fail("该班级已结课");
			f.putIfAbsent("class_name", c.getString("course_name"));
			f.putIfAbsent("class_logo_path", c.getString("logo_path"));
		}
		Store.add("posts", obj("created_at", now(), "customFields", f, "likes", new JSONArray(), "comments", new JSONArray()));
		return null;
	}

	static Object comment(Req r, boolean like) {
		JSONObject p = need("posts", r.i("mood_id"), "动态");
		JSONObject c = obj("id", nextId(), "add_user_id", r.i("add_user_id"), "user_name", r.s("user_name", ""), "user_logo", r.s("user_logo", ""),
				"user_arrownock_id", r.s("user_arrownock_id", ""), "content", r.s("content", ""), "time", now());
		if (like) {
			if (p.getJSONArray("likes").stream().anyMatch(x -> ((JSONObject) x).getIntValue("add_user_id") == r.i("add_user_id"))) throw new Fail("已经赞过了");
			p.getJSONArray("likes").add(c);
		} else {
			if (r.s("content", "").trim().isEmpty()) throw new Fail("请输入评论内容");
			p.getJSONArray("comments").add(c);
		}
		return null;
	}

	static Object unlike(Req r) {
		JSONObject p = need("posts", r.i("mood_id"), "动态");
		p.getJSONArray("likes").removeIf(x -> ((JSONObject) x).getIntValue("add_user_id") == r.i("add_user_id"));
		return null;
	}

	static List<JSONObject> list(JSONObject p, String key) {
		List<JSONObject> l = new ArrayList<>();
		for (Object o : p.getJSONArray(key)) l.add((JSONObject) o);
		return l;
	}
}
