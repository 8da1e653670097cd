/*
 * Signs a user in against the HTTP API, then shows a timeline, a post reader, a menu and a
 * shortcut list on a single TicsCanvas, chosen by screen. Every server call goes through begin,
 * which runs a form-encoded POST on a new thread, parses the JSON reply and calls done with the
 * request's tag. done moves the sign-in along (CHECK, the method list, an optional EMAIL, then
 * LOGIN) or fills posts and current. The token is stored through store so that startApp can skip
 * sign-in next time. The canvas and the navigation methods share screen, selected, first,
 * feedSelected and menuFrom.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Tics extends MIDlet implements CommandListener {
	/**
	 * Every begin call in this class posts here; LOGIN derives secure from this URL's scheme.
	 */
	static final String API = "http://service.example/api/midlet/api.php";
	final TicsStore store = new TicsStore();
	Display display;
	TicsCanvas canvas;
	TicsSplash splash;
	/**
	 * An empty token means signed out: begin then shows the splash, and alert returns to waitBack
	 * rather than to the canvas.
	 */
	String lang = "en", username = "", loginUser = "", loginMethod = "", token = "", status = "";
	String activeStalkId = "", activeStalkName = "";
	/**
	 * cancelled is set by the cancel command and checked by the request thread and by rawPost's
	 * read loop.
	 */
	boolean hasTotp, hasEmail, secure, cancelled, canGfy;
	Image logoSmall, verifiedBadge, dolleOnIcon, dolleOffIcon, gfyOnIcon, gfyOffIcon;
	// screen: 1 timeline, 2 reader, 3 menu, 4 shortcuts; selected and first belong to the list shown
	int screen = 1, selected, first, canvasContent, totalTics, feedSelected, menuFrom = 1;
	/**
	 * methodCodes follows the rows of the method List, because the totp and email rows may be left
	 * out.
	 */
	Vector posts = new Vector(), menuRows = new Vector(), stalkRows = new Vector(), methodCodes;
	TicPost current;
	Displayable waitBack, userBox, methodList, credentialBox;
	Command next, back, exit, cancel, menu;

	protected void startApp() {
		// startApp can be called again after a pause; a non-null display means setup is already
		// done.
		if (display != null) return;
		display = Display.getDisplay(this);
		splash = new TicsSplash(this);
		display.setCurrent(splash);
		String locale = System.getProperty("microedition.locale");
		// Takes the first two letters in lower case, e.g. "de-DE" gives "de".
		if (locale != null && locale.length() >= 2) lang = locale.substring(0, 2).toLowerCase();
		// splash.tick counts startup steps so the splash can show progress.
		splash.tick++;
		store.removeLegacyFeed();
		splash.tick++;
		logoSmall = icon("/logo-small.png");
		verifiedBadge = icon("/verified.png");
		dolleOnIcon = icon("/dolle-on.png");
		dolleOffIcon = icon("/dolle-off.png");
		gfyOnIcon = icon("/gfy-on.png");
		gfyOffIcon = icon("/gfy-off.png");
		next = new Command(tr("Next", "Weiter", "Volgende", "Dalej"), Command.OK, 1);
		back = new Command(tr("Back", "Zurück", "Terug", "Wstecz"), Command.BACK, 2);
		exit = new Command(tr("Exit", "Beenden", "Afsluiten", "Wyjdź"), Command.EXIT, 3);
		cancel = new Command(tr("Cancel", "Abbrechen", "Annuleren", "Anuluj"), Command.CANCEL, 1);
		menu = new Command(tr("Menu", "Menü", "Menu", "Menu"), Command.SCREEN, actionsPriority());
		canvas = new TicsCanvas(this);
		canvas.addCommand(menu);
		canvas.setCommandListener(this);
		splash.addCommand(cancel);
		splash.setCommandListener(this);
		String[] session = store.session();
		// A session needs three entries and a non-empty token; session[1] is the stored API URL,
		// and its scheme sets secure.
		if (session != null && session.length == 3 && session[0].length() > 0) {
			token = session[0];
			secure = session[1].startsWith("https:");
			username = session[2];
			openFeed("");
		} else showUser();
	}

	protected void pauseApp() {}

	protected void destroyApp(boolean unconditional) { notifyDestroyed(); }

	int actionsPriority() { return 1; }

	/**
	 * A missing or unreadable resource yields null instead of stopping startup.
	 */
	Image icon(String name) {
		splash.tick++;
		splash.repaint();
		try { return Image.createImage(name); } catch (Exception e) { return null; }
	}

	String tr(String en, String de, String nl, String pl) { return tr(lang, en, de, nl, pl); }

	static String tr(String lang, String en, String de, String nl, String pl) {
		// Any language other than de, nl or pl gets English.
		return "de".equals(lang) ? de : "nl".equals(lang) ? nl : "pl".equals(lang) ? pl : en;
	}

	String positiveLabel() { return "Vibes"; }

	// --- sign-in views ---------------------------------------------------

	void showUser() {
		userBox = box(tr("Username", "Benutzername", "Gebruikersnaam", "Nazwa użytkownika"), username, TextField.ANY, exit);
	}

	void showMethods() {
		List list = new List(loginUser, List.IMPLICIT);
		String[] all = { "password", "totp", "email" };
		methodCodes = new Vector();
		for (int i = 0; i < all.length; i++) {
			// Password is always listed; totp and email are listed only when the CHECK reply
			// flagged them.
			if (i == 1 && !hasTotp || i == 2 && !hasEmail) continue;
			methodCodes.addElement(all[i]);
			list.append(label(all[i]), null);
		}
		list.addCommand(back);
		list.setCommandListener(this);
		display.setCurrent(methodList = list);
	}

	void showCredential(String method) {
		loginMethod = method;
		// Only the password box uses the masked PASSWORD constraint.
		credentialBox = box(label(method), "", "password".equals(method) ? TextField.PASSWORD : TextField.ANY, back);
	}

	void finishEmailLogin() {
		showCredential("email");
	}

	TextBox box(String title, String text, int constraints, Command leave) {
		TextBox box = new TextBox(title, text, 64, constraints);
		box.addCommand(next);
		box.addCommand(leave);
		box.setCommandListener(this);
		display.setCurrent(box);
		return box;
	}

	String label(String method) {
		return "password".equals(method) ? tr("Password", "Passwort", "Wachtwoord", "Hasło") :
			"totp".equals(method) ? tr("Authenticator code", "Authenticator-Code", "Authenticatorcode", "Kod uwierzytelniający") :
			tr("Email code", "E-Mail-Code", "E-mailcode", "Kod e-mail");
	}

	public void bbSubmitUsername(String raw) {
		// Empty input is ignored and the screen stays as it is.
		if (raw.length() == 0) return;
		loginUser = raw;
		begin("CHECK", "action=check_user&username=" + enc(loginUser),
			tr("Checking Konto...", "Konto wird geprüft...", "Konto controleren...", "Sprawdzanie Konta..."), API);
	}

	public void bbChooseMethod(String code) {
		if ("email".equals(code)) begin("EMAIL", "action=send_email_code&username=" + enc(loginUser),
			tr("Sending email code...", "E-Mail-Code wird gesendet...", "E-mailcode verzenden...", "Wysyłanie kodu e-mail..."), API);
		else showCredential(code);
	}

	public void bbSubmitCredential(String method, String raw) {
		if (raw.length() == 0) return;
		loginMethod = method;
		// The form field follows the method; anything other than password or totp is sent as
		// email_code.
		String key = "password".equals(method) ? "password" : "totp".equals(method) ? "totp" : "email_code";
		begin("LOGIN", "action=login&username=" + enc(loginUser) + "&" + key + "=" + enc(raw),
			tr("Logging in...", "Anmeldung...", "Inloggen...", "Logowanie..."), API);
	}

	public void bbBack(int level) {
		// Back from level 3 lists the methods again, back from level 2 asks for the username, and
		// back from level 1 exits.
		if (level == 3) showMethods(); else if (level == 2) showUser(); else destroyApp(true);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == menu) showMenu();
		else if (c == cancel) { cancelled = true; display.setCurrent(waitBack); }
		else if (c == exit) destroyApp(true);
		else if (d == methodList) {
			// The index goes through methodCodes because rows may be left out: with only email
			// enabled, row 1 maps to "email".
			if (c == back) bbBack(2); else bbChooseMethod((String) methodCodes.elementAt(((List) d).getSelectedIndex()));
		}
		else if (c == back) bbBack(3);
		else if (d == userBox) bbSubmitUsername(((TextBox) d).getString());
		else bbSubmitCredential(loginMethod, ((TextBox) d).getString());
	}

	// --- requests ----------------------------------------------------------

	void begin(final String tag, final String body, String text, final String url) {
		status = text;
		cancelled = false;
		// Remembered before the splash replaces it, so that cancel and alerts can return to it.
		waitBack = display.getCurrent();
		// The splash is shown only while signed out; signed-in requests stay on the canvas and
		// show status.
		if (token.length() == 0) {
			splash.tick = 0;
			display.setCurrent(splash);
		}
		canvas.repaint();
		new Thread() {
			public void run() {
				try {
					Hashtable reply = (Hashtable) json(http(url, body), new int[1]);
					// A cancelled request's reply is dropped without an alert.
					if (cancelled) return;
					// The server reports failure as ok false with the text in error; throwing it
					// routes that text to the alert.
					if (!bool(reply, "ok")) throw new Exception(str(reply, "error"));
					done(tag, reply);
				} catch (Exception e) {
					// Some exceptions have no message; toString at least gives the class name.
					if (!cancelled) alert(tr("Error", "Fehler", "Fout", "Błąd"), e.getMessage() == null ? e.toString() : e.getMessage());
				} finally {
					// Runs after success, error or cancel alike, so the canvas header always goes
					// back to the account name.
					status = "@" + username;
					canvas.repaint();
				}
			}
		}.start();
	}

	// Acts on a successful reply to the request begun with this tag.
	void done(String tag, Hashtable reply) {
		if ("CHECK".equals(tag)) {
			hasTotp = bool(reply, "totp");
			hasEmail = bool(reply, "email");
			showMethods();
		} else if ("EMAIL".equals(tag)) finishEmailLogin();
		else if ("LOGIN".equals(tag)) {
			token = str(reply, "token");
			secure = API.startsWith("https:");
			username = loginUser;
			store.saveSession(token, API, username);
			openFeed("");
		} else if ("FEED".equals(tag)) {
			Vector list = vec(reply, "posts");
			final Vector read = new Vector();
			for (int i = 0; i < list.size(); i++) read.addElement(readPost((Hashtable) list.elementAt(i), new TicPost()));
			// Missing counts become 0 and a missing gfy flag becomes false.
			totalTics = (int) num(reply, "total");
			canGfy = bool(reply, "gfy");
			// swapped on the UI thread, so that a paint never walks the old list by the new one's size
			display.callSerially(new Runnable() {
				public void run() {
					posts = read;
					// Clamps the selection to the new list, e.g. selected 9 with 6 posts gives 5,
					// and an empty list gives 0.
					if (screen == 1) selected = Math.min(selected, Math.max(0, posts.size() - 1));
				}
			});
		} else {
			// Every other tag (POST, VIBE, GFY, VOTE) refreshes current from the reply's post
			// object.
			TicPost post = current;
			readPost((Hashtable) reply.get("post"), post);
			canvas.repaint();
			// The image is fetched at most once: this is skipped when it is already loaded or when
			// an earlier try failed.
			if (post.imageUrl.length() > 0 && post.image == null && !post.imageFailed) {
				post.imageLoading = true;
				try {
					byte[] data = imageBytes(post.imageUrl);
					post.image = Image.createImage(data, 0, data.length);
				} catch (Exception e) {
					post.imageFailed = true;
				}
				post.imageLoading = false;
			}
		}
	}

	String http(String target, String body) throws Exception {
		// Reads in 512-byte chunks and updates splash progress.
		return decode(rawPost(target, body, 512, true));
	}

	byte[] imageBytes(String target) throws Exception {
		// data: URLs are decoded locally from the base64 after the first comma, without any
		// connection.
		if (target.startsWith("data:")) return TicsBase64.decode(target.substring(target.indexOf(',') + 1));
		return rawPost(target, null, 1024, false);
	}

	String connectionUrl(String url) { return url; }

	/**
	 * Each connection opens through connectionUrl. Without a body this sends the connection's
	 * default request.
	 */
	byte[] rawPost(String target, String body, int chunk, boolean show) throws Exception {
		HttpConnection c = (HttpConnection) Connector.open(connectionUrl(target));
		InputStream in = null;
		try {
			if (body != null) {
				byte[] data = utf8(body);
				c.setRequestMethod(HttpConnection.POST);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = c.openOutputStream();
				out.write(data);
				out.close();
			}
			int code = c.getResponseCode();
			// Any status other than 200 becomes "HTTP <code>", which the alert shows.
			if (code != HttpConnection.HTTP_OK) throw new Exception("HTTP " + code);
			long length = c.getLength();
			in = c.openInputStream();
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			byte[] buffer = new byte[chunk];
			// On cancel, reading stops and the partial bytes are returned; the caller's cancelled
			// check then discards them.
			for (int n; !cancelled && (n = in.read(buffer)) > 0; ) {
				all.write(buffer, 0, n);
				if (show && length > 0) {
					// Progress in eighths, only when the server sent a length: 1536 of 4096 bytes
					// gives 1536 * 8 / 4096 = 3.
					splash.tick = (int) (all.size() * 8 / length);
					splash.repaint();
				}
			}
			return all.toByteArray();
		} finally {
			if (in != null) in.close();
			c.close();
		}
	}

	void alert(String title, String message) {
		Alert alert = new Alert(title, message, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		// While signed in, dismissing the alert leads to the canvas; otherwise it leads back to
		// the screen saved in waitBack.
		display.setCurrent(alert, token.length() > 0 ? canvas : waitBack);
	}

	// --- screens -----------------------------------------------------------

	void openFeed(String stalk) {
		activeStalkId = stalk;
		activeStalkName = stalk.length() > 0 ? "@" + stalk : "";
		screen = 1;
		selected = first = feedSelected = 0;
		display.setCurrent(canvas);
		refreshCurrent();
	}

	void showTimeline() {
		// Coming back from the menu or shortcut list restores the saved feed position.
		if (screen > 2) selected = feedSelected;
		screen = 1;
		canvas.repaint();
	}

	void refreshCurrent() {
		// The reader reloads the current post; the other screens reload the timeline, filtered to
		// the stalked user when there is one.
		if (screen == 2) begin("POST", "action=post&token=" + enc(token) + "&id=" + enc(current.id),
			tr("Loading Tic...", "Tic wird geladen...", "Tic laden...", "Ładowanie Tica..."), API);
		else begin("FEED", "action=timeline&token=" + enc(token) + (activeStalkId.length() > 0 ? "&stalk=" + enc(activeStalkId) : ""),
			tr("Loading Tics...", "Tics werden geladen...", "Tics laden...", "Ładowanie Tics..."), API);
	}

	void activate() {
		Vector rows = screen == 1 ? posts : screen == 3 ? menuRows : stalkRows;
		// The reader has no rows, and a selection past the end (e.g. an empty feed) does nothing.
		if (screen == 2 || selected >= rows.size()) return;
		if (screen == 1) {
			current = (TicPost) posts.elementAt(selected);
			screen = 2;
			// The reader starts at the top with no reaction focused.
			canvas.readerScroll = canvas.reactionFocus = 0;
			refreshCurrent();
			return;
		}
		String code = ((TicsRow) rows.elementAt(selected)).code;
		// The "stalk:" prefix is 6 characters long; the rest is the user name.
		if (code.startsWith("stalk:")) openFeed(code.substring(6));
		else if (code.equals("home")) openFeed("");
		else if (code.equals("vote")) {
			List list = new List(tr("Vote", "Abstimmen", "Stemmen", "Głosuj"), List.IMPLICIT);
			for (int i = 0; i < current.polls.size(); i++) list.append(((TicPoll) current.polls.elementAt(i)).text, null);
			list.addCommand(back);
			list.setCommandListener(new VoteListener(this, list));
			display.setCurrent(list);
		} else if (code.equals("pin")) {
			store.pin(username, new TicsRow("stalk:" + activeStalkId, activeStalkName, ""));
			showMenu();
		} else if (code.equals("unpin")) {
			store.unpin(username, activeStalkId);
			showMenu();
		} else if (code.equals("shortcuts")) {
			stalkRows = store.pinned(username);
			screen = 4;
			selected = first = 0;
		} else if (code.equals("refresh")) {
			closeMenu();
			refreshCurrent();
		} else if (code.equals("logout")) {
			store.clearSession();
			token = "";
			posts = new Vector();
			showUser();
		} else destroyApp(true);
	}

	void showMenu() {
		// Opening the menu from the menu keeps the original menuFrom and feedSelected.
		if (screen != 3) {
			if (screen < 3) feedSelected = selected;
			menuFrom = screen;
		}
		Vector rows = new Vector();
		rows.addElement(new TicsRow("home", tr("Timeline", "Timeline", "Tijdlijn", "Oś czasu"), ""));
		// Rows about the current post appear only when the menu was opened from the reader.
		if (menuFrom == 2) {
			rows.addElement(new TicsRow("stalk:" + current.from, tr("Stalk", "Stalken", "Stalken", "Śledź") + " @" + current.from, ""));
			if (current.polls.size() > 0) rows.addElement(new TicsRow("vote", tr("Vote", "Abstimmen", "Stemmen", "Głosuj"), ""));
		}
		// The pin or unpin row appears only inside a stalk feed.
		if (activeStalkId.length() > 0) rows.addElement(store.isPinned(username, activeStalkId)
			? new TicsRow("unpin", tr("Unpin shortcut", "Verknüpfung lösen", "Snelkoppeling losmaken", "Odepnij skrót"), activeStalkName)
			: new TicsRow("pin", tr("Pin shortcut", "Verknüpfung anheften", "Snelkoppeling vastmaken", "Przypnij skrót"), activeStalkName));
		rows.addElement(new TicsRow("shortcuts", tr("Shortcuts", "Verknüpfungen", "Snelkoppelingen", "Skróty"), ""));
		rows.addElement(new TicsRow("refresh", tr("Refresh", "Aktualisieren", "Vernieuwen", "Odśwież"), ""));
		rows.addElement(new TicsRow("logout", tr("Log out", "Abmelden", "Uitloggen", "Wyloguj"), "@" + username));
		rows.addElement(new TicsRow("exit", tr("Exit", "Beenden", "Afsluiten", "Wyjdź"), ""));
		menuRows = rows;
		screen = 3;
		selected = first = 0;
		display.setCurrent(canvas);
		canvas.repaint();
	}

	void closeMenu() {
		screen = menuFrom;
		// Returning to the shortcut list starts at its top; the other screens get their saved
		// position.
		selected = menuFrom == 4 ? 0 : feedSelected;
		canvas.repaint();
	}

	void togglePositive() {
		begin("VIBE", "action=vibe&token=" + enc(token) + "&id=" + enc(current.id), positiveLabel() + "...", API);
	}

	void toggleGfy() {
		// Sent only when the last feed reply allowed GFY.
		if (canGfy) begin("GFY", "action=gfy&token=" + enc(token) + "&id=" + enc(current.id), "GFY...", API);
	}

	void vote(int index) {
		screen = 2;
		display.setCurrent(canvas);
		// Sends the poll option's server index, not its row position in the list.
		begin("VOTE", "action=vote&token=" + enc(token) + "&id=" + enc(current.id) + "&option="
			+ ((TicPoll) current.polls.elementAt(index)).index, tr("Voting...", "Abstimmung...", "Stemmen...", "Głosowanie..."), API);
	}

	// --- replies -----------------------------------------------------------

	static TicPost readPost(Hashtable h, TicPost p) {
		// Missing keys become "", 0 or false through the helpers below.
		p.id = str(h, "id"); p.wall = str(h, "wall"); p.from = str(h, "from"); p.message = str(h, "message");
		p.mood = str(h, "mood"); p.mms = str(h, "mms"); p.pack = str(h, "pack"); p.quoteFrom = str(h, "quoteFrom");
		p.quote = str(h, "quote"); p.reticFrom = str(h, "reticFrom"); p.retic = str(h, "retic"); p.link = str(h, "link");
		p.imageUrl = str(h, "imageUrl"); p.source = str(h, "source"); p.time = num(h, "time");
		p.replies = (int) num(h, "replies"); p.vibes = (int) num(h, "vibes"); p.gfys = (int) num(h, "gfys");
		p.retics = (int) num(h, "retics"); p.vibed = bool(h, "vibed"); p.gfyd = bool(h, "gfyd");
		p.reticced = bool(h, "reticced"); p.verified = bool(h, "verified");
		p.polls = new Vector();
		Vector list = vec(h, "polls");
		for (int i = 0; i < list.size(); i++) {
			Hashtable o = (Hashtable) list.elementAt(i);
			p.polls.addElement(new TicPoll((int) num(o, "index"), str(o, "text"), (int) num(o, "votes"), bool(o, "mine")));
		}
		p.thread = new Vector();
		list = vec(h, "thread");
		for (int i = 0; i < list.size(); i++) {
			Hashtable o = (Hashtable) list.elementAt(i);
			p.thread.addElement(new TicReply(str(o, "id"), str(o, "parent"), str(o, "from"), num(o, "time"),
				str(o, "message"), bool(o, "verified"), str(o, "source")));
		}
		return p;
	}

	static String str(Hashtable h, String key) { Object v = h.get(key); return v == null ? "" : v.toString(); }

	/**
	 * Only Long is accepted, since json turns every number into a Long.
	 */
	static long num(Hashtable h, String key) { Object v = h.get(key); return v instanceof Long ? ((Long) v).longValue() : 0; }

	static boolean bool(Hashtable h, String key) { return Boolean.TRUE.equals(h.get(key)); }

	static Vector vec(Hashtable h, String key) { Object v = h.get(key); return v instanceof Vector ? (Vector) v : new Vector(); }

	// Reads one JSON value at at[0]: objects become Hashtables (null members left out), arrays
	// Vectors, numbers Longs (fractions cut) and true/false Booleans.
	static Object json(String s, int[] at) {
		while (s.charAt(at[0]) <= ' ') at[0]++;
		// Objects and arrays share one loop; both containers are created and only the matching one
		// is returned.
		char c = s.charAt(at[0]);
		if (c == '{' || c == '[') {
			Hashtable h = new Hashtable();
			Vector v = new Vector();
			for (at[0]++; ; ) {
				while (s.charAt(at[0]) <= ' ' || s.charAt(at[0]) == ',') at[0]++;
				// Commas are skipped as if they were whitespace, so separators are not checked.
				if (s.charAt(at[0]) == (c == '{' ? '}' : ']')) break;
				if (c == '[') { v.addElement(json(s, at)); continue; }
				// Reads the key as a string, then skips forward to the colon.
				String key = (String) json(s, at);
				while (s.charAt(at[0]) != ':') at[0]++;
				at[0]++;
				Object value = json(s, at);
				// A null value is not stored, so the helpers return their defaults for it.
				if (value != null) h.put(key, value);
			}
			// Steps past the closing bracket or brace.
			at[0]++;
			return c == '{' ? h : v;
		}
		if (c == '"') {
			StringBuffer out = new StringBuffer();
			// Escapes without a case of their own, such as \" \\ and \/, keep the escaped
			// character itself.
			for (at[0]++; (c = s.charAt(at[0]++)) != '"'; out.append(c)) {
				if (c != '\\') continue;
				c = s.charAt(at[0]++);
				if (c == 'u') { c = (char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16); at[0] += 4; }
				else if (c == 'n') c = '\n';
				else if (c == 't') c = '\t';
				else if (c == 'r') c = '\r';
				else if (c == 'b') c = '\b';
				else if (c == 'f') c = '\f';
			}
			return out.toString();
		}
		// Anything else is scanned over characters that can form a number or true, false or null.
		int start = at[0];
		while (at[0] < s.length() && "+-.eE0123456789truefalsn".indexOf(s.charAt(at[0])) >= 0) at[0]++;
		String word = s.substring(start, at[0]);
		if (word.equals("true") || word.equals("false")) return new Boolean(word.equals("true"));
		if (word.equals("null")) return null;
		// Numbers are parsed as double and cut toward zero: "3.9" gives 3, "-2.5" gives -2, "1e3"
		// gives 1000.
		return new Long((long) Double.parseDouble(word));
	}

	// --- text --------------------------------------------------------------

	static String[] split(String s, char ch) {
		Vector parts = new Vector();
		int start = 0;
		// Adjacent separators give empty parts: "a  b" split on ' ' gives "a", "", "b"; with no
		// separator the whole string is one part.
		for (int i; (i = s.indexOf(ch, start)) >= 0; start = i + 1) parts.addElement(s.substring(start, i));
		parts.addElement(s.substring(start));
		return strings(parts);
	}

	static String[] strings(Vector values) {
		String[] out = new String[values.size()];
		values.copyInto(out);
		return out;
	}

	static String decode(byte[] data) {
		// Falls back to the platform encoding if UTF-8 is unsupported.
		try { return new String(data, "UTF-8"); } catch (Exception e) { return new String(data); }
	}

	static byte[] utf8(String s) {
		try { return s.getBytes("UTF-8"); } catch (Exception e) { return s.getBytes(); }
	}

	/**
	 * True for space and control characters other than newline.
	 */
	static boolean space(char c) { return c <= ' ' && c != '\n'; }

	/**
	 * The result is n characters including "...": "abcdefgh" with n 6 gives "abc...". n must be at
	 * least 3.
	 */
	static String shortText(String s, int n) { return s.length() <= n ? s : s.substring(0, n - 3) + "..."; }

	static String enc(String s) {
		byte[] data = utf8(s);
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			char c = (char) (data[i] & 0xff);
			// Percent-encodes each UTF-8 byte except A-Z, a-z, 0-9 and -_.~; a space gives %20 and
			// "ü" gives %C3%BC.
			if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.~".indexOf(c) >= 0) out.append(c);
			else out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
		}
		return out.toString();
	}
}
