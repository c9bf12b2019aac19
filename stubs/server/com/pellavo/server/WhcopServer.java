/*
 * Stand-in for the app's whcop server (http://<host>:4765/whcop), for runs and tests.
 * It keeps accounts, codes, sessions and reports in memory and stores uploaded files under uploadDir.
 * Reached through the JVM proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=its port).
 */
package com.pellavo.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WhcopServer {

	private static final Pattern LIST = Pattern.compile("/whcop/api/(notice|alert|event)/list/(\\d{1,9})");
	private static final Pattern ACCOUNT = Pattern.compile("/whcop/api/account/([^/]+)");
	private static final Pattern JSESSIONID = Pattern.compile("(?:^|;)\\s*JSESSIONID=([^;]*)");
	private static final Pattern SIZE = Pattern.compile("(?:^|&)size=(\\d{1,9})(?:&|$)");

	private final File noticesJson;
	private final String androidVersion;
	private final File apkFile;
	private final File uploadDir;
	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();

	/** Latest code sent per phone; codes still usable; accounts by phone and by uid; session tokens to uid. */
	private final Map<String, String> sent = new HashMap<>();
	private final Map<String, String> usable = new HashMap<>();
	private final Map<String, JsonObject> accountsByPhone = new HashMap<>();
	private final Map<String, JsonObject> accountsByUid = new HashMap<>();
	private final Map<String, String> keys = new HashMap<>();
	private final Map<String, String> jsessions = new HashMap<>();
	/** Stored reports in order of storing: [accountId, item]. */
	private final List<Object[]> alerts = new ArrayList<>();
	private final List<Object[]> events = new ArrayList<>();

	private HttpServer server;
	private ExecutorService executor;

	public WhcopServer(File noticesJson, String androidVersion, File apkFile, File uploadDir) {
		this.noticesJson = noticesJson;
		this.androidVersion = androidVersion;
		this.apkFile = apkFile;
		this.uploadDir = uploadDir;
	}

	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public synchronized String codeFor(String phone) {
		return sent.get(phone);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			boolean get = "GET".equals(method), post = "POST".equals(method);
			Matcher list = LIST.matcher(path);
			Matcher account = ACCOUNT.matcher(path);
			if (get && path.startsWith("/whcop/api/account/pwd/")) {
				sendCode(ex, path.substring("/whcop/api/account/pwd/".length()));
			} else if (post && path.equals("/whcop/api/account/signin")) {
				signIn(ex, readForm(ex));
			} else if (post && account.matches()) {
				rename(ex, account.group(1), readForm(ex));
			} else if (get && list.matches()) {
				Matcher size = SIZE.matcher(Objects.toString(ex.getRequestURI().getRawQuery(), ""));
				list(ex, list.group(1), Integer.parseInt(list.group(2)), size.find() ? Integer.parseInt(size.group(1)) : 10);
			} else if (post && (path.equals("/whcop/api/alert") || path.equals("/whcop/api/event"))) {
				upload(ex, path.endsWith("alert"));
			} else if (get && path.equals("/whcop/android_app.json")) {
				Map<String, String> data = new LinkedHashMap<>();
				data.put("android", androidVersion);
				String host = ex.getRequestHeaders().getFirst("Host");
				data.put("androidDownloadURL", apkFile == null ? null : "http://" + host + "/whcop/download/" + apkFile.getName());
				answer(ex, "0", "获取成功", null, data);
			} else if (get && apkFile != null && path.equals("/whcop/download/" + apkFile.getName())) {
				sendFile(ex, apkFile, "application/vnd.android.package-archive");
			} else if (get && path.startsWith("/whcop/upload/")) {
				serveUpload(ex, path.substring("/whcop/upload/".length()));
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (ex.getResponseCode() < 0) {
				ex.sendResponseHeaders(500, -1);
			}
		} finally {
			ex.close();
		}
	}

	private void sendCode(HttpExchange ex, String phone) throws IOException {
		if (!phone.matches("\\d{11}")) {
			answer(ex, "1", "手机号码格式不正确", null, null);
			return;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		synchronized (this) {
			sent.put(phone, code);
			usable.put(phone, code);
		}
		// The code is only printed here and kept for codeFor, so no message reaches the phone.
		System.out.println("SMS to " + phone + ": " + code);
		answer(ex, "0", "验证码已发送", null, null);
	}

	private void signIn(HttpExchange ex, Map<String, String> form) throws IOException {
		String phone = form.get("accountName");
		String code = form.get("verifyCode");
		JsonObject data;
		String key = token(), jsession = token();
		synchronized (this) {
			if (phone == null || code == null || !code.equals(usable.get(phone))) {
				data = null;
			} else {
				usable.remove(phone);
				JsonObject acc = accountsByPhone.get(phone);
				if (acc == null) {
					acc = new JsonObject();
					acc.addProperty("accountName", phone);
					acc.addProperty("uid", UUID.randomUUID().toString());
					acc.addProperty("userName", "");
					accountsByPhone.put(phone, acc);
					accountsByUid.put(acc.get("uid").getAsString(), acc);
				}
				String uid = acc.get("uid").getAsString();
				keys.put(key, uid);
				jsessions.put(jsession, uid);
				data = acc.deepCopy();
			}
		}
		if (data == null) {
			answer(ex, "2", "验证码错误", null, null);
			return;
		}
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + jsession + "; Path=/");
		answer(ex, "0", "登录成功", key, data);
	}

	private void rename(HttpExchange ex, String uid, Map<String, String> form) throws IOException {
		String userName = form.get("userName");
		boolean known;
		synchronized (this) {
			JsonObject acc = accountsByUid.get(uid);
			known = acc != null && userName != null;
			if (known) {
				acc.addProperty("userName", userName);
			}
		}
		if (!known) {
			answer(ex, "1", userName == null ? "缺少用户名" : "账号不存在", null, null);
			return;
		}
		answer(ex, "0", "修改成功", null, Collections.singletonMap("userName", userName));
	}

	/** The account uid of the request's session (header "key" or cookie JSESSIONID), or null. */
	private synchronized String sessionAccount(HttpExchange ex) {
		String key = ex.getRequestHeaders().getFirst("key");
		if (key != null && keys.containsKey(key)) {
			return keys.get(key);
		}
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
			Matcher m = JSESSIONID.matcher(header);
			while (m.find()) {
				if (jsessions.containsKey(m.group(1).trim())) {
					return jsessions.get(m.group(1).trim());
				}
			}
		}
		return null;
	}

	private void list(HttpExchange ex, String kind, int offset, int size) throws IOException {
		List<JsonElement> all = new ArrayList<>();
		if (kind.equals("notice")) {
			String text = new String(Files.readAllBytes(noticesJson.toPath()), StandardCharsets.UTF_8);
			JsonParser.parseString(text).getAsJsonArray().forEach(all::add);
			all.sort(Comparator.comparing((JsonElement n) -> Objects.toString(str(n.getAsJsonObject(), "sendDT"), "")).reversed());
		} else {
			String uid = sessionAccount(ex);
			if (uid == null) {
				answer(ex, "3", "未登录", null, null);
				return;
			}
			synchronized (this) {
				List<Object[]> reports = kind.equals("alert") ? alerts : events;
				for (int i = reports.size() - 1; i >= 0; i--) {
					if (uid.equals(reports.get(i)[0])) {
						all.add((JsonObject) reports.get(i)[1]);
					}
				}
			}
		}
		int from = Math.min(offset, all.size());
		answer(ex, "0", "获取成功", null, all.subList(from, Math.min(all.size(), from + size)));
	}

	private void upload(HttpExchange ex, boolean alert) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher b = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (b == null || !b.find()) {
			answer(ex, "1", "请求格式不正确", null, null);
			return;
		}
		List<Object[]> parts = parseMultipart(ex.getRequestBody().readAllBytes(), b.group(1));
		JsonObject json = null;
		for (Object[] p : parts) {
			if ("json".equals(p[0]) && p[1] == null) {
				json = JsonParser.parseString(new String((byte[]) p[2], StandardCharsets.UTF_8)).getAsJsonObject();
			}
		}
		String content = json == null ? null : str(json, "content");
		String accountId = json == null ? null : str(json, "accountId");
		boolean known;
		synchronized (this) {
			known = accountId != null && accountsByUid.containsKey(accountId);
		}
		if (content == null || content.isEmpty() || !known) {
			answer(ex, "1", content == null || content.isEmpty() ? "内容不能为空" : "账号不存在", null, null);
			return;
		}
		String uid = str(json, "uid");
		if (uid == null || !uid.matches("[\\w-]+")) {
			uid = UUID.randomUUID().toString();
		}
		File dir = new File(uploadDir, uid);
		Set<String> stored = new LinkedHashSet<>();
		String voice = null;
		for (Object[] p : parts) {
			String name = p[1] == null ? "" : ((String) p[1]).replaceAll(".*[/\\\\]", "");
			if (name.isEmpty() || name.equals(".") || name.equals("..")) {
				continue;
			}
			dir.mkdirs();
			Files.write(new File(dir, name).toPath(), (byte[]) p[2]);
			stored.add(name);
			if ("voiceURL".equals(p[0])) {
				voice = "/upload/" + uid + "/" + name;
			}
		}
		JsonObject item = new JsonObject();
		item.addProperty("uid", uid);
		item.addProperty("phoneNumber", str(json, "phoneNumber"));
		item.addProperty("content", content);
		item.addProperty("address", str(json, "address"));
		item.addProperty("updateDT", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		item.addProperty("bjresult", "处理中");
		item.addProperty("imageUrlStr", urls(uid, str(json, "images"), stored));
		item.addProperty("videoUrlStr", urls(uid, str(json, "videos"), stored));
		item.addProperty("voiceURL", voice);
		for (String field : alert ? new String[0] : "uid phoneNumber address bjresult voiceURL".split(" ")) {
			item.remove(field);
		}
		synchronized (this) {
			(alert ? alerts : events).add(new Object[] { accountId, item });
		}
		answer(ex, "0", "提交成功", null, Collections.singletonMap("uid", uid));
	}

	/** "[/upload/uid/a.jpg,/upload/uid/b.jpg]" for the distinct listed names that were stored, or null. */
	private static String urls(String uid, String names, Set<String> stored) {
		if (names == null) {
			return null;
		}
		Set<String> distinct = new LinkedHashSet<>();
		for (String n : names.split(",")) {
			if (stored.contains(n.trim())) {
				distinct.add("/upload/" + uid + "/" + n.trim());
			}
		}
		return distinct.isEmpty() ? null : "[" + String.join(",", distinct) + "]";
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** Parts as {name, filename or null, bytes}. */
	private static List<Object[]> parseMultipart(byte[] body, String boundary) {
		List<Object[]> parts = new ArrayList<>();
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		// at: where a delimiter's CRLF is (the first delimiter may start the body, without CRLF).
		int at = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0) - 2;
		while (at >= -2 && at + delim.length + 2 <= body.length && body[at + delim.length] != '-') {
			int hs = at + delim.length + 2;
			int he = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), hs);
			int end = he < 0 ? -1 : indexOf(body, delim, he + 4);
			if (end < 0) {
				break;
			}
			String name = null, filename = null;
			for (String line : new String(body, hs, he - hs, StandardCharsets.UTF_8).split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition:")) {
					name = param(line, "name");
					filename = param(line, "filename");
				}
			}
			parts.add(new Object[] { name, filename, Arrays.copyOfRange(body, he + 4, end) });
			at = end;
		}
		return parts;
	}

	private static String param(String line, String name) {
		Matcher m = Pattern.compile("[;:]\\s*" + name + "=\"([^\"]*)\"").matcher(line);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private void serveUpload(HttpExchange ex, String rest) throws IOException {
		String[] seg = rest.split("/", -1);
		if (seg.length != 2 || !seg[0].matches("[\\w-]+") || seg[1].isEmpty() || seg[1].contains("..")
				|| seg[1].contains("\\")) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		String ext = seg[1].substring(seg[1].lastIndexOf('.') + 1).toLowerCase();
		String type = ext.equals("jpg") ? "image/jpeg" : ext.equals("png") ? "image/png" : ext.equals("mp4") ? "video/mp4"
				: ext.equals("3gp") ? "video/3gpp" : ext.equals("amr") ? "audio/amr" : "application/octet-stream";
		sendFile(ex, new File(new File(uploadDir, seg[0]), seg[1]), type);
	}

	private static void sendFile(HttpExchange ex, File file, String type) throws IOException {
		if (!file.isFile()) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	/** {"status", "message", "key", "data"}; Gson leaves out the nulls. */
	private void answer(HttpExchange ex, String status, String message, String key, Object data) throws IOException {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("status", status);
		answer.put("message", message);
		answer.put("key", key);
		answer.put("data", data);
		byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** args: notices.json, android version, apk file, upload dir. Runs until killed. */
	public static void main(String[] args) throws Exception {
		WhcopServer s = new WhcopServer(new File(args[0]), args[1], new File(args[2]), new File(args[3]));
		int port = s.start();
		System.out.println("WhcopServer on 127.0.0.1:" + port);
		System.out.println("use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
		Thread.currentThread().join();
	}
}
