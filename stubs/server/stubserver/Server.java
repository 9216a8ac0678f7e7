// Stand-in for the app's backend (and the wall service): HTTP plumbing, the route list, uploads and codes.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Server {

	/** A handler's answer to a request; throw Fail for a state other than 200. */
	interface Handler { Object run(Req r); }

	static class Fail extends RuntimeException {
		Fail(String m) { super(m); }
	}

	/** Marks a reply that is sent as it is (the wall's own envelope). */
	static class Raw {
		final Object body;
		Raw(Object body) { this.body = body; }
	}

	/** Parameters of one request (query string + form or multipart body; the last value of a key wins). */
	static class Req {
		final Map<String, String> params = new HashMap<>();
		final List<String> files = new ArrayList<>();

		String s(String k) {
			String v = params.get(k);
			return v == null || v.equals("null") ? null : v;
		}

		String s(String k, String def) {
			String v = s(k);
			return v == null || v.isEmpty() ? def : v;
		}

		int i(String k) {
			try { return (int) Double.parseDouble(s(k, "0").trim()); } catch (NumberFormatException e) { return 0; }
		}

		boolean has(String k) { return s(k) != null; }
	}

	/** The one place listing every route: constant name -> handler. API paths are "api/" + name.toLowerCase(). */
	static final Map<String, Handler> API = new LinkedHashMap<>();
	/** Web pages: path under "page/" -> handler returning HTML. */
	static final Map<String, Handler> PAGES = new LinkedHashMap<>();

	static {
		String[] api = {"USER_LOGIN", "USER_PARENT_REGISTER", "USER_TEACHER_REGISTER", "COMM_GET_CODE", "COMM_VAL_CODE",
				"MOBILE_EDIT_PASSWORD", "USER_CHAGE_PWD", "USER_CHANGE_TEL", "USER_PARENT_EDIT_INFO", "USER_TEACHER_EDIT_INFO",
				"PERSON_DETAIL", "VERSION_CHECK", "CONTRACT_LIST", "MAIL_CLAZZ_LIST", "MAIL_MECHANISM_LIST", "MAIL_TEACHER_LIST",
				"CONTRACTS_CHILD_LIST", "ATTENTION", "CANCEL_ATTION", "FRIEND_ADD", "ADD_FRIEND_SURE_INFO", "ADD_FRIEND_SURE",
				"CLASS_DETAIL", "CLASS_MEMMBER", "CLASS_SETTING", "COURSE_CLASS_BY_DATE", "APP_CLASS_BY_DATE",
				"TEACHER_REPORT_LIST", "PARENT_REPORT_LIST", "ADD_REPORT", "REPORT_KEBAO", "DELETE_REPORT", "REPORT_SAVE",
				"REPORT_COUSE", "STUDY_CONTENT", "DELETE_STUDY_CONTENT", "COURSE_SIGN_LIST", "COURSE_SIGN", "CLAZZ_STU",
				"COURSE_PERFORMED_LIST", "COURSE_PERFORM_ADD", "COURSE_PERFORM_DELETE", "GET_HOMEWORK", "SAVE_HOMEWORK",
				"DELETE_HOMEWORK", "HOME_WORK_LIST", "PARENT_COMMIT_HOMEWORK", "TEACHER_REPLY_HOMEWORK", "GET_HOMEWORK_DETAIL",
				"ARROWNOCK_IDS_QUERY", "ARROWNOCK_POST_QUERY", "CIRCLE_ADD", "BLACK_PAD_ADD", "CIRCLE_DELETE", "CIRCLE_COMMINT",
				"CIRCLE_CANCEL", "CIRCLE_COMMENT_SUBMINT", "ALL_ORG_TEACHER", "ORG_CLASS", "ORG_ACTIVITY", "ORG_PJ",
				"ORG_COMMENT_ADD", "MESSAGE_TASK", "MESSAGE_TASK_COUNT", "MESSAGE_MESSAGE", "MESSAGE_MESSAGE_DELETE",
				"WELCOM_TEACHER_AUDIT", "ADD_GET_ONE_INVERST", "WELCOM_PARENT_AUDIT", "CHILD_APPLY_INFO", "CHILD_APPLY_AUDIT",
				"CHILD_ATTION_AUDIT", "USER_BABY_LIST", "PARENT_BABY_LIST", "USER_BABY_PARENETS", "CHILD_DETAIL", "USER_BABY_ADD",
				"ADD_BABY_RELATION", "DELETE_BABY_RELATION", "CHILD_ATTION", "CHILD_APPLY_PARENT", "APP_GROWTH_DOC",
				"APP_GET_ONEGROWTH", "APP_WHERE_LEAN", "APP_WHO_TEACHER", "APP_WHO_LEAN", "YXL_NEWS_LIST", "COMM_AREA",
				"COMM_SEARCH", "COMM_FILE_UPDATE"};
		for (String name : api) API.put(name, Api.handler(name));
		String[][] pages = {{"ABOUT_US", "about_us"}, {"PARENT_HELP", "parhelp"}, {"TEACHER_HELP", "teahelp"},
				{"HTML_TEACHE_INDEX", "html_teache_index"}, {"HTML_CHILDREN_INDEX", "html_children_index"},
				{"ORG_DETAIL", "org_detail"}, {"ORG_INFO_DETAIL", "org_info_detail"}, {"ORG_PHOTO_HTML", "org_photo_html"},
				{"CIRCLE_DETAIL_HTML", "circle_detail_html"}, {"REPORT_FANKUI", "report_fankui"}};
		for (String[] pg : pages) PAGES.put(pg[1], Pages.handler(pg[0]));
	}

	static final Map<String, String> CODES = new HashMap<>();
	static Path files;
	static byte[] png;
	private static HttpServer running;

	/** Latest verification code sent to a phone (what the SMS would have said), or null. */
	public static String lastCode(String phone) {
		synchronized (Store.class) { return CODES.get(phone); }
	}

	/** An organisation's operator invites a teacher (task 7 for the teacher); returns the invitation id. */
	public static int inviteTeacher(int orgId, int teacherId) {
		synchronized (Store.class) { return Api.inviteTeacher(orgId, teacherId, null); }
	}

	/** A class's operator invites a parent's child (task 17 for the parent); returns the invitation id. */
	public static int inviteParent(int classId, int parentId) {
		synchronized (Store.class) { return Api.inviteParent(classId, parentId, null); }
	}

	/** The backend's own to-do reminders (types no request here makes, e.g. 1/10 profile, 13 report): sender is a user or class id. */
	public static void remind(int userId, int taskType, String title, int senderId) {
		synchronized (Store.class) {
			JSONObject sender = Store.get("users", senderId);
			Api.task(userId, taskType, title, title, sender != null ? sender : Store.need("classes", senderId, "班级"), 0);
		}
	}

	/** A notice from the backend to a user (tab 通知). */
	public static void notice(int userId, String title, String content) {
		synchronized (Store.class) { Api.notice(userId, title, content); }
	}

	/** Test hook: the version VERSION_CHECK offers (download path under files/ or a full URL, and its notes). */
	public static void setVersion(int code, String name, String url, String content) {
		synchronized (Store.class) { Store.config.put("version", Store.obj("versionCode", code, "versionName", name, "url", url, "content", content)); }
	}

	public static void main(String[] args) throws IOException {
		int port = listen(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in server on http://127.0.0.1:" + port + "/ (files in " + files + ")");
	}

	/** Starts the server in-process (port 0 = a free port); the IM hub of the process takes each class topic's members from the store. */
	public static synchronized int start(int port) throws IOException {
		com.arrownock.im.AnIM.setTopicMembers(Api::topicMembers);
		return listen(port);
	}

	/** Starts the server with the store loaded from the seed; returns the port. */
	private static synchronized int listen(int port) throws IOException {
		if (running != null) return running.getAddress().getPort();
		files = Files.createTempDirectory("happystudy-files");
		png = makePng();
		Files.write(files.resolve("message.png"), png);
		Store.load();
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/", Server::serve);
		s.start();
		running = s;
		return s.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (running != null) running.stop(0);
		running = null;
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		try {
			if (path.startsWith("files/")) {
				Path f = files.resolve(path.substring(6)).normalize();
				if (f.startsWith(files) && Files.isRegularFile(f)) send(ex, 200, ctype(f.toString()), Files.readAllBytes(f));
				else if (path.startsWith("files/seed/")) send(ex, 200, "image/png", png);
				else send(ex, 404, "text/plain", "not found".getBytes());
				return;
			}
			Req r = parse(ex);
			Object out;
			synchronized (Store.class) {
				if (path.startsWith("api/") && API.containsKey(path.substring(4).toUpperCase())) {
					try {
						Object data = API.get(path.substring(4).toUpperCase()).run(r);
						out = data instanceof Raw ? ((Raw) data).body : envelope(200, "ok", data);
					} catch (Fail f) {
						out = envelope(400, f.getMessage(), null);
					}
				} else if (path.startsWith("page/") && PAGES.containsKey(path.substring(5))) {
					send(ex, 200, "text/html; charset=utf-8", ((String) PAGES.get(path.substring(5)).run(r)).getBytes(StandardCharsets.UTF_8));
					return;
				} else {
					send(ex, 404, "text/plain", ("no route " + path).getBytes());
					return;
				}
			}
			send(ex, 200, "application/json; charset=utf-8",
					JSON.toJSONString(out, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
							.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 200, "application/json", JSON.toJSONString(envelope(500, "服务器错误: " + e, null)).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JSONObject envelope(int state, String message, Object data) {
		JSONObject o = new JSONObject(true);
		o.put("state", state);
		o.put("message", message);
		o.put("data", data);
		return o;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(body); }
	}

	private static String ctype(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
				: n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".amr") || n.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		form(r, ex.getRequestURI().getRawQuery());
		byte[] body;
		try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		if (type.startsWith("multipart/") && b >= 0) multipart(r, body, type.substring(b + 9).replace("\"", "").split(";")[0].trim());
		else if (body.length > 0) form(r, new String(body, StandardCharsets.UTF_8));
		return r;
	}

	private static void form(Req r, String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
			r.params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void multipart(Req r, byte[] body, String boundary) throws IOException {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), content = part.substring(h + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			String name = attr(head, "name"), fname = attr(head, "filename");
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (fname != null) {
				String ext = fname.lastIndexOf('.') >= 0 ? fname.substring(fname.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
				r.files.add(store(bytes, ext));
			} else if (name != null) {
				r.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String head, String a) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
	}

	/** Keeps an uploaded file and returns its path relative to files/. */
	static String store(byte[] bytes, String ext) throws IOException {
		String rel = "upload/" + UUID.randomUUID().toString().replace("-", "").substring(0, 16) + ext;
		Path f = files.resolve(rel);
		Files.createDirectories(f.getParent());
		Files.write(f, bytes);
		return rel;
	}

	private static byte[] makePng() {
		return java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
	}

	static File seedFile() {
		return new File(System.getProperty("happystudy.seed", "stubs/server/seed.json"));
	}
}
