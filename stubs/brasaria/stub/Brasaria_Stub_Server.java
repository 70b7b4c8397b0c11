/*
 * Stand-in for the SDK's servers: the platform (login, SSID sync, order log), customer service
 * (0010xx.htm) and friends, in memory, on 127.0.0.1 at the port of the settings' URLs. Requests
 * carry their JSON as "jsonStr="; replies are JSON with "status" "0", or "1" with a "reset"
 * message. It reads raw request lines, since the upload puts raw JSON in its URL.
 */
package brasaria.stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class Brasaria_Stub_Server {
	private final ServerSocket mSocket;
	private final String mBase;
	public final List<JSONObject> ssidSyncs = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<JSONObject> orderLogs = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Users by account; each holds account, password, userId, token, palmId, nickName, scores. */
	private final Map<String, JSONObject> mUsers = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> mQuestions = new LinkedHashMap<String, JSONObject>();
	private final Map<String, byte[]> mImages = new HashMap<String, byte[]>();
	private final List<JSONObject> mMessages = new ArrayList<JSONObject>();
	private final List<String[]> mFriendships = new ArrayList<String[]>();

	public Brasaria_Stub_Server(int port) throws Exception {
		mSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		mBase = "http://127.0.0.1:" + port;
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!mSocket.isClosed()) {
					try {
						final Socket s = mSocket.accept();
						new Thread(new Runnable() {
							public void run() {
								handle(s);
							}
						}).start();
					} catch (Exception e) {
					}
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public void stop() throws Exception {
		mSocket.close();
	}

	private void handle(Socket s) {
		try {
			InputStream in = s.getInputStream();
			String line = readLine(in);
			String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
			int length = 0;
			Map<String, String> headers = new HashMap<String, String>();
			for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
				int c = h.indexOf(':');
				headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
			}
			if (headers.containsKey("content-length")) {
				length = Integer.parseInt(headers.get("content-length"));
			}
			byte[] body = new byte[length];
			for (int n = 0; n < length;) {
				int r = in.read(body, n, length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
			byte[] reply;
			String type = "application/json; charset=UTF-8";
			synchronized (this) {
				if (path.startsWith("/cbfront/image/")) {
					reply = mImages.get(path.substring("/cbfront/image/".length()));
					type = "image/jpeg";
				} else if (path.endsWith("/001012.htm")) {
					reply = servicePage().getBytes("UTF-8");
					type = "text/html; charset=UTF-8";
				} else {
					String form = path.endsWith("/001017.htm") ? target : new String(body, "UTF-8");
					int j = form.indexOf("jsonStr=");
					JSONObject req = j < 0 ? new JSONObject() : new JSONObject(form.substring(j + 8));
					reply = route(path, req, headers, body).toString().getBytes("UTF-8");
				}
			}
			OutputStream out = s.getOutputStream();
			String head = (reply == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: " + type
					+ "\r\nContent-Length: " + (reply == null ? 0 : reply.length) + "\r\nConnection: close\r\n\r\n";
			out.write(head.getBytes("UTF-8"));
			if (reply != null) {
				out.write(reply);
			}
			out.flush();
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String readLine(InputStream in) throws Exception {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString("UTF-8");
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("status", "0");
	}

	private static JSONObject fail(String reset) throws Exception {
		return new JSONObject().put("status", "1").put("reset", reset);
	}

	private JSONObject route(String path, JSONObject req, Map<String, String> headers, byte[] body) throws Exception {
		if (path.equals("/platform/login")) {
			return login(req);
		} else if (path.equals("/platform/ssid")) {
			ssidSyncs.add(req);
			return ok();
		} else if (path.equals("/platform/orderlog")) {
			orderLogs.add(req);
			return ok();
		} else if (path.startsWith("/cbfront/sdk/")) {
			JSONObject user = null;
			for (JSONObject u : mUsers.values()) {
				String token = Base64.getEncoder().encodeToString(u.getString("token").getBytes("UTF-8"));
				if (u.getString("userId").equals(headers.get("ouser")) && token.equals(headers.get("otoken"))) {
					user = u;
				}
			}
			if (user == null) {
				return fail("not logged in");
			}
			return service(path.substring("/cbfront/sdk/".length(), path.length() - 4), req, user, body);
		} else if (path.startsWith("/friends/")) {
			return friends(path.substring("/friends/".length()), req);
		}
		return fail("unknown request " + path);
	}

	/** The first login of an account makes its user; later ones must give its password. */
	private JSONObject login(JSONObject req) throws Exception {
		String account = req.getString("account");
		JSONObject user = mUsers.get(account);
		if (user == null) {
			int n = mUsers.size() + 1;
			user = new JSONObject().put("account", account).put("password", req.getString("password"))
					.put("userId", "U" + n).put("token", "T" + n + Long.toHexString(System.nanoTime()))
					.put("palmId", "P" + (1000 + n)).put("nickName", account).put("scores", new JSONObject());
			mUsers.put(account, user);
		} else if (!user.getString("password").equals(req.getString("password"))) {
			return fail("wrong account or password");
		}
		return ok().put("userId", user.getString("userId")).put("token", user.getString("token"))
				.put("palmId", user.getString("palmId")).put("nickName", user.getString("nickName"));
	}

	// ---------------------------------------------------------------- customer service

	private String servicePage() throws Exception {
		StringBuilder page = new StringBuilder("<html><body><h3>Customer service</h3>"
				+ "<button onclick=\"brasaria.submitQuestion(location.href)\">New question</button>"
				+ "<button onclick=\"brasaria.closeService()\">Close</button><ul>");
		for (JSONObject q : mQuestions.values()) {
			String qId = q.getString("qId");
			page.append("<li><a href=\"#\" onclick=\"brasaria.replayQuestion('" + qId + "'," + q.getInt("qStatus")
					+ ",location.href)\">" + q.getJSONArray("rows").getJSONObject(0).getString("detail") + "</a></li>");
		}
		return page.append("</ul></body></html>").toString();
	}

	/** Texts come Base64 encoded; rows keep them decoded. */
	private static String decode(JSONObject req, String key) throws Exception {
		return new String(Base64.getDecoder().decode(req.optString(key, "")), "UTF-8");
	}

	private JSONObject addRow(JSONObject q, int replayType, String roleName, String detail) throws Exception {
		JSONArray rows = q.getJSONArray("rows");
		rows.put(new JSONObject().put("replayType", replayType).put("roleName", roleName).put("detail", detail)
				.put("replayTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()))
				.put("url1", "").put("url2", ""));
		return ok().put("qId", q.getString("qId")).put("childId", Integer.toString(rows.length() - 1)).put("index", "1");
	}

	/** The service's own answer to a question: a replayType 2 row. */
	public synchronized void answer(String qId, String detail) throws Exception {
		mQuestions.get(qId).put("qStatus", 2);
		addRow(mQuestions.get(qId), 2, "Service", detail);
	}

	public synchronized JSONObject lastQuestion() {
		JSONObject last = null;
		for (JSONObject q : mQuestions.values()) {
			last = q;
		}
		return last;
	}

	private JSONObject service(String code, JSONObject req, JSONObject user, byte[] body) throws Exception {
		if (code.equals("001021")) {
			JSONArray types = new JSONArray();
			String[] names = { "Payment", "Account", "Game bug", "Other" };
			for (int i = 0; i < names.length; i++) {
				types.put(new JSONObject().put("categoryId", Integer.toString(i + 1)).put("categoryName", names[i]));
			}
			return ok().put("typeList", types);
		} else if (code.equals("001014")) {
			String qId = Integer.toString(mQuestions.size() + 1);
			String roleName = decode(req, "roleName");
			JSONObject q = new JSONObject().put("qId", qId).put("userId", user.getString("userId"))
					.put("categoryId", req.getString("categoryId")).put("mobile", req.getString("mobile"))
					.put("qStatus", 1).put("rows", new JSONArray());
			mQuestions.put(qId, q);
			return addRow(q, 1, roleName.length() > 0 ? roleName : user.getString("nickName"), decode(req, "detail"));
		}
		JSONObject q = mQuestions.get(req.optString("qId"));
		if (q == null || !q.getString("userId").equals(user.getString("userId"))) {
			return fail("no such question");
		} else if (code.equals("001015")) {
			return addRow(q, 1, user.getString("nickName"), decode(req, "detail"));
		} else if (code.equals("001016")) {
			q.put("qStatus", 3).put("valuateStars", req.getString("valuateStars"));
			return ok();
		} else if (code.equals("001017")) {
			JSONObject row = q.getJSONArray("rows").getJSONObject(req.getInt("childId"));
			String part = new String(body, "ISO-8859-1");
			int start = part.indexOf("\r\n\r\n") + 4;
			int end = part.lastIndexOf("\r\n--itcast--");
			int f = part.indexOf("filename=\"") + 10;
			String name = part.substring(f, part.indexOf('"', f));
			GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(body, start, end - start));
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n = gz.read(buffer); n != -1; n = gz.read(buffer)) {
				image.write(buffer, 0, n);
			}
			mImages.put(name, image.toByteArray());
			row.put(row.getString("url1").length() == 0 ? "url1" : "url2", mBase + "/cbfront/image/" + name);
			return ok();
		} else if (code.equals("001018")) {
			return ok().put("repalyList", q.getJSONArray("rows"));
		}
		return fail("unknown service " + code);
	}

	// ---------------------------------------------------------------- friends

	private JSONObject userByPalmId(String palmId) throws Exception {
		for (JSONObject u : mUsers.values()) {
			if (u.getString("palmId").equals(palmId)) {
				return u;
			}
		}
		return null;
	}

	private boolean areFriends(String a, String b) {
		for (String[] f : mFriendships) {
			if ((f[0].equals(a) && f[1].equals(b)) || (f[0].equals(b) && f[1].equals(a))) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject publicUser(JSONObject u, String category) throws Exception {
		JSONObject p = new JSONObject().put("palmId", u.getString("palmId")).put("nickName", u.getString("nickName"));
		if (category != null) {
			p.put("score", u.getJSONObject("scores").optLong(category, 0));
		}
		return p;
	}

	/** Users with a score in the category, best first, each with its rank. */
	private JSONArray rank(List<JSONObject> users, String category) throws Exception {
		List<JSONObject> ranked = new ArrayList<JSONObject>();
		for (JSONObject u : users) {
			if (category == null || u.getJSONObject("scores").has(category)) {
				ranked.add(publicUser(u, category == null ? best(u) : category));
			}
		}
		Collections.sort(ranked, (a, b) -> Long.compare(b.optLong("score"), a.optLong("score")));
		JSONArray list = new JSONArray();
		for (int i = 0; i < ranked.size(); i++) {
			list.put(ranked.get(i).put("rank", i + 1));
		}
		return list;
	}

	/** The category of a user's best score. */
	private static String best(JSONObject u) throws Exception {
		String best = "";
		JSONObject scores = u.getJSONObject("scores");
		for (java.util.Iterator<String> k = scores.keys(); k.hasNext();) {
			String c = k.next();
			if (best.length() == 0 || scores.getLong(c) > scores.getLong(best)) {
				best = c;
			}
		}
		return best;
	}

	private JSONObject friends(String action, JSONObject req) throws Exception {
		if (action.equals("updateNickName")) {
			for (JSONObject u : mUsers.values()) {
				if (u.getString("token").equals(req.optString("token"))) {
					u.put("nickName", req.getString("nickName"));
					return ok().put("nickName", req.getString("nickName"));
				}
			}
			return fail("not logged in");
		} else if (action.equals("winningList")) {
			JSONArray all = rank(new ArrayList<JSONObject>(mUsers.values()), req.getString("rankListId"));
			JSONArray winners = new JSONArray();
			for (int i = 0; i < all.length() && i < 3; i++) {
				winners.put(all.get(i));
			}
			return ok().put("users", winners);
		}
		String palmId = req.optString("palmId");
		JSONObject me = userByPalmId(palmId);
		if (me == null) {
			return fail("not logged in");
		} else if (action.equals("lookUp")) {
			JSONObject found = userByPalmId(req.getString("searchPalmId"));
			if (found == null) {
				return fail("no such user");
			}
			return ok().put("users", new JSONArray().put(publicUser(found, null)));
		} else if (action.equals("addFriend")) {
			JSONObject to = userByPalmId(req.getString("friendPalmId"));
			if (to == null || to == me || areFriends(palmId, to.getString("palmId"))) {
				return fail("cannot ask this user");
			}
			JSONObject message = new JSONObject().put("messageId", Integer.toString(mMessages.size() + 1))
					.put("palmId", palmId).put("nickName", me.getString("nickName"))
					.put("toPalmId", to.getString("palmId"));
			mMessages.add(message);
			return ok().put("messageId", message.getString("messageId"));
		} else if (action.equals("requests")) {
			JSONArray list = new JSONArray();
			for (JSONObject m : mMessages) {
				if (m.getString("toPalmId").equals(palmId) && !m.has("result")) {
					list.put(m);
				}
			}
			return ok().put("messages", list);
		} else if (action.equals("reply")) {
			for (JSONObject m : mMessages) {
				if (m.getString("messageId").equals(req.getString("messageId")) && m.getString("toPalmId").equals(palmId)
						&& !m.has("result")) {
					m.put("result", req.getBoolean("check") ? "1" : "0");
					if (req.getBoolean("check")) {
						mFriendships.add(new String[] { m.getString("palmId"), palmId });
					}
					return ok();
				}
			}
			return fail("no such request");
		} else if (action.equals("replyResults")) {
			JSONArray list = new JSONArray();
			for (JSONObject m : mMessages) {
				if (m.getString("palmId").equals(palmId) && m.has("result")) {
					JSONObject to = userByPalmId(m.getString("toPalmId"));
					list.put(new JSONObject().put("messageId", m.getString("messageId")).put("palmId", to.getString("palmId"))
							.put("nickName", to.getString("nickName")).put("result", m.getString("result")));
				}
			}
			return ok().put("callResults", list);
		} else if (action.equals("recommended")) {
			JSONArray list = new JSONArray();
			for (JSONObject u : mUsers.values()) {
				if (u != me && !areFriends(palmId, u.getString("palmId"))) {
					list.put(publicUser(u, null));
				}
			}
			return ok().put("users", list);
		} else if (action.equals("uploadScore")) {
			me.getJSONObject("scores").put(req.getString("categoryId"), Long.parseLong(req.getString("score")));
			return ok();
		} else if (action.equals("allRankList")) {
			return ok().put("users", rank(new ArrayList<JSONObject>(mUsers.values()), req.getString("rankListId")));
		} else if (action.equals("friendsRankList")) {
			List<JSONObject> circle = new ArrayList<JSONObject>();
			for (JSONObject u : mUsers.values()) {
				if (u == me || areFriends(palmId, u.getString("palmId"))) {
					circle.add(u);
				}
			}
			return ok().put("friends", rank(circle, null));
		}
		return fail("unknown friends request " + action);
	}
}
