/*
 * Stand-in for the CRM server that the app talks to (the real one can't be had). A small JDK
 * HttpServer on a loopback port: it keeps its records in memory, seeded from a JSON data file,
 * and answers each path the app posts to in the shape the app's handler parses, computed from
 * what it holds. Start alone: java crmserver.CrmServer <port> <data.json> (see README).
 */
package crmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmServer {

	/** One request: its path, form parameters, uploaded files and the caller's session. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final List<Multipart.FilePart> files = new ArrayList<Multipart.FilePart>();
		public Session session;

		Request(String path) {
			this.path = path;
		}

		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int intParam(String name, int fallback) {
			try {
				return Integer.parseInt(param(name).trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
	}

	/** What a session cookie stands for: the logged-in user and the company picked. */
	public static class Session {
		public String id;
		public JSONObject user;
		public int enterpriseId = -1;
	}

	/** Answers one path. */
	public interface Route {
		JSONObject handle(Request request) throws Exception;
	}

	private static final String COOKIE = "CRMSESSION";

	private final HttpServer server;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	/** The records, by table name (users, companies, departments, customers, ...). */
	private JSONObject data;
	/** Uploaded files (FileRoutes) and seeded documents (ReportRoutes), by the path they are served at on GET. */
	final Map<String, byte[]> storedFiles = new HashMap<String, byte[]>();
	/** Paths answered with a server error (500) while they are in here; emptied by reset. */
	public final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());

	public CrmServer(int port, String seedJson) throws IOException, JSONException {
		reset(seedJson);
		AccountRoutes.register(this);
		FollowRoutes.register(this);
		FileRoutes.register(this);
		SignupRoutes.register(this);
		MeRoutes.register(this);
		ClientRoutes.register(this);
		ContractRoutes.register(this);
		DashboardRoutes.register(this);
		WorkRoutes.register(this);
		ColleagueRoutes.register(this);
		ReportRoutes.register(this);
		FieldSignRoutes.register(this);
		TaskRoutes.register(this);
		ModuleRoutes.register(this);
		CardRoutes.register(this);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	public static CrmServer start(int port, File seedFile) throws IOException, JSONException {
		CrmServer crmServer = new CrmServer(port, new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		crmServer.server.start();
		return crmServer;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("CRM server stand-in on http://127.0.0.1:" + args[0] + "/");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Drops every record and session and loads the seed again. */
	public synchronized void reset(String seedJson) throws JSONException {
		data = new JSONObject(seedJson);
		sessions.clear();
		storedFiles.clear();
		failing.clear();
		ReportRoutes.storeDocuments(this);
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** The records of one table; an absent table starts empty. */
	public synchronized JSONArray table(String name) {
		JSONArray table = data.optJSONArray(name);
		if (table == null) {
			table = new JSONArray();
			try {
				data.put(name, table);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return table;
	}

	/** The first record of the table whose field equals the value (compared as text), or null. */
	public synchronized JSONObject find(String tableName, String field, Object value) {
		JSONArray table = table(tableName);
		for (int i = 0; i < table.length(); i++) {
			JSONObject row = table.optJSONObject(i);
			if (row != null && String.valueOf(value).equals(row.optString(field))) {
				return row;
			}
		}
		return null;
	}

	/** One more than the highest value of the id field in the table. */
	public synchronized int nextId(String tableName, String field) {
		JSONArray table = table(tableName);
		int max = 0;
		for (int i = 0; i < table.length(); i++) {
			max = Math.max(max, table.optJSONObject(i).optInt(field));
		}
		return max + 1;
	}

	/** The reply envelope: {"rs":1,...} on success, {"rs":0,"msg":...} on a refusal. */
	public static JSONObject ok() throws JSONException {
		return new JSONObject().put("rs", 1).put("msg", "");
	}

	public static JSONObject refuse(String msg) throws JSONException {
		return new JSONObject().put("rs", 0).put("msg", msg);
	}

	/** Lower-case hex MD5 of the text, as the app hashes passwords before sending them. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts a session for the user; the reply sets its cookie. */
	synchronized void login(Request request, JSONObject user) {
		String id = UUID.randomUUID().toString();
		Session session = new Session();
		session.id = id;
		session.user = user;
		sessions.put(id, session);
		request.session = session;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
		Request request = new Request(path);
		String newCookie = null;
		String contentType = null;
		byte[] body;
		int status = 200;
		try {
			readParams(exchange, request);
			synchronized (this) {
				request.session = sessions.get(cookie(exchange));
				Route route = routes.get(path);
				if (failing.contains(path)) {
					status = 500;
					body = ("server error on " + path).getBytes(StandardCharsets.UTF_8);
				} else if (route == null && exchange.getRequestMethod().equals("GET") && storedFiles.containsKey(path)) {
					body = storedFiles.get(path);
					contentType = "application/octet-stream";
				} else if (route == null) {
					System.err.println("crmserver: no route for " + path + " " + request.params);
					status = 404;
					body = ("no route for " + path).getBytes(StandardCharsets.UTF_8);
				} else {
					Session before = request.session;
					body = route.handle(request).toString().getBytes(StandardCharsets.UTF_8);
					if (request.session != before) {
						newCookie = request.session.id;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		if (newCookie != null) {
			exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + newCookie + "; Path=/");
		}
		exchange.getResponseHeaders().add("Content-Type", contentType != null ? contentType
				: (status == 200 ? "application/json" : "text/plain") + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String cookie(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String part : header.split(";")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(COOKIE)) {
					return pair[1];
				}
			}
		}
		return null;
	}

	private static void readParams(HttpExchange exchange, Request request) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query, request.params);
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(exchange.getRequestBody());
		if (type != null && type.startsWith("multipart/form-data")) {
			Multipart.parse(body, type, request.params, request.files);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), request.params);
		}
	}

	static void parseForm(String form, Map<String, String> params) throws IOException {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
