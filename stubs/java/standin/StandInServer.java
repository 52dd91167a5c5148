// Stand-in server for the app's back end and the four networks (Sina, Tencent, Renren, Kaixin): keeps
// every request it receives and answers from what it keeps and from a data file given at its start.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {
	private HttpServer server;
	private File files;
	private JSONObject data;
	private Map<String, List<Map<String, Object>>> log = new HashMap<String, List<Map<String, Object>>>();
	/** What it has issued, each as "net kind value": codes, request tokens, tokens, session keys. */
	private Set<String> tokens = new HashSet<String>();
	private int next = 0;

	public static StandInServer start(int port, File dataFile) throws IOException {
		StandInServer s = new StandInServer();
		s.data = new JSONObject();
		s.seed(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
		s.files = new File(dataFile.getParentFile(), "files");
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.server.createContext("/", s);
		s.server.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("port " + start(Integer.parseInt(args[0]), new File(args[1])).port());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized List<Map<String, Object>> received(String path) {
		return new ArrayList<Map<String, Object>>(log.containsKey(path) ? log.get(path)
				: new ArrayList<Map<String, Object>>());
	}

	/** Merges a JSON document's top-level keys into the data. */
	public synchronized void seed(String json) throws IOException {
		try {
			JSONObject o = new JSONObject(json);
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String key = keys.next();
				data.put(key, o.get(key));
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		byte[] body = x.getRequestBody().readAllBytes();
		Object reply;
		try {
			Map<String, String> params = new HashMap<String, String>();
			Map<String, Integer> sizes = new HashMap<String, Integer>();
			form(x.getRequestURI().getRawQuery(), params);
			String type = x.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, sizes);
			} else if (type != null && type.startsWith("application/x-www-form-urlencoded") && !path.startsWith("/admin/")) {
				form(new String(body, "UTF-8"), params);
			}
			if (!path.startsWith("/admin/") && !path.startsWith("/files/")) {
				Map<String, Object> entry = new HashMap<String, Object>();
				entry.put("method", x.getRequestMethod());
				entry.put("params", params);
				entry.put("files", sizes);
				synchronized (this) {
					if (!log.containsKey(path)) {
						log.put(path, new ArrayList<Map<String, Object>>());
					}
					log.get(path).add(entry);
				}
			}
			reply = answer(path, params, new String(body, "UTF-8"), "http://" + x.getRequestHeaders().getFirst("Host"));
		} catch (Exception e) {
			e.printStackTrace();
			reply = e;
		}
		int code = reply == null ? 404 : reply instanceof Exception ? 500
				: reply instanceof JSONObject && ((JSONObject) reply).has("error_code") ? 400 : 200;
		byte[] out = reply instanceof byte[] ? (byte[]) reply : String.valueOf(reply).getBytes("UTF-8");
		x.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/png"
				: reply instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
		x.sendResponseHeaders(code, out.length);
		OutputStream os = x.getResponseBody();
		os.write(out);
		os.close();
	}

	private synchronized Object answer(String path, Map<String, String> p, String body, String base)
			throws Exception {
		String[] parts = path.split("/");
		String net = parts.length > 1 ? parts[1] : "";
		if (path.startsWith("/files/") && parts.length > 2) {
			File file = new File(files, parts[2]);
			return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		} else if (path.equals("/admin/received")) {
			return new JSONArray(received(p.get("path")));
		} else if (path.equals("/admin/seed")) {
			seed(body);
			return new JSONObject().put("ret", 0);
		} else if (path.equals("/api/version")) {
			return new JSONObject().put("version_code", data.optString("version_code"));
		} else if (path.equals("/api/ads")) {
			return new JSONObject().put("ads", slice("ads", 0, 1000, base, "icon", "banner"));
		} else if (net.equals("api")) {
			return new JSONObject().put("ret", 0);
		} else if (net.equals("tencent") && p.containsKey("oauth_token") && !issued(net, "request", p.get("oauth_token"))) {
			return error(net);
		} else if (path.endsWith("/authorize")) {
			String to = p.get("redirect_uri");
			if ("token".equals(p.get("response_type"))) {
				JSONObject token = token(net);
				String sep = "#";
				for (Iterator<String> keys = token.keys(); keys.hasNext(); sep = "&") {
					String key = keys.next();
					to += sep + key + "=" + token.get(key);
				}
			} else {
				to += (to.contains("?") ? "&" : "?") + "code=" + issue(net, "code", "code-" + ++next);
			}
			return "<html><body><a href=\"" + to + "\">Authorize</a></body></html>";
		} else if (path.endsWith("/request_token")) {
			// Returns JSON holding only oauth_token, and accepts the request without checking any
			// signature. Under OAuth 1.0a, the request must be signed and the reply is
			// form-encoded, with oauth_token_secret and oauth_callback_confirmed alongside the
			// token.
			return new JSONObject().put("oauth_token", issue(net, "request", "request-" + ++next));
		} else if (path.endsWith("/access_token")) {
			// Accepts any code this server issued to the network, as many times as it is sent, and
			// checks no client credentials or redirect_uri. Under OAuth 2.0, a code is good for
			// one use only, and the client and redirect_uri are checked against it.
			return issued(net, "code", p.get("code")) ? token(net) : error(net);
		} else if (path.equals("/renren/renren_api/session_key")) {
			if (!issued(net, "token", p.get("oauth_token"))) {
				return error(net);
			}
			return new JSONObject().put("renren_token", new JSONObject().put("session_key", issue(net, "session", "session-" + p.get("oauth_token")))
					.put("session_secret", "secret-" + ++next).put("expires_in", 86400))
					.put("user", new JSONObject().put("id", next));
		} else if (path.equals("/renren/restserver")) {
			if (!issued(net, "session", p.get("session_key")) || !"photos.upload".equals(p.get("method"))) {
				return error(net);
			}
			return new JSONObject().put("pid", ++next).put("caption", p.get("caption"));
		} else if (!net.equals("sina") && !net.equals("tencent") && !net.equals("kaixin")) {
			return null;
		} else if (!issued(net, "token", p.get("access_token"))) {
			return error(net);
		} else if (path.equals("/sina/2/friendships/friends/ids.json")) {
			JSONArray ids = new JSONArray();
			for (int i = 0; i < data.optJSONArray("sina_friends").length(); i++) {
				ids.put(i + 1);
			}
			return new JSONObject().put("ids", ids).put("total_number", ids.length()).put("next_cursor", 0)
					.put("previous_cursor", 0);
		} else if (path.equals("/sina/2/friendships/friends.json")) {
			int cursor = number(p, "cursor", 0);
			int count = number(p, "count", 50);
			int end = cursor + count < data.optJSONArray("sina_friends").length() ? cursor + count : 0;
			return new JSONObject().put("users", slice("sina_friends", cursor, count, base, "profile_image_url"))
					.put("previous_cursor", Math.max(0, cursor - count)).put("next_cursor", end)
					.put("total_number", data.optJSONArray("sina_friends").length());
		} else if (path.equals("/sina/2/statuses/upload.json")) {
			return new JSONObject().put("id", ++next).put("text", p.get("status"));
		} else if (path.equals("/tencent/api/user/info")) {
			return new JSONObject().put("ret", 0).put("data",
					new JSONObject().put("idolnum", data.optJSONArray("tencent_friends").length()));
		} else if (path.equals("/tencent/api/friends/idollist")) {
			int start = number(p, "startindex", 0);
			JSONArray info = slice("tencent_friends", start, number(p, "reqnum", 30), base, "head");
			int last = start + info.length() >= data.optJSONArray("tencent_friends").length() ? 1 : 0;
			return new JSONObject().put("ret", 0).put("data", new JSONObject().put("info", info)
					.put("nextstartpos", start + info.length()).put("hasnext", last));
		} else if (path.equals("/tencent/api/t/add_pic")) {
			return new JSONObject().put("ret", 0).put("msg", "ok").put("data", new JSONObject().put("id", "" + ++next));
		} else if (path.equals("/kaixin/records/add.json")) {
			return new JSONObject().put("rid", ++next);
		}
		return null;
	}

	/** A new token reply of the network (Sina adds uid, Tencent openid and openkey). */
	private JSONObject token(String net) throws Exception {
		int n = ++next;
		JSONObject o = new JSONObject().put("access_token", issue(net, "token", net + "-token-" + n)).put("expires_in", 86400);
		if (net.equals("sina")) {
			o.put("uid", "" + n);
		} else if (net.equals("tencent")) {
			o.put("openid", "openid-" + n).put("openkey", "openkey-" + n);
		}
		return o;
	}

	/** Keeps a code, token or session key issued to the network and returns it. */
	private String issue(String net, String kind, String value) {
		tokens.add(net + " " + kind + " " + value);
		return value;
	}

	private boolean issued(String net, String kind, String value) {
		return tokens.contains(net + " " + kind + " " + value);
	}

	/** The network's reply to a code, token or session key it never issued, or to a bad call. */
	private JSONObject error(String net) throws Exception {
		if (net.equals("sina")) {
			return new JSONObject().put("error", "invalid_access_token").put("error_code", 21332);
		} else if (net.equals("tencent")) {
			return new JSONObject().put("ret", 3).put("errcode", 36).put("msg", "invalid access_token");
		} else if (net.equals("renren")) {
			return new JSONObject().put("error_code", 450).put("error_msg", "invalid session");
		}
		return new JSONObject().put("error", "invalid access_token");
	}

	/** Copies of data[list][from..from+count), with relative addresses in the fields made absolute. */
	private JSONArray slice(String list, int from, int count, String base, String... fields) throws Exception {
		JSONArray all = data.optJSONArray(list);
		JSONArray out = new JSONArray();
		for (int i = from; all != null && i < all.length() && i < from + count; i++) {
			JSONObject o = new JSONObject(all.getJSONObject(i).toString()).put("id", i + 1);
			for (String field : fields) {
				if (o.optString(field).startsWith("/")) {
					o.put(field, base + o.optString(field));
				}
			}
			out.put(o);
		}
		return out;
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static int number(Map<String, String> p, String key, int otherwise) {
		return empty(p.get(key)) ? otherwise : Integer.parseInt(p.get(key));
	}

	private static void form(String s, Map<String, String> params) throws IOException {
		for (String pair : s == null || s.length() == 0 ? new String[0] : s.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> params,
			Map<String, Integer> sizes) throws IOException {
		for (String part : new String(body, "ISO-8859-1").split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String header = part.substring(0, head);
			String value = part.substring(head + 4, part.length() - 2);
			int at = header.indexOf("name=\"") + 6;
			String name = header.substring(at, header.indexOf('"', at));
			if (header.contains("filename=")) {
				sizes.put(name, value.length());
			} else {
				params.put(name, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
	}
}
