/*
 * Every request goes through handle, which collects parameters with params and then, holding the
 * class lock, hands /file/ paths to file, three page paths to html and every other path to api,
 * keyed by the path without its slash and ".php". All state is static and shared by every request:
 * db is the JSON tree that endpoints read and change in place, files holds stored uploads and
 * mixes, codes holds pending SMS codes, and seq numbers every new id and stored name. Endpoint
 * answers are built with obj, ok, info, items and fail, and handle passes them through abs so
 * stored relative paths leave as absolute URLs. start must run first, because it sets base and
 * loads db through reset.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the app's backend, which cannot be had: a plain JDK HTTP server on 127.0.0.1 serving
 * every /<name>.php endpoint the app calls (name as in MyHttpClient's builders), its data in memory,
 * seeded from stubs/server/seed.json. It serves the files it hands out under /file/: placeholder PNGs
 * and WAV tones made on demand, uploads, and mixes of an uploaded vocal with its accompaniment.
 * Answers: {"errorcode":0,"message":..,"ret":"{\"ret\":\"0\"}","data":{..}}; errorcode 1 is a refusal.
 * An SMS code is written to stdout in place of an SMS gateway (and kept for tests: lastCode).
 */
public class StubServer {
	/**
	 * PAGE is the item count of one page in every paged list; RATE is the sample rate in Hz of
	 * generated tones and arrangements.
	 */
	static final int PAGE = 20, RATE = 16000;
	static final Gson GSON = new Gson();
	static final Random RANDOM = new Random();
	/**
	 * Set by start from the bound port; abs and html put it in front of every path they hand out,
	 * so it is null until start runs.
	 */
	static String base;
	/**
	 * The keys read here are users, works, lyrics, templates, diys, songlists, home, events,
	 * hotwords, rhymes, thesaurus and system from the seed, plus shares and feedbacks, which reset
	 * adds.
	 */
	static JsonObject db;
	/**
	 * Stored name to bytes, served as /file/<name>; multipart uploads and mix fill it, and file
	 * looks here before it generates anything.
	 */
	static final Map<String, byte[]> files = new HashMap<>();
	/**
	 * Phone to its pending six-digit code; sendcode replaces it and a successful phonelogin
	 * removes it.
	 */
	static final Map<String, String> codes = new HashMap<>();
	/**
	 * seq is shared by uploads, comments, works, lyrics, shares, mixes and DIY connect ids, so no
	 * two of them get the same number; hotStart is the rotating offset of gethomehot.
	 */
	static int seq, hotStart;

	public static void main(String[] args) throws IOException {
		// The port comes from the first argument, else the "port" system property, else 8088.
		start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8088));
	}

	/** Starts on the port (0: a free one) and answers the bound port. */
	public static synchronized int start(int port) throws IOException {
		// Bound to the loopback address only; a backlog of 0 lets the system choose its default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StubServer::handle);
		// A cached pool lets requests run on many threads, which is why every endpoint runs inside
		// the class lock.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		// With port 0 the system picks the port, and only the bound address tells which one it
		// was.
		port = server.getAddress().getPort();
		base = "http://127.0.0.1:" + port;
		// start is synchronized on the class, as handle's block is, so endpoint work of a request
		// that arrives before the seed is loaded waits for it.
		reset();
		System.out.println("stub server on " + base);
		return port;
	}

	/** Back to the seed data, dropping what was done and uploaded since. */
	public static synchronized void reset() throws IOException {
		// The seed path is relative to the working directory unless the "seed" system property
		// gives another.
		File seed = new File(System.getProperty("seed", "stubs/server/seed.json"));
		db = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		// Any shares or feedbacks in the seed are replaced by empty lists.
		db.add("shares", new JsonArray());
		db.add("feedbacks", new JsonArray());
		files.clear();
		codes.clear();
		// New ids count up from 5001 after each reset.
		seq = 5000;
		hotStart = 0;
	}

	/** The last SMS code made for a phone (what the SMS would have told the user). */
	public static synchronized String lastCode(String phone) {
		// Null when no code was sent to that phone or its code has been used.
		return codes.get(phone);
	}

	/** A user as the app sees it, e.g. for a test that signs in a seeded user. */
	public static synchronized JsonObject user(String userid) {
		JsonObject u = find("users", "userid", userid);
		// With viewer "" the follow status comes out 0, and abs turns the head picture path into a
		// full URL.
		return u == null ? null : (JsonObject) abs(userView(u, ""));
	}

	static void handle(HttpExchange ex) throws IOException {
		// JSON is the default; only the file and page branches change it.
		String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
		byte[] out;
		int code = 200;
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
		try {
			Map<String, String> p = params(ex);
			// The one lock orders all reads and writes of db, files, codes, seq and hotStart
			// between request threads and start, reset, lastCode and user.
			synchronized (StubServer.class) {
				if (path.startsWith("/file/")) {
					out = file(path.substring(6));
					// For a name with an unknown extension this gives null, and the Content-Type
					// falls back to application/octet-stream below.
					type = URLConnection.guessContentTypeFromName(path);
				} else if (path.equals("/share.php") || path.equals("/event.php") || path.equals("/html/xieyi.html")) {
					String page = html(path, p.get("id"));
					out = page == null ? null : page.getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				} else {
					// For example "/gethome.php" becomes "gethome"; an unknown name makes api
					// answer null, which becomes a 404.
					JsonObject r = api(path.substring(1).replace(".php", ""), p);
					out = r == null ? null : abs(r).toString().getBytes(StandardCharsets.UTF_8);
				}
			}
			// A null from file, html or api means nothing of that name exists, answered as a plain
			// 404.
			if (out == null) {
				code = 404;
				out = "not found".getBytes();
			}
		} catch (Exception e) {
			// Any exception while reading or answering, such as a missing seed field or a
			// malformed json_package, becomes a 500 whose body is the exception's text.
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes();
		}
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.getResponseHeaders().set("Connection", "close"); // no kept-alive connection goes stale between tests
		ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*"); // the DIY page (a file:// asset) reads getdiy.php
		// The exact body length is sent, so the response is not chunked.
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	// ---- requests: query, url-encoded and multipart bodies (a file part is stored, its value is the stored name)

	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		// The query is read first, so a body field with the same key replaces the query value.
		decode(ex.getRequestURI().getRawQuery(), p);
		byte[] body = readAll(ex);
		// String.valueOf turns a missing header into "null", which sends the body to the
		// url-encoded branch.
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (ct.startsWith("multipart/")) {
			// ISO-8859-1 maps each byte to one char and back, so file bytes survive the string
			// split; the boundary is taken from the header with or without quotes, e.g.
			// "boundary=abc" gives the separator "--abc".
			String s = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
			// The piece before the first boundary and the closing "--" piece have no blank line or
			// no name, and the check below skips them.
			for (String part : s.split(Pattern.quote(sep))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part), fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
				if (h < 0 || !name.find()) continue;
				// Data starts after the blank line; the last two chars dropped are the CRLF that
				// comes before the next boundary.
				byte[] data = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				// A filename counts only if it sits in the part's headers, before the blank line,
				// not somewhere in its data.
				if (fn.find(0) && fn.start() < h) {
					// The stored name keeps only the last extension of the client's file name,
					// e.g. "take.voice.wav" at seq 5000 becomes "up5001.wav", and a name without
					// one becomes "up5001".
					String stored = "up" + (++seq) + fn.group(1).replaceAll(".*?(\\.\\w+)?$", "$1");
					files.put(stored, data);
					// The field's value is the stored name, which endpoints such as avatar, upload
					// and publish then look up in files.
					p.put(name.group(1), stored);
				} else p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			}
		} else decode(new String(body, StandardCharsets.UTF_8), p);
		return p;
	}

	static byte[] readAll(HttpExchange ex) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads until the stream reports its end.
		for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}

	static void decode(String s, Map<String, String> p) throws UnsupportedEncodingException {
		// A null or empty string adds nothing.
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			// A pair without '=' gets the value "", '+' decodes to a space, and a repeated key
			// keeps its last value.
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	// ---- the endpoints

	static JsonObject api(String name, Map<String, String> p) throws IOException {
		// Missing userid or id become "", and me is null when no user has that userid.
		String uid = p.getOrDefault("userid", ""), id = p.getOrDefault("id", "");
		JsonObject me = find("users", "userid", uid);
		switch (name) {
		case "gethome": {
			JsonObject info = new JsonObject(), home = db.getAsJsonObject("home");
			// Each of the four home lists is resolved to works or lyrics; ids that are neither are
			// skipped, and "TOP n" counts only the kept entries.
			for (String k : new String[]{"bannerlist", "recommendlist", "weeklist", "yueshuo"}) {
				JsonArray a = new JsonArray();
				for (JsonElement e : home.getAsJsonArray(k)) {
					JsonObject w = find("works", "itemid", e.getAsString()), l = find("lyrics", "itemid", e.getAsString());
					if (w == null && l == null) continue;
					JsonObject v = w != null ? workView(w, uid) : lyricView(l, uid);
					v.addProperty("hotname", "TOP " + (a.size() + 1));
					a.add(v);
				}
				info.add(k, obj("items", a));
			}
			JsonArray songs = new JsonArray();
			for (JsonObject s : all("songlists")) songs.add(obj("itemid", str(s, "itemid"), "name", str(s, "name"), "pic", pic(s)));
			info.add("recommendsonglist", obj("items", songs));
			// the tab-bar home's feed: the first hot set and the first page of newest works
			info.add("hotlist", api("gethomehot", p).getAsJsonObject("data").getAsJsonObject("info").get("worklist"));
			JsonObject newest = api("gethomemore", p).getAsJsonObject("data").getAsJsonObject("info");
			info.add("newestlist", newest.get("worklist"));
			info.add("page", newest.get("page"));
			return info(info);
		}
		case "gethomehot": {
			List<JsonObject> hot = sorted("hot");
			JsonArray a = new JsonArray();
			// Six works from hotStart, wrapping around the most-played order; with fewer than six
			// works some repeat, and with none the modulo throws and handle answers 500.
			for (int i = 0; i < 6; i++) a.add(workView(hot.get((hotStart + i) % hot.size()), uid));
			// The next call starts six further on, e.g. with 10 works the offsets go 0, 6, 2.
			hotStart = (hotStart + 6) % hot.size();
			return items("worklist", a);
		}
		case "gethomemore": {
			// neweststart is an index into the newest-first list; missing or non-numeric means 0.
			int start = num(p.get("neweststart"), 0);
			JsonArray a = views(sorted("new"), uid), r = new JsonArray();
			for (int i = start; i < Math.min(a.size(), start + PAGE); i++) r.add(a.get(i));
			// E.g. with 45 works, start 20 answers items 20 to 39 and next "40"; start 40 answers
			// items 40 to 44 and next "-1".
			String next = start + PAGE < a.size() ? "" + (start + PAGE) : "-1";
			return info(obj("worklist", obj("items", r), "neweststart", next, "page", obj("id", next)));
		}
		case "getindexworklist":
		case "getindexworklistmore":
			// type "hot" sorts by plays; any other or missing type sorts newest first.
			return items("worklist", page(views(sorted(p.get("type")), uid), p));
		case "getrecommendlist": {
			JsonObject s = find("songlists", "itemid", p.get("itemid"));
			if (s == null) return fail("歌单不存在");
			JsonArray a = new JsonArray();
			// Ids in the song list that no longer name a work are left out.
			for (JsonElement e : s.getAsJsonArray("works")) if (find("works", "itemid", e.getAsString()) != null) a.add(workView(find("works", "itemid", e.getAsString()), uid));
			return items("worklist", a);
		}
		case "getevent": {
			JsonObject info = new JsonObject();
			for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("events").entrySet()) {
				JsonArray a = new JsonArray();
				for (JsonElement x : e.getValue().getAsJsonArray()) {
					String eid = str(x.getAsJsonObject(), "id");
					// Links and pictures are server paths that abs makes absolute; the picture is
					// a generated PNG.
					a.add(obj("id", eid, "title", str(x.getAsJsonObject(), "title"), "url", "/event.php?id=" + eid, "pic", "/file/event" + eid + ".png"));
				}
				info.add(e.getKey(), obj("items", a));
			}
			return info(info);
		}
		case "getsearchword":
			return items("keylist", db.getAsJsonArray("hotwords"));
		case "getsearchlist":
		case "getsearchmorelist": {
			// The list kind may be named or numbered ("user" or "2", "lyrics" or "1", anything
			// else works), and the viewer comes from "uid", not "userid"; an empty kw matches
			// everything.
			String kw = p.getOrDefault("kw", ""), type = p.getOrDefault("type", "work"), viewer = p.getOrDefault("uid", "");
			JsonArray a = new JsonArray();
			if (type.equals("user") || type.equals("2")) {
				for (JsonObject u : all("users")) if (str(u, "name").contains(kw)) a.add(userView(u, viewer));
			} else if (type.equals("lyrics") || type.equals("1")) {
				for (JsonObject l : all("lyrics")) if ((str(l, "title") + str(l, "lyrics")).contains(kw)) a.add(lyricView(l, viewer));
			} else for (JsonObject w : sorted("new")) if ((str(w, "name") + str(w, "lyrics") + name(str(w, "userid"))).contains(kw)) a.add(workView(w, viewer));
			return items("searchlist", page(a, p));
		}

		case "getplaydetail": {
			JsonObject w = find("works", "itemid", id);
			if (w == null) return fail("作品不存在");
			JsonObject v = workView(w, uid);
			JsonArray comments = new JsonArray();
			for (JsonElement c : w.getAsJsonArray("comments")) comments.add(commentView(c.getAsJsonObject()));
			v.add("commentlist", obj("items", comments));
			// prev and next come from the list the player was opened from, e.g. in [a, b, c] the
			// id b gives prev a and next c.
			List<String> list = playlist(p.getOrDefault("from", ""), w);
			int i = list.indexOf(id);
			v.addProperty("prev", i > 0 ? list.get(i - 1) : "");
			// An id at either end, or not in the list at all, gets "" for the missing side.
			v.addProperty("next", i >= 0 && i + 1 < list.size() ? list.get(i + 1) : "");
			return info(v);
		}
		case "gethotdetail": {
			JsonObject t = find("templates", "itemid", p.get("hotid"));
			return t == null ? fail("没有此伴奏") : ok(templateView(t));
		}
		case "play": {
			JsonObject w = find("works", "itemid", p.get("itemid"));
			if (w == null) return fail("作品不存在");
			// Each play adds one, and this count is what the "hot" order sorts by.
			w.addProperty("looknum", w.get("looknum").getAsInt() + 1);
			return info(obj("looknum", w.get("looknum")));
		}
		case "addfav":
		case "removefav": {
			// itemid may be a comma list; only the first id has to exist, and the counts and fan
			// list answered are that first work's.
			JsonObject w = find("works", "itemid", p.getOrDefault("itemid", "").split(",")[0]);
			if (w == null || me == null) return fail(me == null ? "请先登录" : "作品不存在");
			// Every listed id that exists is set to faved or not faved; ids that exist nowhere are
			// skipped.
			for (String one : p.get("itemid").split(",")) if (find("works", "itemid", one) != null) toggle(find("works", "itemid", one), "favs", uid, name.equals("addfav"));
			JsonArray fans = new JsonArray();
			for (JsonElement f : w.getAsJsonArray("favs")) fans.add(userView(find("users", "userid", str(f.getAsJsonObject(), "userid")), uid));
			return info(obj("fovnum", fans.size(), "isfov", name.equals("addfav"), "fovlist", obj("items", fans)));
		}
		case "upvote": {
			JsonObject w = find("works", "itemid", id);
			if (w == null) w = find("lyrics", "itemid", id);
			if (w == null || me == null) return fail(me == null ? "请先登录" : "作品不存在");
			// Liking toggles: a work id is tried first, then a lyric id, and is_zan tells the
			// state after the toggle.
			boolean on = !has(w, "likes", uid);
			toggle(w, "likes", uid, on);
			return info(obj("is_zan", on ? 1 : 0, "upnum", w.getAsJsonArray("likes").size()));
		}
		case "addcomment":
		case "setreplycomment": {
			// The target is itemid, else id; the text is "comment", else "content".
			String target = p.getOrDefault("itemid", id), text = p.containsKey("comment") ? p.get("comment") : p.get("content");
			if (me == null) return fail("请先登录");
			if (text == null || text.trim().isEmpty()) return fail("内容不能为空");
			JsonObject c = obj("id", "" + (++seq), "userid", uid, "comment", text, "createday", now(), "childcommentlist", new JsonArray());
			// A work id adds a top-level comment; any other target is taken as a comment id.
			JsonObject w = find("works", "itemid", target);
			if (w != null) w.getAsJsonArray("comments").add(c);
			else {
				// A reply goes to the top-level comment whose own id or any child's id matches, so
				// replies stay one level deep; w becomes the work of the last match.
				for (JsonObject x : all("works")) for (JsonElement top : x.getAsJsonArray("comments")) {
					boolean hit = target.equals(str(top.getAsJsonObject(), "id"));
					for (JsonElement k : top.getAsJsonObject().getAsJsonArray("childcommentlist")) hit |= target.equals(str(k.getAsJsonObject(), "id"));
					if (hit) {
						top.getAsJsonObject().getAsJsonArray("childcommentlist").add(c);
						w = x;
					}
				}
				if (w == null) return fail("评论对象不存在");
			}
			JsonArray a = new JsonArray();
			for (JsonElement x : w.getAsJsonArray("comments")) a.add(commentView(x.getAsJsonObject()));
			// commentlist holds only the new comment, as an object under items; allcommentlist
			// holds the work's full comment tree.
			return info(obj("commentlist", obj("items", commentView(c)), "allcommentlist", obj("items", a)));
		}

		case "sendcode": {
			String phone = p.getOrDefault("phone", "");
			// Only exactly eleven digits are accepted.
			if (!phone.matches("\\d{11}")) return fail("手机号不正确");
			// Zero-padded to six digits, e.g. 4213 gives "004213"; a second request replaces the
			// first code.
			codes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
			System.out.println("SMS to " + phone + ": your code is " + codes.get(phone));
			return ok(null);
		}
		case "phonelogin": {
			String phone = p.getOrDefault("phone", ""), code = p.containsKey("code") ? p.get("code") : p.get("captcha");
			// The code may come as "code" or "captcha"; a phone with no pending code never
			// matches.
			if (code == null || !code.equals(codes.get(phone))) return fail("验证码错误");
			// Removed on success, so each code signs in once.
			codes.remove(phone);
			JsonObject u = find("users", "phone", phone);
			// A phone not yet known makes a new user whose name ends in the phone's last four
			// digits.
			return info(userView(u != null ? u : newUser("phone", phone, "用户" + phone.substring(7)), ""));
		}
		case "loginwechat":
		case "thirdlogin": {
			// The account key is "openid", else the "code" a WeChat sign-in sends; type must be
			// exactly wechat, qq or weibo.
			String type = p.getOrDefault("type", "wechat"), openid = p.getOrDefault("openid", p.getOrDefault("code", ""));
			if (openid.isEmpty() || !type.matches("wechat|qq|weibo")) return fail("授权失败");
			if (!p.containsKey("openid")) openid = openid.replaceFirst("-\\d+$", ""); // a WeChat code names its account
			// Users carry the account under a field named after the type, e.g. "qq".
			JsonObject u = find("users", type, openid);
			// A new account's name is the type, a fixed word and the user count plus one.
			return info(userView(u != null ? u : newUser(type, openid, type + "用户" + (all("users").size() + 1)), ""));
		}
		case "avatar":
			// headfile must be a name stored by a multipart upload in this or an earlier request.
			if (me == null || !files.containsKey(p.get("headfile"))) return fail("上传失败");
			me.addProperty("headurl", "/file/" + p.get("headfile"));
			return info(userView(me, uid));
		case "setusername": {
			String value = p.getOrDefault("name", "").trim();
			if (me == null || value.isEmpty()) return fail(me == null ? "用户不存在" : "不能为空");
			me.addProperty("name", value);
			return info(userView(me, uid));
		}
		case "getmine": {
			if (me == null) return fail("用户不存在");
			JsonArray works = new JsonArray(), favs = new JsonArray(), lyrics = new JsonArray();
			for (JsonObject w : sorted("new")) {
				if (uid.equals(str(w, "userid"))) works.add(workView(w, uid));
				if (has(w, "favs", uid)) favs.add(workView(w, uid));
			}
			for (JsonObject l : mine("lyrics", uid)) lyrics.add(lyricView(l, uid));
			return info(obj("userid", uid, "name", str(me, "name"), "info", str(me, "desc"), "headurl", head(uid), "workList", works, "fovList", favs, "lyricList", lyrics));
		}
		case "getguanzhustatus":
			return ok(null, "status", follows(uid, p.get("otherusrid")) ? 1 : 0);
		case "getfocusfansnum":
			return ok(null, "focusnum", focus(uid, "myfocus").size(), "fansnum", focus(uid, "myfans").size());
		case "setfocus": {
			// The follows list changed is the one of the user named by focususerid, and the
			// caller's id is what is put into it or taken out.
			String target = uid, fan = p.getOrDefault("focususerid", "");
			JsonObject f = find("users", "userid", fan);
			if (f == null || me == null || fan.equals(target)) return fail("关注失败");
			JsonArray follows = f.getAsJsonArray("follows");
			// Removing first keeps the caller in that list at most once.
			follows.remove(GSON.toJsonTree(target));
			if ("true".equals(p.get("iscancel"))) follows.add(target);
			return info(obj("status", status(fan, target)));
		}
		case "getfocusfans":
		case "getotherfocusfans": {
			// getfocusfans lists the caller's own follows or fans; getotherfocusfans those of
			// otheruserid; flag defaults to myfocus.
			String owner = name.equals("getfocusfans") ? uid : p.getOrDefault("otheruserid", "");
			JsonArray a = new JsonArray();
			for (JsonObject u : focus(owner, p.getOrDefault("flag", "myfocus"))) {
				JsonObject v = userView(u, uid);
				// a fan row: 1 fan only, 2 followed back
				if ("myfans".equals(p.get("flag")) && v.get("status").getAsInt() == 0) v.addProperty("status", 1);
				a.add(v);
			}
			return items("resultlist", a);
		}
		case "feedback":
			if (p.getOrDefault("content", "").trim().isEmpty()) return fail("内容不能为空");
			// The whole parameter map is kept as one JSON object, until the next reset.
			db.getAsJsonArray("feedbacks").add(GSON.toJsonTree(p));
			System.out.println("feedback: " + p);
			return ok(null);

		case "getmessagestatus":
			if (me == null) return fail("用户不存在");
			// Each count is the number of events of that kind newer than the user's last read of
			// it.
			return ok(obj("commentnum", unread(uid, "comments"), "zannum", unread(uid, "likes"), "fovnum", unread(uid, "favs")));
		case "getinformation":
		case "getzanlist":
		case "getfovlist": {
			if (me == null) return fail("用户不存在");
			String kind = name.equals("getinformation") ? "comments" : name.equals("getzanlist") ? "likes" : "favs";
			JsonArray a = page(events(uid, kind), p);
			// Reading a list stores the current second as read, so unread counts only later
			// events; one in the same second is not counted.
			me.addProperty("read_" + kind, now());
			// Likes and comments answer their items at the top level, not under data.
			return kind.equals("favs") ? items("fovlist", a) : ok(null, "items", a);
		}
		case "getsystem": {
			JsonArray a = new JsonArray();
			for (JsonObject s : all("system")) {
				JsonObject v = s.deepCopy();
				// sendtime is stored in seconds and answered as a local date.
				v.addProperty("sendtime", date(s.get("sendtime").getAsLong()));
				v.addProperty("sysheadurl", "/file/sys.png");
				// Pictures are numbered by position: sys0.png, sys1.png and so on.
				v.addProperty("picurl", "/file/sys" + a.size() + ".png");
				a.add(v);
			}
			return items("resultlist", a);
		}

		case "getlyricsdisplay": {
			JsonObject l = find("lyrics", "itemid", id);
			return l == null ? fail("歌词不存在") : info(lyricView(l, uid));
		}
		case "getlyrics": {
			String kw = p.getOrDefault("kw", "");
			JsonArray a = new JsonArray();
			for (JsonObject t : all("thesaurus")) {
				JsonArray lines = new JsonArray();
				// Only lines containing kw are kept, and a group with none left is dropped.
				for (JsonElement l : t.getAsJsonArray("lyricsList")) if (l.getAsString().contains(kw)) lines.add(l);
				if (lines.size() > 0) a.add(obj("itemtitle", str(t, "itemtitle"), "lyricsList", lines));
			}
			return items("lyricslist", a);
		}
		case "getmylyrics": {
			JsonArray a = new JsonArray();
			for (JsonObject l : mine("lyrics", uid)) a.add(lyricView(l, uid));
			return items("lyricslist", page(a, p));
		}
		case "getyunjiao":
			return info(obj("yunjiaolist", db.getAsJsonArray("rhymes")));
		case "savelyrics": {
			String title = p.getOrDefault("title", "").trim();
			if (me == null || title.isEmpty()) return fail(me == null ? "请先登录" : "标题不能为空");
			JsonObject l = find("lyrics", "itemid", id);
			// An id that is missing, unknown or owned by someone else makes a new lyric with a new
			// id rather than changing the existing one.
			if (l == null || !uid.equals(str(l, "userid"))) {
				l = obj("itemid", "" + (++seq), "userid", uid, "createday", now(), "likes", new JsonArray());
				db.getAsJsonArray("lyrics").add(l);
			}
			l.addProperty("title", title);
			l.addProperty("lyrics", p.getOrDefault("context", ""));
			// A missing or non-numeric sampleid is stored as 0.
			l.addProperty("sampleid", num(p.get("sampleid"), 0));
			JsonObject r = info(lyricView(l, uid));
			r.addProperty("message", "保存成功");
			return r;
		}
		case "dellyrics":
		case "delwork": {
			// itemid may be a comma list; only items owned by the caller are removed.
			JsonArray a = db.getAsJsonArray(name.equals("dellyrics") ? "lyrics" : "works");
			int n = a.size();
			for (String one : p.getOrDefault("itemid", "").split(",")) {
				JsonObject x = find(name.equals("dellyrics") ? "lyrics" : "works", "itemid", one);
				if (x != null && uid.equals(str(x, "userid"))) a.remove(x);
			}
			// Success means at least one item went, judged by the list's size.
			return n == a.size() ? fail("删除失败") : ok(null);
		}

		case "gethottemplate":
		case "getdiytemplate": {
			JsonArray a = new JsonArray();
			for (JsonObject t : all(name.equals("gethottemplate") ? "templates" : "diys")) a.add(templateView(t));
			return items("templatelist", a);
		}
		case "getdiy": {
			JsonObject d = find("diys", "itemid", id);
			if (d == null) return fail("编曲不存在");
			JsonArray a = new JsonArray();
			for (JsonObject part : parts(d)) a.add(obj("itemid", str(part, "itemid"), "name", str(part, "name"), "color", str(part, "color"), "times", str(d, "times"),
					"playurl", "/file/tone" + part.get("freq") + "_" + str(d, "times") + ".wav"));
			return items("diylist", a);
		}
		case "makediy": {
			JsonObject d = find("diys", "itemid", id);
			if (d == null) return fail("编曲不存在");
			// speed is a percentage, 100 when missing.
			int speed = (int) dbl(p.get("speed"), 100);
			// "1,3" becomes "1-3", the form file parses in an arr name.
			String ids = p.getOrDefault("ids", "").replace(',', '-');
			return info(obj("connectid", "" + (++seq), "mp3", "/file/arr" + id + "_" + speed + "_" + ids + ".wav",
					"mp3times", "" + Math.round(num(str(d, "times"), 8) * 100.0 / speed)));
		}
		case "upload":
			if (me == null || !files.containsKey(p.get("file"))) return fail("上传失败");
			return info(obj("url", "/file/" + p.get("file"), "file", p.get("file")));
		case "tuningmusic": {
			// The vocal may be a full URL or a stored name; last strips the path and query, and a
			// name that is not stored or generated fails.
			byte[] vocal = file(last(p.containsKey("musicurl") ? p.get("musicurl") : p.get("")));
			if (vocal == null) return fail("没有找到人声");
			// Levels default to 1, and the echo is added only when is_optimization is "1"; the
			// answer's info is the new mix's path.
			return info(mix(vocal, accompaniment(p.get("hotid")), dbl(p.get("recordingsize"), 1), dbl(p.get("bgmsize"), 1), "1".equals(p.get("is_optimization"))));
		}
		case "savework":
		case "publish": {
			// musicfile may be a full URL or a stored name.
			String music = last(p.get("musicfile"));
			if (me == null || p.getOrDefault("title", "").trim().isEmpty() || file(music) == null)
				return fail(me == null ? "请先登录" : file(music) == null ? "没有作品文件" : "标题不能为空");
			if (name.equals("publish")) {
				// publish takes its levels from json_package's body (v, bgv) and adds the echo
				// unless reverb is "1"; with no json_package the levels are 1 and the echo is on.
				JsonObject fx = JsonParser.parseString(p.getOrDefault("json_package", "{\"body\":{}}")).getAsJsonObject().getAsJsonObject("body");
				// The mix is stored under a new name, which becomes the work's audio.
				music = last(mix(file(music), accompaniment(p.get("hotid")), level(str(fx, "v")), level(str(fx, "bgv")), !"1".equals(str(fx, "reverb"))));
			}
			// times is the stored audio's length in whole seconds, so it matches the mixed file.
			JsonObject w = obj("itemid", "" + (++seq), "name", p.get("title").trim(), "userid", uid, "lyrics", p.getOrDefault("context", ""),
					"hotid", p.getOrDefault("hotid", "0"), "createtype", p.get("createtype"), "diyids", p.get("diyids"), "speed", p.get("speed"),
					"useheadset", p.get("useheadset"), "times", "" + seconds(file(music)), "createday", now(), "looknum", 0,
					"playurl", "/file/" + music, "favs", new JsonArray(), "likes", new JsonArray(), "comments", new JsonArray());
			// A cover is kept only if it names a stored upload; otherwise pic falls back to a
			// generated picture.
			if (files.containsKey(p.get("coverfile"))) w.addProperty("pic", "/file/" + p.get("coverfile"));
			db.getAsJsonArray("works").add(w);
			// publish answers mid and detail at the top level; savework answers the new id inside
			// info.
			return name.equals("publish") ? ok(null, "mid", str(w, "itemid"), "detail", workView(w, uid)) : info(obj("itemid", str(w, "itemid")));
		}
		case "getshareurl": {
			// The picture is a stored upload when img_url names one, else a generic generated PNG.
			JsonObject s = obj("id", "s" + (++seq), "title", p.get("title"), "lyrics", p.get("lyrics"), "userid", uid, "playurl", p.get("music_url"),
					"pic", files.containsKey(p.get("img_url")) ? "/file/" + p.get("img_url") : "/file/share.png");
			db.getAsJsonArray("shares").add(s);
			return info(obj("url", "/share.php?id=" + str(s, "id")));
		}
		default:
			// An unknown endpoint answers null, which handle turns into a 404.
			return null;
		}
	}

	// ---- answers

	static JsonObject obj(Object... kv) {
		// Arguments alternate key and value, e.g. obj("a", 1, "b", "x") gives {"a":1,"b":"x"}; a
		// JsonElement is added as is, anything else goes through Gson, so null becomes JSON null.
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	static JsonObject ok(Object data, Object... top) {
		// Extra top-level fields come first, and the fixed errorcode, message and ret are set
		// after them.
		JsonObject o = obj(top);
		o.addProperty("errorcode", 0);
		o.addProperty("message", "ok");
		o.addProperty("ret", "{\"ret\":\"0\"}");
		// Without data the answer has no data field at all.
		if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
		return o;
	}

	static JsonObject info(Object info) {
		return ok(obj("info", info));
	}

	static JsonObject items(String list, JsonArray items) {
		return info(obj(list, obj("items", items)));
	}

	static JsonObject fail(String msg) {
		// ret holds a JSON string, e.g. {"ret":"1","msg":"..."}.
		return obj("errorcode", 1, "message", msg, "ret", obj("ret", "1", "msg", msg).toString());
	}

	/** Paths this server hands out become absolute URLs. */
	static JsonElement abs(JsonElement e) {
		// The tree is changed in place; a rewritten string comes back as a new primitive, which
		// the loops put in its parent.
		if (e.isJsonObject()) for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) x.setValue(abs(x.getValue()));
		else if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, abs(e.getAsJsonArray().get(i)));
		else if (e.isJsonPrimitive() && e.getAsString().matches("/(file/|share\\.php|event\\.php).*")) return GSON.toJsonTree(base + e.getAsString());
		// E.g. "/file/pic7.png" becomes base + "/file/pic7.png"; numbers and other strings come
		// back unchanged.
		return e;
	}

	// ---- data

	static List<JsonObject> all(String key) {
		// A new list, so sorting it leaves db's order alone, but its elements are the live objects
		// that endpoints change.
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : db.getAsJsonArray(key)) l.add(e.getAsJsonObject());
		return l;
	}

	static JsonObject find(String key, String field, String value) {
		// The first object whose field, read as a string, equals value; a null value matches
		// nothing.
		for (JsonObject o : all(key)) if (value != null && value.equals(str(o, field))) return o;
		return null;
	}

	static List<JsonObject> mine(String key, String uid) {
		List<JsonObject> l = new ArrayList<>();
		// Adding at the front reverses stored order, so the latest added comes first.
		for (JsonObject o : all(key)) if (uid.equals(str(o, "userid"))) l.add(0, o);
		return l;
	}

	static String str(JsonObject o, String k) {
		// A missing field or JSON null reads as "".
		return o == null || o.get(k) == null || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
	}

	static int num(String s, int def) {
		// Null, blank or non-numeric text gives def.
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static double dbl(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** A level sent as a fraction ("0.8") or a percentage ("80"). */
	static double level(String s) {
		double d = dbl(s, 1);
		// E.g. "0.8" stays 0.8, "80" becomes 0.8, and a missing level is 1.
		return d > 1 ? d / 100 : d;
	}

	static long now() {
		// Seconds since the epoch, the unit of createday, time and read_ fields.
		return System.currentTimeMillis() / 1000;
	}

	static String date(long t) {
		// Formatted in the JVM's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t * 1000));
	}

	static String last(String ref) {
		return ref == null ? "" : ref.replaceAll("[?#].*", "").replaceAll(".*/", "");
	}

	/** "new": newest first; "hot": most played first. */
	static List<JsonObject> sorted(String type) {
		List<JsonObject> l = all("works");
		// Ties keep db order, since List.sort is stable.
		l.sort((a, b) -> "hot".equals(type) ? b.get("looknum").getAsInt() - a.get("looknum").getAsInt()
				: Long.compare(b.get("createday").getAsLong(), a.get("createday").getAsLong()));
		return l;
	}

	static JsonArray views(List<JsonObject> works, String viewer) {
		JsonArray a = new JsonArray();
		for (JsonObject w : works) a.add(workView(w, viewer));
		return a;
	}

	static JsonArray page(JsonArray a, Map<String, String> p) {
		// Pages are numbered from 1 and anything smaller or missing is page 1, e.g. page 2 is
		// items 20 to 39; a page past the end is empty.
		int n = Math.max(1, num(p.get("page"), 1));
		JsonArray r = new JsonArray();
		for (int i = (n - 1) * PAGE; i < Math.min(a.size(), n * PAGE); i++) r.add(a.get(i));
		return r;
	}

	/** The ids the player steps through with prev/next, by the list it was opened from. */
	static List<String> playlist(String from, JsonObject w) {
		List<String> ids = new ArrayList<>();
		JsonObject home = db.getAsJsonObject("home");
		// "yueshuolist" and "tuijian" name home lists, as does any home key itself; any other
		// source lists all works sorted by it, and one starting "mywork" keeps only works by w's
		// author.
		String key = from.equals("yueshuolist") ? "yueshuo" : from.equals("tuijian") ? "recommendlist" : from;
		if (home.has(key)) for (JsonElement e : home.getAsJsonArray(key)) ids.add(e.getAsString());
		else for (JsonObject x : sorted(from)) if (!from.startsWith("mywork") || str(x, "userid").equals(str(w, "userid"))) ids.add(str(x, "itemid"));
		// Home lists may hold lyric ids, which the player cannot step to.
		ids.removeIf(i -> find("works", "itemid", i) == null);
		return ids;
	}

	static boolean has(JsonObject o, String list, String uid) {
		for (JsonElement e : o.getAsJsonArray(list)) if (uid.equals(str(e.getAsJsonObject(), "userid"))) return true;
		return false;
	}

	static void toggle(JsonObject o, String list, String uid, boolean on) {
		JsonArray a = o.getAsJsonArray(list);
		// Every entry of uid goes first, so a user appears at most once whatever on says.
		for (int i = a.size() - 1; i >= 0; i--) if (uid.equals(str(a.get(i).getAsJsonObject(), "userid"))) a.remove(i);
		// The entry keeps its second, which events and unread read as its time.
		if (on) a.add(obj("userid", uid, "time", now()));
	}

	static boolean follows(String a, String b) {
		JsonObject u = find("users", "userid", a);
		return u != null && u.getAsJsonArray("follows").contains(GSON.toJsonTree(b));
	}

	/** 0: viewer does not follow other, 1: follows, 2: both follow each other. */
	static int status(String viewer, String other) {
		return !follows(viewer, other) ? 0 : follows(other, viewer) ? 2 : 1;
	}

	static List<JsonObject> focus(String uid, String flag) {
		List<JsonObject> l = new ArrayList<>();
		// "myfans" lists users who follow uid; any other flag lists users uid follows.
		for (JsonObject u : all("users")) if (flag.equals("myfans") ? follows(str(u, "userid"), uid) : follows(uid, str(u, "userid"))) l.add(u);
		return l;
	}

	static JsonObject newUser(String key, String value, String name) {
		// The new id is the user count plus one, e.g. 12 users give "13".
		JsonObject u = obj("userid", "" + (all("users").size() + 1), "name", name, "desc", "", "state", "", key, value, "follows", new JsonArray());
		db.getAsJsonArray("users").add(u);
		return u;
	}

	/** What others did to uid's works (favs, likes or comments), newest first. */
	static JsonArray events(String uid, String kind) {
		// Only works owned by uid are walked, and their newest is met first.
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject w : mine("works", uid)) {
			List<JsonObject> group = new ArrayList<>();
			for (JsonElement e : w.getAsJsonArray(kind)) {
				group.add(e.getAsJsonObject());
				// Comments bring their one level of replies with them.
				if (e.getAsJsonObject().has("childcommentlist"))
					for (JsonElement c : e.getAsJsonObject().getAsJsonArray("childcommentlist")) group.add(c.getAsJsonObject());
			}
			for (JsonObject x : group) {
				String who = str(x, "userid");
				// Favs and likes carry "time", comments "createday"; both are seconds.
				long t = x.has("time") ? x.get("time").getAsLong() : x.get("createday").getAsLong();
				// Entries made by uid on its own works are left out.
				if (!who.equals(uid)) out.add(obj("id", str(x, "id"), "userid", who, "name", name(who), "headurl", head(who), "comment", str(x, "comment"),
						"createday", t, "time", t, "addtime", date(t), "workid", str(w, "itemid"), "musicId", str(w, "itemid"),
						"musicName", str(w, "name"), "pic", pic(w)));
			}
		}
		// Newest first over all works together.
		out.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
		return GSON.toJsonTree(out).getAsJsonArray();
	}

	static int unread(String uid, String kind) {
		JsonObject u = find("users", "userid", uid);
		// The user must exist; callers check me before asking.
		long read = u.has("read_" + kind) ? u.get("read_" + kind).getAsLong() : 0;
		int n = 0;
		for (JsonElement e : events(uid, kind)) if (e.getAsJsonObject().get("time").getAsLong() > read) n++;
		return n;
	}

	// ---- views, with the field names of the app's beans

	static String name(String uid) {
		return str(find("users", "userid", uid), "name");
	}

	static String head(String uid) {
		JsonObject u = find("users", "userid", uid);
		// An uploaded head picture wins; otherwise a generated one per user id.
		return u != null && u.has("headurl") ? str(u, "headurl") : "/file/head" + uid + ".png";
	}

	static String pic(JsonObject o) {
		return o.has("pic") ? str(o, "pic") : "/file/pic" + str(o, "itemid") + ".png";
	}

	static JsonObject userView(JsonObject u, String viewer) {
		String id = str(u, "userid");
		// The name is sent twice, as name and nickname; status is the viewer's follow state toward
		// this user.
		return obj("userid", id, "name", str(u, "name"), "nickname", str(u, "name"), "headurl", head(id), "state", str(u, "state"),
				"status", status(viewer, id));
	}

	static JsonObject workView(JsonObject w, String viewer) {
		String uid = str(w, "userid");
		JsonObject t = find("templates", "itemid", str(w, "hotid"));
		// A work without stored audio plays a tone at its template's frequency, or 262 Hz without
		// one; is_zan is a string "1" or "0" here, while lyricView answers a number.
		return obj("itemid", str(w, "itemid"), "name", str(w, "name"), "author", name(uid), "authorid", uid, "headurl", head(uid), "pic", pic(w),
				"playurl", w.has("playurl") ? str(w, "playurl") : "/file/tone" + (t == null ? 262 : t.get("freq").getAsInt()) + "_" + str(w, "times") + ".wav",
				"lyrics", str(w, "lyrics"), "times", str(w, "times"), "createday", w.get("createday"), "hotid", str(w, "hotid"), "status", 1,
				"looknum", w.get("looknum"), "fovnum", w.getAsJsonArray("favs").size(), "upnum", w.getAsJsonArray("likes").size(),
				"isfov", has(w, "favs", viewer), "is_zan", has(w, "likes", viewer) ? "1" : "0");
	}

	static JsonObject lyricView(JsonObject l, String viewer) {
		String uid = str(l, "userid");
		long t = l.get("createday").getAsLong();
		return obj("itemid", str(l, "itemid"), "id", str(l, "itemid"), "name", str(l, "title"), "title", str(l, "title"), "lyrics", str(l, "lyrics"),
				"author", name(uid), "authorid", uid, "headurl", head(uid), "pic", pic(l), "createday", date(t), "time", date(t), "sampleid", l.get("sampleid"),
				"status", 2, "looknum", 0, "upnum", l.getAsJsonArray("likes").size(), "is_zan", has(l, "likes", viewer) ? 1 : 0);
	}

	static JsonObject commentView(JsonObject c) {
		JsonArray kids = new JsonArray();
		// Replies are viewed the same way, recursively.
		for (JsonElement k : c.getAsJsonArray("childcommentlist")) kids.add(commentView(k.getAsJsonObject()));
		String uid = str(c, "userid");
		return obj("id", str(c, "id"), "userid", uid, "name", name(uid), "headurl", head(uid), "comment", str(c, "comment"),
				"createday", c.get("createday"), "childcommentlist", kids);
	}

	static JsonObject templateView(JsonObject t) {
		String id = str(t, "itemid");
		// type defaults to 0; a template without freq plays its arrangement at speed 100 with
		// every part.
		return obj("itemid", id, "name", str(t, "name"), "pic", pic(t), "times", str(t, "times"), "type", t.has("type") ? t.get("type") : GSON.toJsonTree(0),
				"playurl", t.has("freq") ? "/file/tone" + t.get("freq") + "_" + str(t, "times") + ".wav" : "/file/arr" + id + "_100_.wav");
	}

	static List<JsonObject> parts(JsonObject diy) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : diy.getAsJsonArray("parts")) l.add(e.getAsJsonObject());
		return l;
	}

	static String html(String path, String id) {
		JsonObject w = find("works", "itemid", id), s = find("shares", "id", id);
		String title, body;
		if (path.equals("/html/xieyi.html")) { // the settings' about page
			title = "关于我们";
			body = "<p>用户协议：作品归作者所有，请勿上传他人作品。</p>";
		} else if (path.equals("/event.php")) {
			title = "活动";
			for (Map.Entry<String, JsonElement> list : db.getAsJsonObject("events").entrySet())
				for (JsonElement e : list.getValue().getAsJsonArray()) if (id != null && id.equals(str(e.getAsJsonObject(), "id"))) title = str(e.getAsJsonObject(), "title");
			// A missing id gives the picture name "eventnull.png", since esc turns null into
			// "null".
			body = "<img src=\"" + base + "/file/event" + esc(id) + ".png\">";
		} else if (w != null || s != null) {
			// Works are shown through workView, with authorid; shares as stored, with userid and
			// title, which the next lines choose between.
			JsonObject v = w != null ? workView(w, "") : s;
			title = str(v, "name").isEmpty() ? str(v, "title") : str(v, "name");
			// Picture and audio paths are made absolute here, since html pages do not pass through
			// handle's abs.
			body = "<p>" + esc(name(str(v, "userid").isEmpty() ? str(v, "authorid") : str(v, "userid"))) + "</p><img src=\"" + esc(abs(v.get("pic")).getAsString())
					+ "\"><audio controls src=\"" + esc(abs(v.get("playurl")).getAsString()) + "\"></audio><pre>" + esc(str(v, "lyrics")) + "</pre>";
		} else return null;
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
	}

	static String esc(String s) {
		// '&' is replaced first so the entities added after it are not escaped again.
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- files: stored ones, tones "tone<Hz>_<s>.wav", DIY arrangements "arr<diy>_<speed>_<part-ids>.wav", PNGs

	static byte[] file(String name) throws IOException {
		// Stored files win over generated ones with the same name.
		if (files.containsKey(name)) return files.get(name);
		Matcher m = Pattern.compile("tone(\\d+)_(\\d+)\\.wav").matcher(name), a = Pattern.compile("arr(\\d+)_(\\d+)_([\\d-]*)\\.wav").matcher(name);
		// E.g. "tone440_8.wav" is 8 seconds of 440 Hz at 16000 Hz, faded in and out.
		if (m.matches()) return wav(tones(new double[]{Integer.parseInt(m.group(1))}, Integer.parseInt(m.group(2)), 0), RATE);
		// An arr name for an unknown arrangement falls through and, not being a PNG, answers null.
		if (a.matches() && find("diys", "itemid", a.group(1)) != null) {
			JsonObject d = find("diys", "itemid", a.group(1));
			List<Double> freqs = new ArrayList<>();
			// Dashes round both sides keep part 1 from matching inside "11"; an empty id list
			// takes every part.
			for (JsonObject part : parts(d))
				if (a.group(3).isEmpty() || ("-" + a.group(3) + "-").contains("-" + str(part, "itemid") + "-")) freqs.add(part.get("freq").getAsDouble());
			// Speed is clamped to at least 10 percent; e.g. times 8 at speed 50 gives 16 seconds
			// struck at 60 beats per minute.
			double speed = Math.max(10, Integer.parseInt(a.group(2)));
			return wav(tones(freqs.stream().mapToDouble(Double::doubleValue).toArray(), num(str(d, "times"), 8) * 100 / speed, 120 * speed / 100), RATE);
		}
		if (!name.endsWith(".png")) return null;
		int[] px = new int[120 * 120];
		// The hue comes from the name's hash, so each name always gets the same flat 120 by 120
		// colour.
		java.util.Arrays.fill(px, Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f));
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, 120, 120, px, 0, 120);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Sines at the frequencies; bpm > 0 strikes them on each beat, else they fade in and out. */
	static float[] tones(double[] freqs, double secs, double bpm) {
		// Length is secs times RATE samples; an empty frequency list gives silence.
		float[] s = new float[(int) (secs * RATE)];
		for (int i = 0; i < s.length; i++) {
			// With bpm each beat restarts a decay of exp(-6t); without it the level ramps up over
			// the first quarter second and down over the last.
			double t = (double) i / RATE, env = bpm > 0 ? Math.exp(-6 * (t % (60 / bpm))) : Math.min(1, Math.min(t, secs - t) * 4);
			// Each sine gets 0.5 divided by the count, so the sum stays within half of full scale.
			for (double f : freqs) s[i] += (float) (0.5 / freqs.length * env * Math.sin(2 * Math.PI * f * t));
		}
		return s;
	}

	/** Mixes a vocal (WAV, or raw 16-bit mono PCM at 44.1 kHz) with the accompaniment, stores it, answers its path. */
	static String mix(byte[] vocal, byte[] accompaniment, double voice, double bgm, boolean beautify) {
		int[] vr = new int[1], ar = new int[1];
		// vr and ar act as out parameters that pcm fills with each input's sample rate; a null
		// accompaniment mixes as silence.
		float[] v = pcm(vocal, vr), a = accompaniment == null ? new float[0] : pcm(accompaniment, ar), out = new float[v.length];
		// The echo adds 0.3 of the sample an eighth of a second earlier, e.g. 5512 samples at
		// 44100 Hz, and since it works in place, echoes repeat and fade.
		if (beautify) for (int i = vr[0] / 8; i < v.length; i++) v[i] += 0.3f * v[i - vr[0] / 8];
		for (int i = 0; i < out.length; i++) {
			// The accompaniment is resampled to the vocal's rate by taking the nearest earlier
			// sample, e.g. vocal at 44100 and accompaniment at 16000 map i = 44100 to j = 16000;
			// the long product keeps long inputs from overflowing.
			int j = (int) ((long) i * ar[0] / vr[0]);
			// The mix is as long as the vocal, at the vocal's rate; a shorter accompaniment ends
			// early, and every sample is clipped to [-1, 1].
			out[i] = (float) Math.max(-1, Math.min(1, v[i] * voice + (j < a.length ? a[j] * bgm : 0)));
		}
		// The stored name takes a new seq, so each mix is kept separately.
		String name = "mix" + (++seq) + ".wav";
		files.put(name, wav(out, vr[0]));
		return "/file/" + name;
	}

	static float[] pcm(byte[] b, int[] rate) {
		ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		// Without a RIFF header the whole buffer is read as mono 16-bit at 44.1 kHz.
		int ch = 1, bits = 16, off = 0, len = b.length;
		rate[0] = 44100;
		// Chunks are walked from byte 12, past the RIFF size and "WAVE" tag.
		for (int i = 12; b.length > 12 && new String(b, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF") && i + 8 <= b.length; ) {
			String id = new String(b, i, 4, StandardCharsets.ISO_8859_1);
			int size = bb.getInt(i + 4);
			// In fmt the channel count, rate and bit width sit 2, 4 and 14 bytes into the chunk
			// data.
			if (id.equals("fmt ")) {
				ch = bb.getShort(i + 10);
				rate[0] = bb.getInt(i + 12);
				bits = bb.getShort(i + 22);
			} else if (id.equals("data")) {
				off = i + 8;
				// A size of 0 or less, or one past the end, reads to the end of the buffer.
				len = size > 0 ? Math.min(size, b.length - off) : b.length - off;
				break;
			}
			// Odd-sized chunks are followed by one pad byte.
			i += 8 + size + (size & 1);
		}
		int bytes = bits / 8;
		// One value per frame, with channels averaged; a trailing partial frame is dropped.
		float[] s = new float[len / (ch * bytes)];
		for (int k = 0; k < s.length; k++)
			for (int c = 0; c < ch; c++) {
				int at = off + (k * ch + c) * bytes;
				// 8-bit samples are unsigned around 128.
				s[k] += (bytes == 1 ? ((b[at] & 0xff) - 128) / 128f : bb.getShort(at) / 32768f) / ch;
			}
		return s;
	}

	static byte[] wav(float[] s, int rate) {
		ByteBuffer b = ByteBuffer.allocate(44 + s.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		// A 44-byte header for mono 16-bit PCM: byte rate is rate times 2 and block align 2.
		b.put("RIFF".getBytes()).putInt(36 + s.length * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(s.length * 2);
		// Samples are clipped to [-1, 1] and scaled by 32767.
		for (float f : s) b.putShort((short) (Math.max(-1, Math.min(1, f)) * 32767));
		return b.array();
	}

	static long seconds(byte[] audio) {
		int[] rate = new int[1];
		// Frames over sample rate, rounded, e.g. 88200 frames at 44100 Hz give 2.
		return Math.round((double) pcm(audio, rate).length / rate[0]);
	}

	static byte[] accompaniment(String hotid) throws IOException {
		JsonObject t = find("templates", "itemid", hotid);
		// A template plays its own audio, an arrangement id its full mix at speed 100, and
		// anything else null, which mix treats as silence.
		return t != null ? file(last(str(templateView(t), "playurl"))) : find("diys", "itemid", hotid) != null ? file("arr" + hotid + "_100_.wav") : null;
	}
}
