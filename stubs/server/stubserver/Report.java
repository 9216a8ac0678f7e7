// Stand-in for the app's backend: classes, timetable, class reports (study content, attendance, performance, homework).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubserver.Server.Fail;
import stubserver.Server.Handler;
import stubserver.Server.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static stubserver.Store.*;

class Report {

	static Handler handler(String name) {
		return switch (name) {
			case "CLASS_DETAIL" -> r -> classInfo(need("classes", r.i("id"), "班级"));
			case "CLASS_MEMMBER" -> Report::members;
			case "CLASS_SETTING" -> r -> { need("classes", r.i("id"), "班级").put("background_image_path", r.s("background_image_path", "1")); return null; };
			case "COURSE_CLASS_BY_DATE" -> r -> arr(schedule(List.of(need("classes", r.i("course_id"), "班级")), null));
			case "APP_CLASS_BY_DATE" -> r -> arr(schedule(Api.classesOf(r.i("id")), r.s("course_month")));
			case "TEACHER_REPORT_LIST" -> Report::teacherList;
			case "PARENT_REPORT_LIST" -> Report::parentList;
			case "ADD_REPORT" -> Report::add;
			case "REPORT_KEBAO" -> Report::publish;
			case "DELETE_REPORT" -> Report::delete;
			case "REPORT_SAVE" -> Report::sign;
			case "REPORT_COUSE" -> r -> report(r.i("id")).getJSONObject("study");
			case "STUDY_CONTENT" -> r -> { fill(report(r.i("id")).getJSONObject("study"), r, "content"); return null; };
			case "DELETE_STUDY_CONTENT" -> r -> { clear(report(r.i("id")).getJSONObject("study"), "content"); return null; };
			case "COURSE_SIGN_LIST" -> r -> arr(where("signs", "report_id", report(r.i("report_id")).get("id")));
			case "COURSE_SIGN" -> Report::saveSigns;
			case "CLAZZ_STU" -> r -> arr(where("performs", "report_id", r.i("report_id"), "state", 0));
			case "COURSE_PERFORMED_LIST" -> r -> arr(newest(where("performs", "report_id", r.i("report_id"), "state", 1)));
			case "COURSE_PERFORM_ADD" -> Report::performAdd;
			case "COURSE_PERFORM_DELETE" -> Report::performDelete;
			case "GET_HOMEWORK" -> r -> homeworkOf(report(r.i("report_id")));
			case "SAVE_HOMEWORK" -> r -> { fill(need("homeworks", r.i("id"), "作业"), r, "content"); return null; };
			case "DELETE_HOMEWORK" -> r -> { clear(need("homeworks", r.i("id"), "作业"), "content"); return null; };
			case "HOME_WORK_LIST" -> r -> arr(newest(where("submissions", "report_id", r.i(r.has("report_id") ? "report_id" : "id"))));
			case "PARENT_COMMIT_HOMEWORK" -> Report::submit;
			case "TEACHER_REPLY_HOMEWORK" -> Report::reply;
			case "GET_HOMEWORK_DETAIL" -> Report::submissionDetail;
			default -> Circle.handler(name);
		};
	}

	static JSONObject classInfo(JSONObject c) {
		int id = c.getIntValue("id");
		JSONObject org = get("users", c.getIntValue("org_id"));
		JSONObject o = obj("id", id, "course_name", c.get("course_name"), "logo_path", c.get("logo_path"), "arrownock_id", c.get("arrownock_id"),
				"signature", c.get("signature"), "info_state", c.getIntValue("info_state"), "teacher_number", count("classTeachers", "class_id", id),
				"student_number", count("classChildren", "class_id", id), "mood_number", Circle.classPosts(id),
				"report_number", count("reports", "class_id", id), "background_image_path", c.getString("background_image_path") == null ? "1" : c.get("background_image_path"),
				"org_name", org == null ? "" : org.get("org_name"), "course_type_name", c.get("course_type_name"), "course_id", c.get("org_id"));
		return o;
	}

	static Object members(Req r) {
		int id = need("classes", r.i("id"), "班级").getIntValue("id");
		JSONArray a = new JSONArray();
		for (JSONObject ct : where("classTeachers", "class_id", id)) {
			JSONObject u = get("users", ct.getIntValue("teacher_id"));
			if (u != null) a.add(obj("member_id", u.get("id"), "member_type", 30, "member_name", u.get("real_name"), "logo_path", u.get("logo_path")));
		}
		for (JSONObject cc : where("classChildren", "class_id", id)) {
			JSONObject c = get("children", cc.getIntValue("child_id"));
			if (c != null) a.add(obj("member_id", c.get("id"), "member_type", 50, "member_name", cc.containsKey("member_name") ? cc.get("member_name") : c.get("real_name"), "logo_path", c.get("logo_path")));
		}
		return a;
	}

	static List<JSONObject> schedule(List<JSONObject> classes, String month) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : classes)
			for (JSONObject e : where("courses", "class_id", c.get("id"))) {
				if (month != null && !e.getString("course_date").startsWith(month)) continue;
				JSONObject o = e.clone();
				o.put("course_name", c.get("course_name"));
				o.put("logo_path", c.get("logo_path"));
				l.add(o);
			}
		l.sort(Comparator.comparing((JSONObject o) -> o.getString("course_date")).thenComparing(o -> o.getString("starttime")));
		return l;
	}

	static JSONObject report(int id) { return need("reports", id, "课报"); }

	static JSONObject homeworkOf(JSONObject rep) {
		JSONObject h = one("homeworks", "report_id", rep.get("id"));
		if (h == null) throw new Fail("作业不存在");
		return h;
	}

	static List<JSONObject> newest(List<JSONObject> l) {
		l.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue(o.containsKey("submit_date") ? "submit_date" : "add_date")).reversed());
		return l;
	}

	static Object teacherList(Req r) {
		List<JSONObject> l = where("reports", "class_id", r.i("id"));
		l.sort(Comparator.comparing((JSONObject o) -> o.getString("report_date")).thenComparingLong(o -> o.getLongValue("add_date")).reversed());
		return arr(l.stream().map(rep -> {
			int id = rep.getIntValue("id");
			JSONObject o = obj("id", id, "course_state", rep.get("course_state"), "report_date", rep.get("report_date"),
					"add_date", rep.get("add_date"), "add_user_id", rep.get("add_user_id"), "add_user_name", rep.get("add_user_name"),
					"add_user_logo", rep.get("add_user_logo"), "title", rep.get("title"));
			List<JSONObject> signs = where("signs", "report_id", id);
			o.put("all_number", signs.size());
			o.put("real_number", signs.stream().filter(s -> s.getIntValue("sign_state") == 1 || s.getIntValue("sign_state") == 2).count());
			o.put("all_sign_number", signs.size());
			o.put("sign_number", count("parentSigns", "report_id", id));
			o.put("homework_number", signs.size());
			o.put("sub_homework_number", count("submissions", "report_id", id));
			o.put("replay_homework_number", count("submissions", "report_id", id, "replay_state", "1"));
			return o;
		}).collect(Collectors.toList()));
	}

	static Object parentList(Req r) {
		int me = r.i("parent_id"), cls = r.i("course_id");
		Set<Object> kids = new LinkedHashSet<>();
		for (JSONObject c : Api.childrenOf(me)) if (exists("classChildren", "class_id", cls, "child_id", c.get("id"))) kids.add(c.get("id"));
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject rep : where("reports", "class_id", cls, "course_state", 1))
			for (Object k : kids) {
				JSONObject c = get("children", (Integer) k);
				JSONObject s = one("signs", "report_id", rep.get("id"), "children_id", k);
				JSONObject sub = one("submissions", "report_id", rep.get("id"), "children_id", k);
				l.add(obj("id", rep.get("id"), "children_id", k, "children_name", c.get("real_name"), "children_logo", c.get("logo_path"),
						"report_date", rep.get("report_date"), "add_date", rep.get("add_date"),
						"kq_state", s != null && (s.getIntValue("sign_state") == 1 || s.getIntValue("sign_state") == 2) ? 1 : 0,
						"sign_state", exists("parentSigns", "report_id", rep.get("id"), "children_id", k) ? 1 : 0,
						"submit_state", sub != null ? 1 : 0, "replay_state", sub != null && "1".equals(sub.getString("replay_state")) ? 1 : 0));
			}
		l.sort(Comparator.comparing((JSONObject o) -> o.getString("report_date")).reversed());
		return obj("reportList", arr(l));
	}

	static Object add(Req r) {
		JSONObject c = need("classes", r.i("course_id"), "班级");
		if (c.getIntValue("info_state") != 1 && !r.has("seed")) throw new Fail("该班级已结课");
		JSONObject u = Api.user(r.i("add_user_id"));
		long date = ms(r.s("report_date", ""));
		if (date == 0) throw new Fail("请选择课报日期");
		int cls = c.getIntValue("id");
		JSONObject rep = Store.add("reports", obj("class_id", cls, "title", r.s("title", ""),
				"report_date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(date)),
				"add_user_id", u.get("id"), "add_user_name", u.get("real_name"), "add_user_logo", r.s("add_user_logo", u.getString("logo_path")),
				"add_date", now(), "course_state", 0));
		int id = rep.getIntValue("id");
		rep.put("study", obj("id", id, "state", 0, "content", "", "image_path", new JSONArray(), "add_user_id", u.get("id"),
				"add_user_name", u.get("real_name"), "add_user_logo", rep.get("add_user_logo"), "add_date", now()));
		Store.add("homeworks", obj("report_id", id, "state", 0, "content", "", "image_path", new JSONArray(), "add_user_id", u.get("id"),
				"add_user_name", u.get("real_name"), "add_user_logo", rep.get("add_user_logo"), "add_date", now()));
		for (JSONObject cc : where("classChildren", "class_id", cls)) {
			JSONObject k = get("children", cc.getIntValue("child_id"));
			if (k == null) continue;
			Store.add("signs", obj("report_id", id, "course_id", cls, "children_id", k.get("id"), "children_name", k.get("real_name"),
					"children_logo", k.get("logo_path"), "add_user_id", u.get("id"), "sign_state", 0, "sign_content", ""));
			Store.add("performs", obj("report_id", id, "course_id", cls, "children_id", k.get("id"), "children_name", k.get("real_name"),
					"children_logo", k.get("logo_path"), "member_name", k.get("real_name"), "logo_path", k.get("logo_path"),
					"state", 0, "content", "", "image_path", new JSONArray(), "add_date", 0));
		}
		return id;
	}

	static Object publish(Req r) {
		JSONObject rep = report(r.i("id"));
		if (rep.getIntValue("course_state") == 1) throw new Fail("课报已发布");
		rep.put("course_state", 1);
		JSONObject c = get("classes", rep.getIntValue("class_id"));
		Set<Integer> parents = new LinkedHashSet<>();
		for (JSONObject cc : where("classChildren", "class_id", rep.get("class_id")))
			for (JSONObject rel : where("relations", "child_id", cc.get("child_id"))) parents.add(rel.getIntValue("user_id"));
		for (int p : parents) Api.task(p, 12, "学习课报", c.getString("course_name") + "发布了" + rep.getString("report_date") + "的课报", c, rep.getIntValue("id"));
		return null;
	}

	static Object delete(Req r) {
		JSONObject rep = report(r.i("id"));
		int id = rep.getIntValue("id");
		for (String t : List.of("homeworks", "signs", "submissions", "parentSigns")) remove(t, "report_id", id);
		for (JSONObject p : where("performs", "report_id", id)) remove("growth", "id", p.get("growth_id"));
		remove("performs", "report_id", id);
		remove("reports", "id", id);
		return null;
	}

	static Object sign(Req r) {
		JSONObject rep = report(r.i("report_id"));
		need("children", r.i("children_id"), "宝贝");
		if (rep.getIntValue("course_state") != 1) throw new Fail("课报未发布");
		if (exists("parentSigns", "report_id", rep.get("id"), "children_id", r.i("children_id"))) throw new Fail("已签收");
		Store.add("parentSigns", obj("report_id", rep.get("id"), "children_id", r.i("children_id"), "sign_user_id", r.i("sign_user_id"), "date", now()));
		return null;
	}

	/** Sets content and images on a study content, homework or performance record. */
	static void fill(JSONObject o, Req r, String key) {
		o.put("state", 1);
		o.put(key, r.s("content", ""));
		o.put("image_path", Api.images(r, "image_path"));
		o.put("add_date", now());
	}

	static void clear(JSONObject o, String key) {
		o.put("state", 0);
		o.put(key, "");
		o.put("image_path", new JSONArray());
	}

	static Object saveSigns(Req r) {
		JSONObject rep = report(r.i("id"));
		JSONArray rows = JSON.parseArray(r.s("sign", "[]"));
		for (int i = 0; i < rows.size(); i++) {
			JSONObject in = rows.getJSONObject(i);
			JSONObject s = one("signs", "id", in.getIntValue("id"), "report_id", rep.get("id"));
			if (s == null) continue;
			s.put("sign_state", in.getIntValue("sign_state"));
			s.put("sign_content", in.getString("sign_content") == null ? "" : in.getString("sign_content"));
		}
		return null;
	}

	static Object performAdd(Req r) {
		JSONObject p = need("performs", r.i("id"), "学生");
		fill(p, r, "content");
		JSONObject rep = get("reports", p.getIntValue("report_id"));
		JSONObject c = rep == null ? null : get("classes", rep.getIntValue("class_id"));
		remove("growth", "id", p.get("growth_id"));
		JSONObject g = Store.add("growth", obj("children_id", p.get("children_id"), "course_name", c == null ? "" : c.get("course_name"),
				"course_type_name", c == null ? "" : c.get("course_type_name"), "content", p.get("content"), "image_path", p.get("image_path"), "add_date", now()));
		p.put("growth_id", g.get("id"));
		return null;
	}

	static Object performDelete(Req r) {
		JSONObject p = need("performs", r.i("id"), "课堂表现");
		clear(p, "content");
		remove("growth", "id", p.get("growth_id"));
		p.remove("growth_id");
		return null;
	}

	static Object submit(Req r) {
		JSONObject k = need("children", r.i("children_id"), "宝贝");
		JSONObject rep = report(r.i("report_id"));
		JSONObject h = homeworkOf(rep);
		JSONObject old = one("submissions", "report_id", rep.get("id"), "children_id", k.get("id"));
		if (old != null) {
			Api.closeTasks(5, old.getIntValue("id"));
			remove("submissions", "id", old.get("id"));
		}
		JSONObject s = Store.add("submissions", obj("home_work_id", h.get("id"), "report_id", rep.get("id"), "course_id", rep.get("class_id"),
				"children_id", k.get("id"), "children_name", k.get("real_name"), "children_logo", k.get("logo_path"),
				"submit_type", r.i("submit_type"), "content", r.s("content", ""), "image_path", Api.images(r, "image_path"),
				"submit_user_id", r.i("submit_user_id"), "submit_user_name", r.s("submit_user_name"), "submit_user_logo", r.s("submit_user_logo"),
				"submit_date", now(), "replay_state", "0", "replay_content", "", "replay_user_id", 0, "replay_user_name", "",
				"replay_user_logo", "", "replay_date", 0));
		JSONObject c = get("classes", rep.getIntValue("class_id"));
		Api.task(rep.getIntValue("add_user_id"), 5, "作业批复", k.getString("real_name") + "提交了" + rep.getString("report_date") + "的作业",
				c, s.getIntValue("id"));
		return null;
	}

	static Object reply(Req r) {
		JSONObject s = need("submissions", r.i("id"), "作业");
		s.put("replay_state", "1");
		s.put("replay_content", r.s("replay_content", ""));
		s.put("replay_user_id", r.i("replay_user_id"));
		s.put("replay_user_name", r.s("replay_user_name"));
		s.put("replay_user_logo", r.s("replay_user_logo"));
		s.put("replay_date", now());
		Api.closeTasks(5, s.getIntValue("id"));
		Api.notice(s.getIntValue("submit_user_id"), "作业批复", "老师批复了" + s.getString("children_name") + "的作业：" + s.getString("replay_content"));
		return null;
	}

	static Object submissionDetail(Req r) {
		JSONObject s = get("submissions", r.i("id"));
		if (s == null) s = one("submissions", "home_work_id", r.i("id"), "children_id", r.i("children_id"));
		if (s == null) throw new Fail("作业不存在");
		return obj("homeWork", s);
	}
}
