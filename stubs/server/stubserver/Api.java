// Stand-in for the app's backend: accounts, contacts, follows, children, organisations, messages, search.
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
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import static stubserver.Store.*;

class Api {
	static final Random RND = new Random();
	static final Set<String> VERIFIED = new LinkedHashSet<>();

	static Handler handler(String name) {
		return switch (name) {
			case "USER_LOGIN" -> Api::login;
			case "USER_PARENT_REGISTER" -> r -> register(r, 40);
			case "USER_TEACHER_REGISTER" -> r -> register(r, 30);
			case "COMM_GET_CODE" -> Api::getCode;
			case "COMM_VAL_CODE" -> Api::valCode;
			case "MOBILE_EDIT_PASSWORD" -> Api::resetPassword;
			case "USER_CHAGE_PWD" -> Api::changePwd;
			case "USER_CHANGE_TEL" -> Api::changeTel;
			case "USER_PARENT_EDIT_INFO", "USER_TEACHER_EDIT_INFO" -> Api::editInfo;
			case "PERSON_DETAIL" -> Api::personDetail;
			case "VERSION_CHECK" -> r -> config.getJSONObject("version");
			case "CONTRACT_LIST" -> Api::contracts;
			case "MAIL_CLAZZ_LIST" -> r -> arr(classesOf(r.i("id")).stream().map(Report::classInfo).collect(Collectors.toList()));
			case "MAIL_MECHANISM_LIST" -> r -> arr(followed(r.i("id"), 20).stream().map(Api::orgRow).collect(Collectors.toList()));
			case "MAIL_TEACHER_LIST" -> r -> arr(followed(r.i("id"), 30).stream().map(Api::personRow).collect(Collectors.toList()));
			case "CONTRACTS_CHILD_LIST" -> Api::childContacts;
			case "ATTENTION" -> Api::attention;
			case "CANCEL_ATTION" -> Api::cancelAttention;
			case "FRIEND_ADD" -> Api::friendAdd;
			case "ADD_FRIEND_SURE_INFO" -> r -> need("friendReqs", r.i("id"), "好友申请");
			case "ADD_FRIEND_SURE" -> Api::friendSure;
			case "ALL_ORG_TEACHER" -> Api::orgTeachers;
			case "ORG_CLASS" -> r -> articles("class", r);
			case "ORG_ACTIVITY" -> r -> articles("activity", r);
			case "YXL_NEWS_LIST" -> r -> articles("news", r);
			case "ORG_PJ" -> Api::reviews;
			case "ORG_COMMENT_ADD" -> Api::reviewAdd;
			case "MESSAGE_TASK" -> r -> arr(newest(where("tasks", "user_id", r.i("user_id")), "add_date"));
			case "MESSAGE_TASK_COUNT" -> r -> count("tasks", "user_id", r.i("user_id"));
			case "MESSAGE_MESSAGE" -> r -> arr(newest(where("notices", "user_id", r.i("user_id")), "add_date"));
			case "MESSAGE_MESSAGE_DELETE" -> Api::messageDelete;
			case "WELCOM_TEACHER_AUDIT" -> Api::teacherAudit;
			case "ADD_GET_ONE_INVERST" -> Api::classInvite;
			case "WELCOM_PARENT_AUDIT" -> Api::parentAudit;
			case "CHILD_APPLY_INFO" -> Api::applyInfo;
			case "CHILD_APPLY_AUDIT" -> r -> audit(r, "relation");
			case "CHILD_ATTION_AUDIT" -> r -> audit(r, "follow");
			case "USER_BABY_LIST" -> r -> arr(childrenOf(r.i("parent_id")).stream()
					.map(c -> obj("id", c.get("id"), "real_name", c.get("real_name"), "logo_path", c.get("logo_path"), "birthday", c.get("birthday")))
					.collect(Collectors.toList()));
			case "PARENT_BABY_LIST" -> Api::parentBabies;
			case "USER_BABY_PARENETS" -> Api::relatives;
			case "CHILD_DETAIL" -> Api::childDetail;
			case "USER_BABY_ADD" -> Api::childSave;
			case "ADD_BABY_RELATION" -> Api::relationAdd;
			case "DELETE_BABY_RELATION" -> r -> { remove("relations", "user_id", r.i("parent_id"), "child_id", r.i("children_id")); return null; };
			case "CHILD_ATTION" -> r -> apply(r, "follow");
			case "CHILD_APPLY_PARENT" -> r -> apply(r, "relation");
			case "APP_GROWTH_DOC" -> Api::growthDoc;
			case "APP_GET_ONEGROWTH" -> r -> need("growth", r.i("id"), "记录");
			case "APP_WHERE_LEAN" -> r -> nearby(r, where("users", "user_type", 20), Api::orgRow);
			case "APP_WHO_TEACHER" -> r -> nearby(r, where("users", "user_type", 30), Api::teacherNear);
			case "APP_WHO_LEAN" -> r -> nearby(r, rows("children"), Api::childNear);
			case "COMM_AREA" -> r -> arr(where("areas", "parent", r.i("province_index")).stream()
					.map(a -> obj("p_index", a.get("p_index"), "p_name", a.get("p_name"))).collect(Collectors.toList()));
			case "COMM_SEARCH" -> Api::search;
			case "COMM_FILE_UPDATE" -> r -> arr(r.files.stream().map(f -> obj("filePath", f)).collect(Collectors.toList()));
			default -> Report.handler(name);
		};
	}

	// ---- accounts ----

	static JSONObject user(int id) { return need("users", id, "用户"); }

	static String nameOf(JSONObject u) {
		return u == null ? "" : u.getIntValue("user_type") == 20 ? u.getString("org_name") : u.getString("real_name");
	}

	static Object login(Req r) {
		JSONObject u = one("users", "mobile", r.s("user_name", ""));
		if (u == null || u.getIntValue("user_type") < 30) throw new Fail("账号不存在");
		if (!r.s("password", "").equals(u.getString("password"))) throw new Fail("密码错误");
		return loginReply(u);
	}

	static JSONObject loginReply(JSONObject u) {
		int id = u.getIntValue("id");
		JSONObject info = obj("id", id, "logo_path", u.get("logo_path"), "real_name", u.get("real_name"), "uuid", u.get("uuid"),
				"qr_code_path", u.getString("qr_code_path") == null ? "" : u.get("qr_code_path"), "mobile", u.get("mobile"));
		JSONObject o = obj("user_type", u.get("user_type"), "user_name", u.get("mobile"), "client_id", u.get("client_id"),
				"arrownock_id", u.get("arrownock_id"), u.getIntValue("user_type") == 30 ? "teacherInfo" : "parInfo", info);
		o.put("teachers", ids(followed(id, 30)));
		o.put("orgs", ids(followed(id, 20)));
		o.put("courses", ids(classesOf(id)));
		o.put("childrens", arr(where("childFollows", "user_id", id).stream().map(f -> f.get("child_id")).collect(Collectors.toList())));
		o.put("channels", arr(classesOf(id).stream().map(c -> c.get("arrownock_id")).collect(Collectors.toList())));
		return o;
	}

	static JSONArray ids(List<JSONObject> l) { return arr(l.stream().map(o -> o.get("id")).collect(Collectors.toList())); }

	static void checkCode(Req r, String mobile, String key) {
		String code = Server.CODES.get(mobile);
		if (code == null || !code.equals(r.s(key, "").trim())) throw new Fail("验证码错误");
	}

	static Object register(Req r, int type) {
		String mobile = r.s("mobile", "");
		if (mobile.isEmpty()) throw new Fail("请输入手机号");
		if (exists("users", "mobile", mobile)) throw new Fail("该手机号已注册");
		checkCode(r, mobile, "mobile_veri_code");
		Server.CODES.remove(mobile);
		JSONObject u = newAccount(type, mobile, r.s("password", ""), r.s("real_name", ""));
		return loginReply(u);
	}

	static JSONObject newAccount(int type, String mobile, String password, String name) {
		int id = nextId();
		return add("users", obj("id", id, "user_type", type, "mobile", mobile, "password", password, "real_name", name,
				"logo_path", "", "uuid", String.valueOf(100000 + id), "client_id", "client_" + id, "arrownock_id", "an_" + id,
				"sex", 0, "signature", "", "address", "", "email", "", "latlng_x", 0, "latlng_y", 0, "full_name", ""));
	}

	static Object getCode(Req r) {
		String mobile = r.s("mobile", "");
		if (mobile.isEmpty()) throw new Fail("请输入手机号");
		String code = String.format("%06d", RND.nextInt(1000000));
		Server.CODES.put(mobile, code);
		System.out.println("[sms] " + mobile + " " + code);
		return null;
	}

	static Object valCode(Req r) {
		String mobile = r.s("mobile", "");
		if (!exists("users", "mobile", mobile)) throw new Fail("该手机号未注册");
		checkCode(r, mobile, "val_code");
		Server.CODES.remove(mobile);
		VERIFIED.add(mobile);
		return null;
	}

	static Object resetPassword(Req r) {
		String mobile = r.s("mobile", "");
		JSONObject u = one("users", "mobile", mobile);
		if (u == null) throw new Fail("该手机号未注册");
		if (!VERIFIED.remove(mobile)) throw new Fail("请先验证手机号");
		if (r.s("password", "").isEmpty()) throw new Fail("请输入新密码");
		u.put("password", r.s("password"));
		return null;
	}

	static Object changePwd(Req r) {
		JSONObject u = user(r.i("id"));
		if (!r.s("old_password", "").equals(u.getString("password"))) throw new Fail("原密码错误");
		if (r.s("password", "").isEmpty()) throw new Fail("请输入新密码");
		u.put("password", r.s("password"));
		return null;
	}

	static Object changeTel(Req r) {
		JSONObject u = user(r.i("user_id"));
		String mobile = r.s("mobile", "");
		if (r.has("old_mobile") && !r.s("old_mobile").equals(u.getString("mobile"))) throw new Fail("原手机号不正确");
		if (exists("users", "mobile", mobile)) throw new Fail("该手机号已注册");
		checkCode(r, mobile, "mobile_veri_code");
		Server.CODES.remove(mobile);
		u.put("mobile", mobile);
		return null;
	}

	static Object editInfo(Req r) {
		JSONObject u = user(r.i("id"));
		for (String k : List.of("real_name", "email", "address", "logo_path", "signature"))
			if (r.has(k)) u.put(k, r.s(k));
		for (String k : List.of("latlng_x", "latlng_y", "sex"))
			if (r.has(k)) u.put(k, r.s(k).contains(".") ? Double.parseDouble(r.s(k)) : r.i(k));
		for (String k : List.of("birthday", "start_date"))
			if (r.has(k)) u.put(k, ms(r.s(k)));
		if (r.has("p_index")) {
			JSONObject city = one("areas", "p_index", r.i("p_index"));
			if (city == null) throw new Fail("地区不存在");
			JSONObject prov = one("areas", "p_index", city.get("parent"));
			u.put("p_index", r.i("p_index"));
			u.put("full_name", (prov == null ? "" : prov.getString("p_name")) + city.getString("p_name"));
		}
		return null;
	}

	static Object personDetail(Req r) {
		int id = r.i("id"), viewer = r.i("client_user_id"), type = r.i("user_type");
		if (type == 50) {
			JSONObject c = need("children", id, "宝贝");
			JSONObject creator = get("users", c.getIntValue("create_user_id"));
			return obj("user_type", 50, "id", id, "client_id", creator == null ? null : creator.get("client_id"),
					"childrenInfo", childInfo(c, viewer));
		}
		JSONObject u = user(id);
		int ut = u.getIntValue("user_type");
		JSONObject o = obj("user_type", ut, "id", id, "client_id", u.get("client_id"), "arrownock_id", u.get("arrownock_id"), "mobile", u.get("mobile"));
		JSONObject info = profile(u);
		if (ut == 20) {
			info.putAll(orgRow(u));
			info.put("isFriend", exists("follows", "user_id", viewer, "target_id", id) ? 1 : 0);
			o.put("orgInfo", info);
			return o;
		}
		if (ut == 30) {
			JSONObject ti = info.clone();
			ti.putAll(obj("start_date", u.getLongValue("start_date"), "follower_number", count("follows", "target_id", id),
					"mood_number", Circle.postsOf(id), "course_number", count("classTeachers", "teacher_id", id),
					"isFriend", exists("follows", "user_id", viewer, "target_id", id) ? 1 : 0));
			for (String k : List.of("xlrz_state", "jsrz_state", "zyzr_state", "smrz_state")) ti.put(k, u.getIntValue(k));
			o.put("teacherInfo", ti);
		}
		info.put("isFriend", friends(viewer, id) ? 1 : 0);
		o.put("parentInfo", info);
		o.put("parInfo", info);
		return o;
	}

	static JSONObject profile(JSONObject u) {
		JSONObject o = new JSONObject(true);
		o.put("id", u.get("id"));
		for (String k : List.of("real_name", "uuid", "logo_path", "qr_code_path", "signature", "address", "email", "mobile", "full_name"))
			o.put(k, u.getString(k) == null ? "" : u.get(k));
		o.put("p_index", u.getIntValue("p_index"));
		o.put("sex", u.getIntValue("sex"));
		o.put("birthday", u.getLongValue("birthday"));
		o.put("latlng_x", u.getDoubleValue("latlng_x"));
		o.put("latlng_y", u.getDoubleValue("latlng_y"));
		return o;
	}

	static JSONObject childInfo(JSONObject c, int viewer) {
		int id = c.getIntValue("id");
		JSONObject o = obj("id", id, "real_name", c.get("real_name"), "uuid", c.get("uuid"), "logo_path", c.get("logo_path"),
				"sex", c.getIntValue("sex"), "birthday", c.getLongValue("birthday"), "signature", c.get("signature"),
				"address", c.get("address"), "course_number", count("classChildren", "child_id", id),
				"parents_number", count("relations", "child_id", id), "follower_number", count("childFollows", "child_id", id),
				"create_user_id", c.get("create_user_id"),
				"isRelation", exists("relations", "child_id", id, "user_id", viewer) ? 1 : 0,
				"isRelationApply", exists("applies", "kind", "relation", "child_id", id, "apply_user_id", viewer, "state", 0) ? 1 : 0,
				"isFriend", exists("childFollows", "child_id", id, "user_id", viewer) ? 1 : 0,
				"isApplyAccention", exists("applies", "kind", "follow", "child_id", id, "apply_user_id", viewer, "state", 0) ? 1 : 0);
		JSONObject rel = one("relations", "child_id", id, "user_id", viewer);
		o.put("relation_children", rel == null ? "" : rel.get("relation_children"));
		o.put("relation_parent", rel == null ? "" : rel.get("relation_parent"));
		return o;
	}

	// ---- contacts, follows, friends ----

	static boolean friends(int a, int b) {
		return exists("friends", "a", a, "b", b) || exists("friends", "a", b, "b", a);
	}

	static List<Integer> friendIds(int me) {
		List<Integer> l = new ArrayList<>();
		for (JSONObject f : rows("friends")) {
			if (f.getIntValue("a") == me) l.add(f.getIntValue("b"));
			else if (f.getIntValue("b") == me) l.add(f.getIntValue("a"));
		}
		return l;
	}

	static Object contracts(Req r) {
		int me = r.i("id");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject f : rows("friends")) {
			int other = f.getIntValue("a") == me ? f.getIntValue("b") : f.getIntValue("b") == me ? f.getIntValue("a") : 0;
			JSONObject u = get("users", other);
			if (u != null) l.add(obj("id", f.get("id"), "friend_id", other, "arrownock_id", u.get("arrownock_id"),
					"real_name", u.get("real_name"), "client_id", u.get("client_id"), "logo_path", u.get("logo_path"),
					"user_type", u.get("user_type"), "mobile", u.get("mobile"), "uuid", u.get("uuid")));
		}
		return arr(l);
	}

	/** Accounts of one type (20 org, 30 teacher) that a user follows. */
	static List<JSONObject> followed(int me, int type) {
		return where("follows", "user_id", me).stream().map(f -> get("users", f.getIntValue("target_id")))
				.filter(u -> u != null && u.getIntValue("user_type") == type).collect(Collectors.toList());
	}

	static JSONObject personRow(JSONObject u) {
		return obj("id", u.get("id"), "real_name", u.get("real_name"), "logo_path", u.get("logo_path"), "signature", u.get("signature"));
	}

	static JSONObject orgRow(JSONObject u) {
		int id = u.getIntValue("id");
		return obj("id", id, "org_name", u.get("org_name"), "logo_path", u.get("logo_path"), "signature", u.get("signature"),
				"grade", grade(id), "follower_number", count("follows", "target_id", id), "comment_number", count("reviews", "link_id", id),
				"class_number", count("classes", "org_id", id), "teacher_number", count("orgTeachers", "org_id", id),
				"org_addr", u.get("org_addr"), "link_man", u.get("link_man"), "link_tel", u.get("link_tel"),
				"build_date", u.getLongValue("build_date"), "qr_code_path", u.get("qr_code_path"));
	}

	static double grade(int org) {
		List<JSONObject> l = where("reviews", "link_id", org);
		return l.isEmpty() ? 0 : Math.round(l.stream().mapToDouble(x -> x.getDoubleValue("total_points")).average().orElse(0) * 10) / 10.0;
	}

	static Object childContacts(Req r) {
		int me = r.i("id");
		Set<JSONObject> s = new LinkedHashSet<>(childrenOf(me));
		for (JSONObject f : where("childFollows", "user_id", me)) s.add(get("children", f.getIntValue("child_id")));
		for (JSONObject ct : where("classTeachers", "teacher_id", me))
			for (JSONObject cc : where("classChildren", "class_id", ct.get("class_id"))) s.add(get("children", cc.getIntValue("child_id")));
		s.remove(null);
		return arr(s.stream().map(Api::personRow).collect(Collectors.toList()));
	}

	static Object attention(Req r) {
		int me = r.i("user_id"), target = r.i("friend_id");
		JSONObject u = user(target);
		if (u.getIntValue("user_type") != 20 && u.getIntValue("user_type") != 30) throw new Fail("只能关注老师或机构");
		if (!exists("follows", "user_id", me, "target_id", target)) add("follows", obj("user_id", me, "target_id", target));
		return null;
	}

	static Object cancelAttention(Req r) {
		int me = r.i("user_id"), target = r.i("friend_id");
		remove("follows", "user_id", me, "target_id", target);
		remove("childFollows", "user_id", me, "child_id", target);
		return null;
	}

	static Object friendAdd(Req r) {
		int me = r.i("user_id"), other = r.i("friend_id");
		JSONObject from = user(me);
		user(other);
		if (me == other) throw new Fail("不能添加自己为好友");
		if (friends(me, other)) throw new Fail("你们已经是好友了");
		if (exists("friendReqs", "user_id", me, "friend_id", other, "status", 0)) throw new Fail("已发送过好友申请");
		String content = nameOf(from) + "请求添加你为好友";
		JSONObject q = add("friendReqs", obj("user_id", me, "friend_id", other, "content", content, "status", 0,
				"real_name", from.get("real_name"), "logo_path", from.get("logo_path"), "add_date", now()));
		task(other, 8, "好友申请", content, from, q.getIntValue("id"));
		return null;
	}

	static Object friendSure(Req r) {
		JSONObject q = need("friendReqs", r.i("id"), "好友申请");
		if (q.getIntValue("status") != 0) throw new Fail("该申请已处理");
		int status = r.i("status");
		q.put("status", status);
		closeTasks(8, q.getIntValue("id"));
		JSONObject to = user(q.getIntValue("friend_id"));
		if (status == 1) {
			if (!friends(q.getIntValue("user_id"), to.getIntValue("id"))) add("friends", obj("a", q.get("user_id"), "b", to.get("id")));
			notice(q.getIntValue("user_id"), "好友申请", nameOf(to) + "同意了你的好友申请");
		} else notice(q.getIntValue("user_id"), "好友申请", nameOf(to) + "拒绝了你的好友申请");
		return null;
	}

	// ---- organisations ----

	static Object orgTeachers(Req r) {
		List<JSONObject> l = where("orgTeachers", "org_id", r.i("id")).stream().map(m -> get("users", m.getIntValue("teacher_id")))
				.filter(u -> u != null).map(u -> {
					JSONObject o = personRow(u);
					for (String k : List.of("sex", "birthday", "start_date", "xlrz_state", "jsrz_state", "zyzr_state", "smrz_state")) o.put(k, u.getLongValue(k));
					return o;
				}).collect(Collectors.toList());
		return arr(page(l, r.i("first"), r.i("count")));
	}

	static Object articles(String kind, Req r) {
		List<JSONObject> l = newest(kind.equals("news") ? where("articles", "kind", kind) : where("articles", "kind", kind, "org_id", r.i("org_id")), "add_date");
		return arr(page(l, r.i("first"), r.i("count")).stream().map(a -> obj("id", a.get("id"), "title", a.get("title"),
				"image_path", a.get("image_path"), "add_date", a.get("add_date"))).collect(Collectors.toList()));
	}

	static Object reviews(Req r) {
		return arr(page(newest(where("reviews", "link_id", r.i("org_id")), "grade_time"), r.i("first"), r.i("count")));
	}

	static Object reviewAdd(Req r) {
		user(r.i("link_id"));
		if (r.s("grade_content", "").trim().isEmpty()) throw new Fail("请填写评价内容");
		add("reviews", obj("link_id", r.i("link_id"), "grade_type", r.i("grade_type"), "grade_uid", r.i("grade_uid"),
				"grade_uname", r.s("grade_uname"), "grade_logo", r.s("grade_logo"), "grade_content", r.s("grade_content", ""),
				"total_points", Double.parseDouble(r.s("total_points", "5")), "grade_time", now()));
		return null;
	}

	// ---- tasks and notices ----

	static void task(int user, int type, String title, String content, JSONObject sender, int link) {
		add("tasks", obj("user_id", user, "task_type", type, "title", title, "content", content,
				"send_notice_logo", sender.get("logo_path"), "send_notice_name", sender.containsKey("course_name") ? sender.get("course_name") : nameOf(sender),
				"send_notice_id", sender.get("id"), "link_id", link, "add_date", now()));
	}

	static void closeTasks(int type, int link) { remove("tasks", "task_type", type, "link_id", link); }

	static void notice(int user, String title, String content) {
		add("notices", obj("user_id", user, "title", title, "content", content, "add_date", now()));
	}

	static Object messageDelete(Req r) {
		String table = r.i("info_type") == 2 ? "notices" : "tasks";
		need(table, r.i("id"), "消息");
		remove(table, "id", r.i("id"));
		return null;
	}

	static List<JSONObject> newest(List<JSONObject> l, String key) {
		l.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue(key)).reversed());
		return l;
	}

	/** An organisation invites a teacher (done by the organisation's operators): task 7 for the teacher. */
	static int inviteTeacher(int org, int teacher, String content) {
		JSONObject o = user(org);
		user(teacher);
		String text = content != null ? content : o.getString("org_name") + "邀请您加入";
		JSONObject i = add("orgInvites", obj("org_id", org, "teacher_id", teacher, "content", text, "invest_state", 0));
		task(teacher, 7, "机构邀请", text, o, i.getIntValue("id"));
		return i.getIntValue("id");
	}

	/** A class invites a parent's child (done by the organisation's operators): task 17 for the parent. */
	static int inviteParent(int classId, int parent, String content) {
		JSONObject c = need("classes", classId, "班级");
		user(parent);
		String text = content != null ? content : c.getString("course_name") + "邀请您的孩子加入班级";
		JSONObject i = add("classInvites", obj("class_id", classId, "parent_id", parent, "content", text, "invest_state", 0));
		task(parent, 17, "班级邀请", text, c, i.getIntValue("id"));
		return i.getIntValue("id");
	}

	static Object teacherAudit(Req r) {
		JSONObject i = need("orgInvites", r.i("id"), "邀请");
		if (i.getIntValue("invest_state") != 0) throw new Fail("该邀请已处理");
		i.put("invest_state", r.i("invest_state"));
		if (r.i("invest_state") == 1 && !exists("orgTeachers", "org_id", i.get("org_id"), "teacher_id", i.get("teacher_id")))
			add("orgTeachers", obj("org_id", i.get("org_id"), "teacher_id", i.get("teacher_id")));
		closeTasks(7, i.getIntValue("id"));
		return null;
	}

	static Object classInvite(Req r) {
		JSONObject i = need("classInvites", r.i("id"), "邀请");
		JSONObject c = need("classes", i.getIntValue("class_id"), "班级");
		return obj("id", i.get("id"), "class_id", c.get("id"), "logo_path", c.get("logo_path"), "course_name", c.get("course_name"),
				"content", i.get("content"), "invest_state", i.get("invest_state"));
	}

	static Object parentAudit(Req r) {
		JSONObject i = need("classInvites", r.i("id"), "邀请");
		if (i.getIntValue("invest_state") != 0) throw new Fail("该邀请已处理");
		int state = r.i("invest_state");
		if (state == 1) {
			JSONObject c = need("children", r.i("children_id"), "宝贝");
			if (!exists("classChildren", "class_id", i.get("class_id"), "child_id", c.get("id")))
				add("classChildren", obj("class_id", i.get("class_id"), "child_id", c.get("id"), "member_name", r.params.get("member_name")));
			i.put("children_id", c.get("id"));
		}
		i.put("invest_state", state);
		closeTasks(17, i.getIntValue("id"));
		return null;
	}

	// ---- children ----

	static List<JSONObject> childrenOf(int user) {
		return where("relations", "user_id", user).stream().map(x -> get("children", x.getIntValue("child_id")))
				.filter(c -> c != null).collect(Collectors.toList());
	}

	/** Classes a user belongs to: taught (teacher) or attended by one of their children (relative). */
	static List<JSONObject> classesOf(int user) {
		Set<Object> ids = new LinkedHashSet<>();
		for (JSONObject ct : where("classTeachers", "teacher_id", user)) ids.add(ct.get("class_id"));
		for (JSONObject c : childrenOf(user))
			for (JSONObject cc : where("classChildren", "child_id", c.get("id"))) ids.add(cc.get("class_id"));
		return ids.stream().map(i -> get("classes", (Integer) i)).filter(c -> c != null).collect(Collectors.toList());
	}

	/** Client ids of a class topic's members: the users whose login lists the topic in channels. */
	static List<String> topicMembers(String topic) {
		synchronized (Store.class) {
			return rows("users").stream().filter(u -> classesOf(u.getIntValue("id")).stream().anyMatch(c -> topic.equals(c.getString("arrownock_id"))))
					.map(u -> u.getString("client_id")).collect(Collectors.toList());
		}
	}

	static Object parentBabies(Req r) {
		return arr(where("relations", "user_id", r.i("parent_id")).stream().map(x -> {
			JSONObject c = get("children", x.getIntValue("child_id"));
			return c == null ? null : obj("children_id", c.get("id"), "relation_parent", x.get("relation_parent"),
					"relation_children", x.get("relation_children"), "logo_path", c.get("logo_path"), "real_name", c.get("real_name"));
		}).filter(o -> o != null).collect(Collectors.toList()));
	}

	static Object relatives(Req r) {
		return arr(where("relations", "child_id", r.i("id")).stream().map(x -> {
			JSONObject u = get("users", x.getIntValue("user_id"));
			return u == null ? null : obj("id", u.get("id"), "client_id", u.get("client_id"), "real_name", u.get("real_name"),
					"logo_path", u.get("logo_path"), "relation_children", x.get("relation_children"), "relation_parent", x.get("relation_parent"));
		}).filter(o -> o != null).collect(Collectors.toList()));
	}

	static Object childDetail(Req r) {
		JSONObject c = need("children", r.i("children_id"), "宝贝");
		JSONObject o = childInfo(c, r.i("client_user_id"));
		o.put("latlng_x", String.valueOf(c.getDoubleValue("latlng_x")));
		o.put("latlng_y", String.valueOf(c.getDoubleValue("latlng_y")));
		return obj("childrenInfo", o);
	}

	static Object childSave(Req r) {
		JSONObject c;
		if (r.i("id") > 0) c = need("children", r.i("id"), "宝贝");
		else {
			int me = r.i("create_user_id");
			user(me);
			if (r.s("real_name", "").isEmpty()) throw new Fail("请输入宝贝姓名");
			int id = nextId();
			c = add("children", obj("id", id, "uuid", String.valueOf(500000 + id), "create_user_id", me, "logo_path", "",
					"latlng_x", 0, "latlng_y", 0, "sex", 0, "birthday", 0, "signature", "", "address", ""));
			add("relations", obj("child_id", id, "user_id", me, "relation_children", r.s("relation_children", ""),
					"relation_parent", r.s("relation_parent", "")));
		}
		for (String k : List.of("real_name", "logo_path", "address", "signature")) if (r.has(k)) c.put(k, r.s(k));
		if (r.has("sex")) c.put("sex", r.i("sex"));
		if (r.has("birthday")) c.put("birthday", ms(r.s("birthday")));
		for (String k : List.of("latlng_x", "latlng_y")) if (r.has(k)) c.put(k, Double.parseDouble(r.s(k)));
		JSONObject rel = one("relations", "child_id", c.get("id"), "user_id", r.i("create_user_id"));
		if (rel != null) for (String k : List.of("relation_children", "relation_parent")) if (r.has(k)) rel.put(k, r.s(k));
		return obj("id", c.get("id"));
	}

	static Object relationAdd(Req r) {
		JSONObject c = need("children", r.i("children_id"), "宝贝");
		String mobile = r.s("mobile", "");
		if (mobile.isEmpty()) throw new Fail("请输入手机号");
		JSONObject u = one("users", "mobile", mobile);
		if (u == null) u = newAccount(40, mobile, "", r.s("real_name", ""));
		if (exists("relations", "child_id", c.get("id"), "user_id", u.get("id"))) throw new Fail("已经是亲友了");
		add("relations", obj("child_id", c.get("id"), "user_id", u.get("id"), "relation_children", r.s("relation_children", ""),
				"relation_parent", r.s("relation_parent", "")));
		return null;
	}

	static Object apply(Req r, String kind) {
		JSONObject c = need("children", r.i("child_id"), "宝贝");
		int me = r.i("apply_user_id");
		JSONObject u = user(me);
		if (kind.equals("relation") ? exists("relations", "child_id", c.get("id"), "user_id", me) : exists("childFollows", "child_id", c.get("id"), "user_id", me))
			throw new Fail(kind.equals("relation") ? "已经是亲友了" : "已经关注了");
		if (exists("applies", "kind", kind, "child_id", c.get("id"), "apply_user_id", me, "state", 0)) throw new Fail("已申请，请等待审核");
		String content = r.s("apply_content", "");
		JSONObject a = add("applies", obj("kind", kind, "child_id", c.get("id"), "apply_user_id", me,
				"apply_user_name", r.s("apply_user_name", r.s("apply_real_name", nameOf(u))), "apply_user_type", r.i("apply_user_type"),
				"apply_content", content, "create_user_id", c.get("create_user_id"), "state", 0, "add_date", now()));
		String title = kind.equals("relation") ? "亲友团审核" : "宝贝粉丝申请";
		task(c.getIntValue("create_user_id"), kind.equals("relation") ? 14 : 15, title,
				content.isEmpty() ? nameOf(u) + "申请" + (kind.equals("relation") ? "加入" : "关注") + c.getString("real_name") : content, u, a.getIntValue("id"));
		return null;
	}

	static Object applyInfo(Req r) {
		JSONObject a = need("applies", r.i("id"), "申请");
		JSONObject u = user(a.getIntValue("apply_user_id"));
		JSONObject c = get("children", a.getIntValue("child_id"));
		return obj("id", a.get("id"), "real_name", u.get("real_name"), "apply_content", a.get("apply_content"), "logo_path", u.get("logo_path"), "apply_user_id", u.get("id"),
				"child_id", a.get("child_id"), "children_name", c == null ? "" : c.get("real_name"), "state", a.get("state"));
	}

	static Object audit(Req r, String kind) {
		JSONObject a = need("applies", r.i("id"), "申请");
		if (!kind.equals(a.getString("kind"))) throw new Fail("申请不存在");
		if (a.getIntValue("state") != 0) throw new Fail("该申请已处理");
		int state = r.i("audit_state") == 1 ? 1 : 2, child = a.getIntValue("child_id"), applicant = a.getIntValue("apply_user_id");
		a.put("state", state);
		a.put("audit_user_id", r.i("audit_user_id"));
		JSONObject c = get("children", child);
		String cname = c == null ? "" : c.getString("real_name");
		if (kind.equals("relation")) {
			if (state == 1 && !exists("relations", "child_id", child, "user_id", applicant))
				add("relations", obj("child_id", child, "user_id", applicant, "relation_children", r.s("relation_children", ""),
						"relation_parent", r.s("relation_parent", "")));
			closeTasks(14, a.getIntValue("id"));
			notice(applicant, "亲友团审核", state == 1 ? "你已加入" + cname + "的亲友团" : "加入" + cname + "亲友团的申请未通过");
		} else {
			if (state == 1 && !exists("childFollows", "child_id", child, "user_id", applicant))
				add("childFollows", obj("child_id", child, "user_id", applicant));
			closeTasks(15, a.getIntValue("id"));
			notice(applicant, "关注申请", state == 1 ? "你已关注" + cname : "关注" + cname + "的申请未通过");
		}
		return null;
	}

	static Object growthDoc(Req r) {
		Set<Object> mine = childrenOf(r.i("client_user_id")).stream().map(c -> c.get("id")).collect(Collectors.toSet());
		List<JSONObject> l = newest(rows("growth").stream().filter(g -> mine.contains(g.get("children_id"))).collect(Collectors.toList()), "add_date");
		return arr(page(l, r.i("first"), r.i("count")).stream().map(g -> {
			JSONObject c = get("children", g.getIntValue("children_id"));
			JSONObject o = g.clone();
			o.put("children_name", c == null ? "" : c.get("real_name"));
			o.put("children_logo", c == null ? "" : c.get("logo_path"));
			return o;
		}).collect(Collectors.toList()));
	}

	// ---- discovery and search ----

	interface Row { JSONObject of(JSONObject e); }

	static Object nearby(Req r, List<JSONObject> l, Row row) {
		double x = Double.parseDouble(r.s("latlng_x", "0")), y = Double.parseDouble(r.s("latlng_y", "0"));
		List<JSONObject> rows = l.stream().map(e -> {
			JSONObject o = row.of(e);
			o.put("distance", Math.round(dist(x, y, e.getDoubleValue("latlng_x"), e.getDoubleValue("latlng_y"))));
			return o;
		}).sorted(Comparator.comparingLong(o -> o.getLongValue("distance"))).collect(Collectors.toList());
		return arr(page(rows, r.i("first"), r.i("count")));
	}

	static double dist(double lat1, double lng1, double lat2, double lng2) {
		double p = Math.PI / 180, a = Math.sin((lat2 - lat1) * p / 2), b = Math.sin((lng2 - lng1) * p / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * p) * Math.cos(lat2 * p) * b * b));
	}

	static JSONObject teacherNear(JSONObject u) {
		int id = u.getIntValue("id");
		JSONObject o = personRow(u);
		o.putAll(obj("birthday", u.getLongValue("birthday"), "start_date", u.getLongValue("start_date"), "sex", u.getIntValue("sex"),
				"follower_number", count("follows", "target_id", id), "course_number", count("classTeachers", "teacher_id", id),
				"student_number", where("classTeachers", "teacher_id", id).stream().mapToInt(ct -> count("classChildren", "class_id", ct.get("class_id"))).sum()));
		return o;
	}

	static JSONObject childNear(JSONObject c) {
		JSONObject o = personRow(c);
		o.put("birthday", c.getLongValue("birthday"));
		o.put("sex", c.getIntValue("sex"));
		return o;
	}

	static Object search(Req r) {
		String key = r.s("key", "").trim();
		int type = r.i("type");
		List<JSONObject> l = switch (type) {
			case 0 -> where("users", "user_type", 20).stream().filter(u -> u.getString("org_name").contains(key))
					.map(u -> obj("id", u.get("id"), "org_name", u.get("org_name"), "logo_path", u.get("logo_path"))).collect(Collectors.toList());
			case 1 -> rows("classes").stream().filter(c -> c.getString("course_name").contains(key))
					.map(c -> obj("id", c.get("id"), "course_name", c.get("course_name"), "arrownock_id", c.get("arrownock_id"), "logo_path", c.get("logo_path")))
					.collect(Collectors.toList());
			case 2 -> where("users", "user_type", 30).stream().filter(u -> String.valueOf(u.get("real_name")).contains(key)).map(Api::personRow).collect(Collectors.toList());
			case 3 -> rows("children").stream().filter(c -> String.valueOf(c.get("real_name")).contains(key)).map(Api::personRow).collect(Collectors.toList());
			default -> new ArrayList<>();
		};
		return arr(l);
	}

	static JSONArray images(Req r, String key) {
		JSONArray a = new JSONArray();
		String s = r.s(key);
		if (s != null && s.trim().startsWith("[")) a.addAll(JSON.parseArray(s));
		a.addAll(r.files);
		return a;
	}
}
