// Stand-in for the app's backend: the web pages the app shows in its WebViews, made plainly from the store.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubserver.Server.Handler;
import stubserver.Server.Req;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static stubserver.Store.*;

class Pages {

	static Handler handler(String name) {
		return switch (name) {
			case "ABOUT_US" -> r -> page("关于我们", p(config.getString("about")));
			case "PARENT_HELP" -> r -> help(config.getJSONArray("parentHelp"));
			case "TEACHER_HELP" -> r -> help(config.getJSONArray("teacherHelp"));
			case "HTML_TEACHE_INDEX" -> Pages::teacher;
			case "HTML_CHILDREN_INDEX" -> Pages::child;
			case "ORG_DETAIL" -> Pages::org;
			case "ORG_INFO_DETAIL" -> Pages::article;
			case "ORG_PHOTO_HTML" -> Pages::photos;
			case "CIRCLE_DETAIL_HTML" -> Pages::post;
			case "REPORT_FANKUI" -> Pages::report;
			default -> throw new IllegalArgumentException("no page " + name);
		};
	}

	static String esc(Object o) {
		return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String p(Object text) { return "<p>" + esc(text) + "</p>"; }

	static String img(Object path) {
		String s = String.valueOf(path);
		return "<img style=\"max-width:30%;margin:2px\" src=\"" + esc(s.startsWith("http") ? s : "../files/" + s) + "\">";
	}

	static String imgs(JSONArray a) {
		StringBuilder b = new StringBuilder();
		if (a != null) for (Object o : a) b.append(img(o));
		return b.toString();
	}

	static String link(String call, Object text) {
		return "<a href=\"javascript:void(0)\" onclick=\"if(window.yxlFunc)yxlFunc." + esc(call) + "\">" + esc(text) + "</a>";
	}

	static String date(long ms) { return ms <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms)); }

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	static String missing() { return page("内容不存在", link("errorReload()", "重新加载")); }

	static String help(JSONArray items) {
		StringBuilder b = new StringBuilder(link("returnBack()", "返回"));
		for (Object o : items) {
			JSONObject q = (JSONObject) o;
			b.append("<h4>").append(esc(q.get("q"))).append("</h4>").append(p(q.get("a")));
		}
		return page("帮助中心", b.toString());
	}

	static String posts(List<JSONObject> l) {
		StringBuilder b = new StringBuilder("<h4>动态</h4><ul>");
		for (JSONObject p : l) {
			JSONObject f = p.getJSONObject("customFields");
			b.append("<li>").append(link("showCycleDetail('" + p.get("id") + "')", f.get("title"))).append(" ").append(imgs(f.getJSONArray("image"))).append("</li>");
		}
		return b.append("</ul>").toString();
	}

	static List<JSONObject> postsWhere(String key, int id) {
		return rows("posts").stream().filter(p -> String.valueOf(id).equals(p.getJSONObject("customFields").getString(key))).toList();
	}

	static Object teacher(Req r) {
		JSONObject u = get("users", r.i("id"));
		if (u == null || u.getIntValue("user_type") != 30) return missing();
		StringBuilder b = new StringBuilder(img(u.get("logo_path")) + p(u.get("real_name") + "（ID：" + u.get("uuid") + "）") + p(u.get("signature")));
		b.append("<h4>班级</h4><ul>");
		for (JSONObject ct : where("classTeachers", "teacher_id", u.get("id"))) {
			JSONObject c = get("classes", ct.getIntValue("class_id"));
			if (c != null) b.append("<li>").append(esc(c.get("course_name"))).append("</li>");
		}
		b.append("</ul>").append(p("二维码名片")).append(link("skipToMainByQRCODE('" + u.get("id") + "','30')", "打开老师主页"));
		return page(u.getString("real_name") + "的主页", b + posts(postsWhere("add_user_id", u.getIntValue("id"))));
	}

	static Object child(Req r) {
		JSONObject c = get("children", r.i("id"));
		if (c == null) return missing();
		int id = c.getIntValue("id");
		StringBuilder b = new StringBuilder(img(c.get("logo_path")) + p(c.get("real_name") + "（ID：" + c.get("uuid") + "）") + p(c.get("signature")));
		b.append("<h4>亲友团</h4><ul>");
		for (JSONObject rel : where("relations", "child_id", id)) {
			JSONObject u = get("users", rel.getIntValue("user_id"));
			if (u != null) b.append("<li>").append(link("showParentDetail(" + u.get("id") + ")", u.get("real_name") + " " + rel.getString("relation_children"))).append("</li>");
		}
		b.append("</ul><h4>班级老师</h4><ul>");
		java.util.Set<Object> seen = new java.util.HashSet<>();
		for (JSONObject cc : where("classChildren", "child_id", id))
			for (JSONObject ct : where("classTeachers", "class_id", cc.get("class_id"))) {
				JSONObject u = get("users", ct.getIntValue("teacher_id"));
				if (u != null && seen.add(u.get("id"))) b.append("<li>").append(link("showTeacherDetail(" + u.get("id") + ")", u.get("real_name"))).append("</li>");
			}
		b.append("</ul><h4>成长档案</h4><ul>");
		for (JSONObject g : Api.newest(where("growth", "children_id", id), "add_date"))
			b.append("<li>").append(esc(date(g.getLongValue("add_date")) + " " + g.getString("course_name") + "：" + g.getString("content")))
					.append(g.getJSONArray("image_path").isEmpty() ? "" : " " + link("showPictures('" + g.get("id") + "')", "查看图片")).append("</li>");
		b.append("</ul>");
		return page(c.getString("real_name") + "的主页", b + posts(postsWhere("children_id", id)));
	}

	static Object org(Req r) {
		JSONObject u = get("users", r.i("id"));
		if (u == null || u.getIntValue("user_type") != 20) return missing();
		StringBuilder b = new StringBuilder(img(u.get("logo_path")) + p(u.get("signature")) + p(u.get("intro"))
				+ p("地址：" + u.get("org_addr")) + p("联系人：" + u.get("link_man") + " " + u.get("link_tel"))
				+ p("成立时间：" + date(u.getLongValue("build_date"))) + p("评分：" + Api.grade(u.getIntValue("id"))));
		b.append("<h4>老师</h4><ul>");
		for (JSONObject m : where("orgTeachers", "org_id", u.get("id"))) {
			JSONObject t = get("users", m.getIntValue("teacher_id"));
			if (t != null) b.append("<li>").append(link("showTeacherDetail(" + t.get("id") + ")", t.get("real_name"))).append("</li>");
		}
		return page(u.getString("org_name"), b + "</ul>");
	}

	static Object article(Req r) {
		JSONObject a = get("articles", r.i("id"));
		if (a == null) return missing();
		return page(a.getString("title"), p(date(a.getLongValue("add_date"))) + (a.get("image_path") == null ? "" : img(a.get("image_path")))
				+ "<div>" + esc(a.get("body")).replace("\n", "<br>") + "</div>");
	}

	static Object photos(Req r) {
		int org = r.i("id");
		StringBuilder b = new StringBuilder();
		for (JSONObject a : where("articles", "org_id", org)) if (a.get("image_path") != null) b.append(img(a.get("image_path")));
		for (JSONObject p : postsWhere("organization_id", org)) b.append(imgs(p.getJSONObject("customFields").getJSONArray("image")));
		return page("机构相册", b.length() == 0 ? p("暂无照片") : b.toString());
	}

	static Object post(Req r) {
		JSONObject p = get("posts", r.i("id"));
		if (p == null) return missing();
		JSONObject f = p.getJSONObject("customFields");
		String me = String.valueOf(r.i("user_id"));
		boolean liked = Circle.list(p, "likes").stream().anyMatch(x -> me.equals(x.getString("add_user_id")));
		StringBuilder b = new StringBuilder(img(f.get("mood_user_logo")) + p(f.get("mood_user_name") + "  " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(p.getLongValue("created_at")))));
		if (f.get("class_name") != null) b.append(p("班级：" + f.get("class_name")));
		b.append(p(f.get("title"))).append(imgs(f.getJSONArray("image")));
		b.append("<h4>赞（").append(p.getJSONArray("likes").size()).append("）</h4><p>");
		for (JSONObject l : Circle.list(p, "likes")) b.append(esc(l.get("user_name"))).append(" ");
		b.append("</p><h4>评论（").append(p.getJSONArray("comments").size()).append("）</h4><ul>");
		for (JSONObject c : Circle.list(p, "comments")) b.append("<li>").append(esc(c.get("user_name") + "：" + c.get("content"))).append("</li>");
		b.append("</ul><script>if(window.yxlFunc)yxlFunc.refreshSupportButton('").append(liked ? "1" : "0").append("');</script>");
		return page("详情", b.toString());
	}

	static Object report(Req r) {
		JSONObject rep = get("reports", r.i("id"));
		if (rep == null) return page("课报反馈", p("课报不存在"));
		int id = rep.getIntValue("id");
		List<JSONObject> signs = where("signs", "report_id", id);
		long present = signs.stream().filter(s -> s.getIntValue("sign_state") == 1 || s.getIntValue("sign_state") == 2).count();
		StringBuilder b = new StringBuilder(p("日期：" + rep.get("report_date")) + p("考勤：" + present + "/" + signs.size())
				+ p("家长签收：" + count("parentSigns", "report_id", id) + "/" + signs.size())
				+ p("作业提交：" + count("submissions", "report_id", id) + "，已批复：" + count("submissions", "report_id", id, "replay_state", "1")));
		b.append("<h4>作业反馈</h4><ul>");
		for (JSONObject s : where("submissions", "report_id", id))
			b.append("<li>").append(esc(s.get("children_name") + "：" + ("1".equals(s.getString("replay_state")) ? s.get("replay_content") : "待批复"))).append("</li>");
		return page("课报反馈", b + "</ul>");
	}
}
