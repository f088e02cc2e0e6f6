/*
 * Serves HTTP on the loopback address, with the first path segment as the service number. handle()
 * parses the body, either form-encoded or multipart, into the public field p. answer() then
 * replies with code 1 plus data, or code 2 plus a message. Users, sessions, SMS codes, orders and
 * uploaded files live only in memory, and handle is synchronized, so requests touch them one at a
 * time. Service 2 returns the uploaded file named by the last path segment, or 404. A GET on any
 * other service returns an HTML button that calls platform.payFinish with a newly recorded order
 * id.
 */
package server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game's platform server: HTTP on loopback, with accounts, sessions, SMS codes
 * (printed), orders and files in memory. POST /N is service N; GET /2/.../name returns a file.
 */
public class PlatformServer {

	static class User {
		int id;
		String name, password, phone, pendingPhone, device, avatar = "";
		boolean guest;
	}

	private final List<User> users = new ArrayList<>();
	private final Map<String, User> sessions = new HashMap<>();
	public final Map<String, String> smsCodes = new HashMap<>();
	private final Set<String> usedCodes = new HashSet<>(), orders = new HashSet<>();
	private final Map<String, byte[]> files = new HashMap<>();
	/** What the data services answer, by service. */
	public final Map<Integer, JSONObject> data = new HashMap<>();
	/** The params of the latest request. */
	public Map<String, String> p;
	private final HttpServer http;
	private final Random random = new Random();

	public PlatformServer(int port) throws IOException, JSONException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		JSONObject all = new JSONObject("{'4':{list:[{sid:1,name:'Server 1'},{sid:2,name:'Server 2'}]},'20':{list:[]},"
				+ "'21':{review:'on'},'22':{list:[]},'23':{version:'2.0.0',force:false},'24':{version:1}}");
		for (Iterator<String> keys = all.keys(); keys.hasNext();) {
			String key = keys.next();
			data.put(Integer.valueOf(key), all.getJSONObject(key));
		}
	}

	public static void main(String[] args) throws Exception {
		new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 18086).start();
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/");
		int s = Integer.parseInt(path[1]);
		String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		p = new HashMap<>();
		byte[] file = null, out;
		if (type.startsWith("multipart")) {
			for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher m = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*))?").matcher(part);
				if (head > 0 && m.find()) {
					byte[] value = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
					file = m.group(3) != null ? value : file;
					p.put(m.group(3) != null ? "filename" : m.group(1), m.group(3) != null ? m.group(3) : new String(value, UTF_8));
				}
			}
		} else {
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				p.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
			}
		}
		try {
			out = s == 2 ? files.get(path[path.length - 1])
					: (ex.getRequestMethod().equals("GET") ? "<button onclick=\"platform.payFinish('success','" + newOrder()
							+ "')\">Pay</button>" : answer(s, file, ex.getRequestHeaders().getFirst("Host"))).toString().getBytes(UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
		if (out != null) {
			ex.getResponseBody().write(out);
		}
		ex.close();
	}

	private JSONObject answer(int s, byte[] file, String host) throws JSONException {
		User me = sessions.get(p.get("sessionid")), u = find(p.get("username"));
		String pw = p.get("password"), phone = p.get("phone"), code = p.get("code"), name;
		switch (s) {
		case 3:
			return ok(new JSONObject().put("time", System.currentTimeMillis() / 1000));
		case 7:
			u = u == null && pw != null ? add(p.get("username"), pw, false) : u;
		case 5:
			return u != null && u.password.equals(pw) ? login(u, false) : fail("wrong user name or password");
		case 6:
			for (User g : users) {
				if (g.guest && g.password.equals(pw)) {
					return login(g, false);
				}
			}
			return login(add("guest" + (users.size() + 1), Long.toString(random.nextLong() >>> 1, 36), true), true);
		case 9:
			return find(phone) == null && checkCode(phone, code) ? login(add(phone, pw, false), false) : fail("wrong code");
		case 8:
		case 12:
		case 15:
			if (s == 12 && me == null) {
				return fail("not logged in");
			}
			smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
			System.out.println("SMS to " + phone + ": " + smsCodes.get(phone));
			(s == 12 ? me : new User()).pendingPhone = phone;
			return ok(null);
		case 13:
		case 16:
			u = s == 13 ? me : find(phone);
			phone = s == 13 && me != null ? me.pendingPhone : phone;
			if (u == null || !checkCode(phone, code)) {
				return fail("wrong code");
			}
			u.phone = s == 13 ? phone : u.phone;
			u.password = s == 16 ? pw : u.password;
			return ok(null);
		case 17:
			System.out.println("Mail to " + p.get("email"));
			return ok(null);
		case 14:
		case 29:
			u = s == 14 ? me : u;
			if (u == null || !u.password.equals(pw)) {
				return fail("wrong password");
			}
			u.password = p.get("newpassword");
			return ok(null);
		case 19:
			JSONArray list = new JSONArray();
			for (User a : users) {
				if (a.device != null && a.device.equals(p.get("uuid"))) {
					list.put(user(a));
				}
			}
			return ok(new JSONObject().put("list", list));
		case 26:
			return code != null && usedCodes.add(code) ? ok(null) : fail("code already used");
		case 27:
			return u == null ? ok(null) : fail("name taken");
		case 28:
			if (me == null || !me.guest || u != null) {
				return fail("cannot reset this account");
			}
			me.name = p.get("username");
			me.password = pw;
			me.guest = false;
			return login(me, false);
		case 1:
		case 50:
			if (me == null || file == null) {
				return fail("not logged in");
			}
			files.put(name = s == 1 ? Long.toHexString(random.nextLong()) : p.get("filename"), file);
			me.avatar = s == 1 ? name : me.avatar;
			return ok(new JSONObject().put(s == 1 ? "vcode" : "url", s == 1 ? name : "http://" + host + "/2/speak/" + name));
		case 221:
		case 342:
		case 362:
		case 2011:
			return orders.contains(p.get("orderid")) || p.get("token") != null ? ok(null) : fail("unknown order");
		}
		if (data.containsKey(s)) {
			return ok(data.get(s));
		}
		if (s == 10 || s == 11 || s == 25 || s == 211 || s % 1000 == 0 || s == 2020 || s >= 300 && s <= 440 && s % 10 == 0) {
			name = "sdk" + s + "_" + p.get("openid");
			return p.get("openid") == null ? fail("no openid")
					: login(find(name) != null ? find(name) : add(name, Long.toString(random.nextLong(), 36), false), false);
		}
		if (me == null || p.get("productid") == null) {
			return fail("unknown request");
		}
		String order = newOrder();
		return ok(new JSONObject().put("orderid", order).put("prepayid", order).put("orderinfo", "out_trade_no=" + order));
	}

	private String newOrder() {
		String order = "O" + System.nanoTime();
		orders.add(order);
		return order;
	}

	private boolean checkCode(String phone, String code) {
		return code != null && code.equals(smsCodes.get(phone)) && smsCodes.remove(phone) != null;
	}

	private User find(String nameOrPhone) {
		for (User u : users) {
			if (u.name.equals(nameOrPhone) || nameOrPhone != null && nameOrPhone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	private User add(String name, String password, boolean guest) {
		User u = new User();
		u.id = 1000 + users.size();
		u.name = name;
		u.password = password;
		u.guest = guest;
		users.add(u);
		return u;
	}

	private JSONObject user(User u) throws JSONException {
		return new JSONObject().put("UserID", u.id).put("UserName", u.name).put("NickName", u.name)
				.put("Avatar", u.avatar).put("IsGuest", u.guest);
	}

	private JSONObject login(User u, boolean withPassword) throws JSONException {
		String session = UUID.randomUUID().toString();
		sessions.put(session, u);
		u.device = p.get("uuid");
		return ok(new JSONObject().put("sessionID", session).put("user", user(u).put("Password", withPassword ? u.password : null)));
	}

	private static JSONObject ok(JSONObject data) throws JSONException {
		return new JSONObject().put("code", 1).put("msg", "ok").put("data", data);
	}

	private static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("code", 2).put("msg", msg);
	}
}
