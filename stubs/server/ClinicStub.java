/*
 * A small stand-in for the clinic servers that the app talks to, written for this project from the
 * app's own calls (the real servers cannot be had here). One program serves every host name that
 * stubs/server/hosts points at this machine, over http on port 80 and https on port 443 (with the
 * keystore that run.sh makes). It keeps in memory what it is sent and answers from that:
 *   /index.php?controller=AppManage/appdevice|checkLoginState  device and login reports, per device
 *   /index.php?controller=AppManage/appversion                 the version record below
 *   /message/upMessage.json, /message/getMessage.json         the backup of the SHANDA_MATENAME user
 *   /message/uploadpic.json, /message/pic/<n>.<ext>           picture upload, and the picture served back
 *   /MApiGaoZhiTiXing/*.html                                  notice programmes (PROGRAMMES below), per user
 * Controls for tests and the start: /stub/version?versionCode=&versionName=&content=&url= sets the
 * version record; /stub/reports lists the device reports by device id.
 * Run: java -Dfile.encoding=UTF-8 stubs/server/ClinicStub.java <keystore.p12> <storepass>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ClinicStub {

	/** Notice programmes: "P|id|name", then its stages in order: "S|title|interval_day|max_day|content". */
	static final String PROGRAMMES = """
			P|1|长方案
			S|降调|14|18|月经第21天来院注射降调针，请带病历本。
			S|降调复查|1|3|降调后来院抽血、做B超，确认降调效果。
			S|促排卵|8|12|开始每日注射促排卵药物，按约定时间来院监测卵泡。
			S|取卵|3|5|取卵当天早晨禁食禁水，请家属陪同。
			S|胚胎移植|12|14|移植前适量饮水，移植后注意休息。
			S|验孕|0|0|移植后第14天来院抽血验孕。
			P|2|短方案
			S|月经第2天就诊|0|1|月经第2天来院抽血、做B超。
			S|促排卵|8|12|开始每日注射促排卵药物，按约定时间来院监测卵泡。
			S|取卵|3|5|取卵当天早晨禁食禁水，请家属陪同。
			S|胚胎移植|12|14|移植前适量饮水，移植后注意休息。
			S|验孕|0|0|移植后第14天来院抽血验孕。
			P|3|冻胚移植
			S|内膜准备|10|14|月经第2天来院做B超，开始服药准备内膜。
			S|监测排卵|3|5|来院做B超，监测内膜和排卵。
			S|解冻移植|12|14|按预约时间来院解冻移植胚胎。
			S|验孕|0|0|移植后第14天来院抽血验孕。
			""";

	static final Map<String, String> programmeNames = new LinkedHashMap<>();
	static final Map<String, List<String[]>> stages = new LinkedHashMap<>();
	/** Per user: "pid" and the reported date ("yyyy-MM-dd") of each stage by its order. */
	static final Map<String, Map<String, String>> userProgrammes = new LinkedHashMap<>();
	static final Map<String, List<Map<String, String>>> reports = new LinkedHashMap<>();
	static final Map<String, String> backups = new LinkedHashMap<>();
	static final List<byte[]> pictures = new ArrayList<>();
	static final List<String> pictureTypes = new ArrayList<>();
	static final Map<String, Object> version = new LinkedHashMap<>();

	public static void main(String[] args) throws Exception {
		String pid = null;
		for (String line : PROGRAMMES.split("\n")) {
			String[] f = line.split("\\|");
			if (f[0].equals("P")) {
				pid = f[1];
				programmeNames.put(pid, f[2]);
				stages.put(pid, new ArrayList<>());
			} else if (f[0].equals("S")) {
				stages.get(pid).add(f);
			}
		}
		// The record starts at the app's own version, so nothing newer is offered until it is set.
		String manifest = Files.readString(Path.of("src/main/AndroidManifest.xml"));
		version.put("versionCode", Integer.parseInt(attr(manifest, "versionCode")));
		version.put("versionName", attr(manifest, "versionName"));
		version.put("content", "");
		version.put("url", "");

		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(args[0]), args[1].toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, args[1].toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", ClinicStub::handle);
			server.start();
		}
		System.out.println("clinic stub listening on 80 and 443");
	}

	static String attr(String xml, String name) {
		Matcher m = Pattern.compile("android:" + name + "=\"([^\"]*)\"").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	static synchronized void handle(HttpExchange ex) {
		try {
			// The raw target: URI would read the app's "//message/..." as a host name.
			String path = ex.getRequestURI().toString().replaceAll("\\?.*", "").replaceAll("/+", "/");
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> q = params(ex.getRequestURI().getRawQuery(), path.startsWith("/stub/"));
			if (!path.equals("/message/uploadpic.json")) {
				q.putAll(params(new String(body, StandardCharsets.UTF_8), false));
			}
			String user = ex.getRequestHeaders().getFirst("SHANDA_MATENAME");
			user = user == null ? "" : user;
			Object answer;
			if (path.equals("/index.php")) {
				answer = appManage(q);
			} else if (path.equals("/message/upMessage.json")) {
				answer = upMessage(user, q.get("remindcontent"));
			} else if (path.equals("/message/getMessage.json")) {
				// The app turns &quot; back into quotes before it parses the message.
				String backup = backups.get(user);
				answer = Map.of("status", "1", "message", backup == null ? "" : backup.replace("\"", "&quot;"));
			} else if (path.equals("/message/uploadpic.json")) {
				answer = upload(ex, body, q.get("token"));
			} else if (path.startsWith("/message/pic/")) {
				int n = Integer.parseInt(path.replaceAll("\\D", ""));
				ex.getResponseHeaders().set("Content-Type", pictureTypes.get(n));
				reply(ex, 200, pictures.get(n));
				return;
			} else if (path.startsWith("/MApiGaoZhiTiXing/")) {
				answer = notice(path.substring(18).replace(".html", ""), user, q);
			} else if (path.equals("/stub/version")) {
				for (String key : new String[] { "versionName", "content", "url" }) {
					version.put(key, q.getOrDefault(key, (String) version.get(key)));
				}
				version.put("versionCode", Integer.parseInt(q.getOrDefault("versionCode", version.get("versionCode") + "")));
				answer = version;
			} else if (path.equals("/stub/reports")) {
				answer = reports;
			} else {
				answer = null;
			}
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			reply(ex, answer == null ? 404 : 200, json(answer == null ? Map.of("status", "0") : answer)
					.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reply(ex, 500, json(Map.of("status", "0", "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	static void reply(HttpExchange ex, int code, byte[] out) throws Exception {
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** "&a=1&b=2" as the app sends it (not encoded); the /stub/ controls take encoded values. */
	static Map<String, String> params(String s, boolean decode) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null) {
			return m;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String v = pair.substring(eq + 1);
				m.put(pair.substring(0, eq), decode ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v);
			}
		}
		return m;
	}

	/** controller=AppManage/<action>: reports are kept per device; appversion answers the record. */
	static Object appManage(Map<String, String> q) {
		String action = q.getOrDefault("controller", "").replace("AppManage/", "");
		if (action.equals("appversion")) {
			return version;
		}
		if (!action.equals("appdevice") && !action.equals("checkLoginState") || !q.containsKey("deviceid")) {
			return null;
		}
		Map<String, String> report = new LinkedHashMap<>(Map.of("action", action));
		report.putAll(q);
		report.remove("controller");
		List<Map<String, String>> list = reports.computeIfAbsent(q.get("deviceid"), k -> new ArrayList<>());
		list.add(report);
		return Map.of("status", "1", "reports", list.size());
	}

	static Object upMessage(String user, String data) {
		if (user.isEmpty() || data == null) {
			return Map.of("status", "0", "message", "no user or no remindcontent");
		}
		backups.put(user, data);
		return Map.of("status", "1", "message", data.length());
	}

	/** A multipart "images" part, accepted when token = md5(eid + timespace) as the app makes it. */
	static Object upload(HttpExchange ex, byte[] body, String token) throws Exception {
		String eid = ex.getRequestHeaders().getFirst("eid");
		String time = ex.getRequestHeaders().getFirst("timespace");
		if (token == null || !token.equals(md5(eid + time))) {
			return Map.of("status", "0", "message", "bad token");
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int head = text.indexOf(boundary);
		int start = text.indexOf("\r\n\r\n", head) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		Matcher name = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(text.substring(head, start));
		Matcher ctype = Pattern.compile("Content-Type:\\s*(\\S+)").matcher(text.substring(head, start));
		String ext = name.find() && name.group(1) != null ? name.group(1) : "";
		pictures.add(text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
		pictureTypes.add(ctype.find() ? ctype.group(1) : "application/octet-stream");
		String host = ex.getRequestHeaders().getFirst("Host");
		return Map.of("status", "1", "message", "http://" + host + "/message/pic/" + (pictures.size() - 1) + ext);
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** The notice programmes; a user's programme is the one last chosen or reported, until quitting. */
	static Object notice(String action, String user, Map<String, String> q) {
		Map<String, String> mine = userProgrammes.get(user);
		switch (action) {
		case "getAllProgram":
			List<Object> all = new ArrayList<>();
			programmeNames.forEach((id, name) -> all.add(Map.of("id", id, "name", name)));
			return Map.of("status", "1", "info", all);
		case "getRemindToUser":
			return mine == null ? Map.of("status", "0", "message", "no programme")
					: Map.of("status", "1", "fanganid", mine.get("pid"), "info", stagesOf(mine.get("pid"), mine));
		case "getProgram":
			String pid = q.getOrDefault("pid", "");
			if (!stages.containsKey(pid)) {
				return Map.of("status", "0", "message", "no such programme");
			}
			// Type 2 is asked when the user picks a programme herself.
			if ("2".equals(q.get("type")) && !user.isEmpty() && (mine == null || !mine.get("pid").equals(pid))) {
				mine = new LinkedHashMap<>(Map.of("pid", pid));
				userProgrammes.put(user, mine);
			}
			return Map.of("status", "1", "info", stagesOf(pid, mine != null && mine.get("pid").equals(pid) ? mine : Map.of()));
		case "editRemind":
			String group = q.getOrDefault("remind_group", "");
			String time = q.getOrDefault("time", "");
			if (user.isEmpty() || !stages.containsKey(group) || !time.matches("\\d{4}-\\d\\d-\\d\\d.*")) {
				return Map.of("status", "0", "message", "no user, programme or time");
			}
			if (mine == null || !mine.get("pid").equals(group)) {
				mine = new LinkedHashMap<>(Map.of("pid", group));
				userProgrammes.put(user, mine);
			}
			mine.put(q.getOrDefault("in_stage", ""), time.substring(0, 10));
			return Map.of("status", "1");
		case "quitProgram":
			return Map.of("status", userProgrammes.remove(user) == null ? "0" : "1");
		default:
			return null;
		}
	}

	static List<Object> stagesOf(String pid, Map<String, String> dates) {
		List<Object> info = new ArrayList<>();
		List<String[]> list = stages.get(pid);
		for (int i = 0; i < list.size(); i++) {
			String[] s = list.get(i);
			String order = String.valueOf(i + 1);
			info.add(Map.of("title", s[1], "content", s[4], "remind_order", i + 1, "interval_day",
					Integer.parseInt(s[2]), "max_day", Integer.parseInt(s[3]), "tixingDate", dates.getOrDefault(order, "")));
		}
		return info;
	}

	static String json(Object o) {
		if (o instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
			}
			return sb.append('}').toString();
		}
		if (o instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object e : (List<?>) o) {
				sb.append(sb.length() > 1 ? "," : "").append(json(e));
			}
			return sb.append(']').toString();
		}
		if (o instanceof Number) {
			return o.toString();
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : String.valueOf(o).toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
