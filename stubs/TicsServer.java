// Stand-in for the Tics API server (http://service.example/api/midlet/api.php), which can't be
// reached from here. It keeps users, posts, reactions, votes, tokens and codes in memory and
// computes every reply from them. Sign-in is a plain stand-in: passwords are compared, and
// authenticator and email codes are random numbers printed when made.
// Run: java stubs/TicsServer.java [port] [nogfy]; the app reaches it through -Dhttp.proxyHost/Port.
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class TicsServer {
	static class Post {
		final Map<String, Object> fields = new LinkedHashMap<>();
		final Set<String> vibes = new HashSet<>(), gfys = new HashSet<>();
		final List<String> options = new ArrayList<>();
		final Map<String, Integer> votes = new HashMap<>();
		final List<Map<String, Object>> thread = new ArrayList<>();
		String reticOf = "";
	}

	final boolean gfy;
	final HttpServer http;
	final Map<String, String> passwords = new HashMap<>(), codes = new HashMap<>(), tokens = new HashMap<>();
	final Set<String> verified = Set.of("ada"), totpUsers = Set.of("bob"), emailUsers = Set.of("cleo");
	final List<Post> posts = new ArrayList<>();
	final Map<String, byte[]> pictures = new HashMap<>();
	final Random random = new Random();

	public static void main(String[] args) throws Exception {
		TicsServer server = new TicsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, !Arrays.asList(args).contains("nogfy"));
		System.out.println("Tics stand-in API on 127.0.0.1:" + server.http.getAddress().getPort() + (server.gfy ? "" : " (GFY off)"));
	}

	TicsServer(int port, boolean gfy) throws Exception {
		this.gfy = gfy;
		passwords.put("ada", "ada-pass");
		passwords.put("bob", "bob-pass");
		passwords.put("cleo", "cleo-pass");
		pictures.put("/api/midlet/img/sunset.png", picture(new Color(0xff8833)));
		String inline = "data:image/png;base64," + Base64.getEncoder().encodeToString(picture(new Color(0x33aaff)));
		long now = System.currentTimeMillis() / 1000;
		String hello = "Hello from the new Tics! [b]Bold[/b], [i]italic[/i] and [code]code[/code] work. #tics https://service.example/about";
		Post first = post("t1", "ada", now - 172800, hello, "mood", "happy", "source", "Tics for Web",
			"link", "https://service.example/about", "imageUrl", inline);
		Post poll = post("t2", "bob", now - 86400, ">be me\n>plan a meet-up\nWhich day suits you?", "source", "Tics Mobile");
		poll.options.addAll(List.of("Saturday", "Sunday"));
		poll.votes.put("cleo", 1);
		poll.thread.add(reply("r1", "", "cleo", now - 80000, "Sunday for me", "Tics Mobile"));
		poll.thread.add(reply("r2", "r1", "ada", now - 70000, "[i]Same here[/i]", ""));
		post("t3", "cleo", now - 72000, "So true!", "quoteFrom", "ada", "quote", hello, "mood", "curious", "pack", "Party pack");
		post("t4", "bob", now - 36000, "", "reticFrom", "ada", "retic", hello).reticOf = "t1";
		post("t5", "cleo", now - 7200, "", "mms", "photo", "imageUrl", "http://service.example/api/midlet/img/sunset.png");
		post("t6", "ada", now - 600, "This picture can't be shown", "imageUrl", "data:image/png;base64,bm90IGEgcGljdHVyZQ==");
		first.vibes.add("bob");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] out = pictures.get(path);
			int status = 200;
			if (path.endsWith("/api.php")) out = json(act(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))).getBytes(StandardCharsets.UTF_8);
			else if (out == null) { status = 404; out = "Not found".getBytes(); }
			exchange.getResponseHeaders().set("Content-Type", path.endsWith("/api.php") ? "application/json; charset=utf-8" : "image/png");
			exchange.sendResponseHeaders(status, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		http.start();
	}

	static byte[] picture(Color color) throws Exception {
		BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 48, 32);
		g.setColor(Color.WHITE);
		g.fillOval(16, 8, 16, 16);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// Newest last in the seed order, so each new post goes to the front of the feed.
	Post post(String id, String from, long time, String message, String... more) {
		Post p = new Post();
		p.fields.put("id", id);
		p.fields.put("wall", from);
		p.fields.put("from", from);
		p.fields.put("message", message);
		p.fields.put("time", time);
		for (int i = 0; i < more.length; i += 2) p.fields.put(more[i], more[i + 1]);
		posts.add(0, p);
		return p;
	}

	Map<String, Object> reply(String id, String parent, String from, long time, String message, String source) {
		return map("id", id, "parent", parent, "from", from, "time", time, "message", message, "verified", verified.contains(from), "source", source);
	}

	static Map<String, Object> map(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
		return m;
	}

	static Map<String, String> form(String body) {
		Map<String, String> m = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	String code(String key) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(key, code);
		System.out.println("code " + key + ": " + code);
		return code;
	}

	synchronized Map<String, Object> act(Map<String, String> form) {
		String action = form.getOrDefault("action", ""), user = form.getOrDefault("username", "");
		if (action.equals("check_user") || action.equals("send_email_code") || action.equals("login")) {
			if (!passwords.containsKey(user)) return map("ok", false, "error", "Unknown user @" + user);
			if (action.equals("check_user")) {
				if (totpUsers.contains(user)) code(user + ":totp");
				return map("ok", true, "totp", totpUsers.contains(user), "email", emailUsers.contains(user));
			}
			if (action.equals("send_email_code")) {
				if (!emailUsers.contains(user)) return map("ok", false, "error", "No email address for @" + user);
				code(user + ":email");
				return map("ok", true);
			}
			boolean right = form.containsKey("password") ? passwords.get(user).equals(form.get("password"))
				: form.containsKey("totp") ? form.get("totp").equals(codes.get(user + ":totp"))
				: form.containsKey("email_code") && form.get("email_code").equals(codes.remove(user + ":email"));
			if (!right) return map("ok", false, "error", "Wrong password or code");
			String token = UUID.randomUUID().toString();
			tokens.put(token, user);
			return map("ok", true, "token", token);
		}
		String me = tokens.get(form.getOrDefault("token", ""));
		if (me == null) return map("ok", false, "error", "Please sign in again");
		if (action.equals("timeline")) {
			String stalk = form.getOrDefault("stalk", "");
			List<Object> feed = new ArrayList<>();
			for (Post p : posts) if (stalk.isEmpty() || stalk.equalsIgnoreCase((String) p.fields.get("from"))) feed.add(view(p, me, false));
			return map("ok", true, "total", feed.size(), "gfy", gfy, "posts", feed);
		}
		Post post = null;
		for (Post p : posts) if (p.fields.get("id").equals(form.get("id"))) post = p;
		if (post == null) return map("ok", false, "error", "No such Tic");
		if (action.equals("vibe")) toggle(post.vibes, me);
		else if (action.equals("gfy")) {
			if (!gfy) return map("ok", false, "error", "GFY is off");
			toggle(post.gfys, me);
		} else if (action.equals("vote")) {
			int option = Integer.parseInt(form.getOrDefault("option", "-1"));
			if (option < 0 || option >= post.options.size()) return map("ok", false, "error", "No such option");
			post.votes.put(me, option);
		} else if (!action.equals("post")) return map("ok", false, "error", "Unknown action " + action);
		return map("ok", true, "post", view(post, me, true));
	}

	static void toggle(Set<String> set, String me) {
		if (!set.remove(me)) set.add(me);
	}

	Map<String, Object> view(Post p, String me, boolean full) {
		Map<String, Object> m = new LinkedHashMap<>(p.fields);
		int retics = 0;
		boolean reticced = false;
		for (Post q : posts) if (q.reticOf.equals(p.fields.get("id"))) { retics++; reticced |= me.equals(q.fields.get("from")); }
		m.putAll(map("replies", p.thread.size(), "vibes", p.vibes.size(), "gfys", p.gfys.size(), "retics", retics,
			"vibed", p.vibes.contains(me), "gfyd", p.gfys.contains(me), "reticced", reticced, "verified", verified.contains(p.fields.get("from"))));
		List<Object> polls = new ArrayList<>();
		for (int i = 0; i < p.options.size(); i++) {
			polls.add(map("index", i, "text", p.options.get(i), "votes", p.votes.values().stream().filter(Integer.valueOf(i)::equals).count(),
				"mine", Integer.valueOf(i).equals(p.votes.get(me))));
		}
		m.put("polls", polls);
		if (full) m.put("thread", p.thread);
		return m;
	}

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof List) {
			for (Object e : (List<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(e));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		if (!(o instanceof String)) return String.valueOf(o);
		for (char c : ((String) o).toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < ' ' || c > '~') b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return "\"" + b + "\"";
	}
}
