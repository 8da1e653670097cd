/*
 * Collects sign-in input on one canvas in three levels: a typed username, a highlighted choice
 * among method labels, and a typed secret. showUser, showMethods and showCredential each set the
 * level's data and then call show, which resets the typed text and brings the canvas forward.
 * submit passes the current level's value to the host, and the host decides which level comes
 * next. Keys edit the text or move the choice, and the back command hands the current level to the
 * host. paint draws the header, the prompt, either the choice rows or the input field, and a
 * network line when the host offers a choice.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * BlackBerry sign-in canvas. Level 1 types the username, level 2 chooses a sign-in method and
 * level 3 types its secret; the host acts on each step.
 */
class BBLoginCanvas extends Canvas implements CommandListener {
	BBLoginHost host;
	/**
	 * prompt and method start empty so that paint can run before any show call, and so that the
	 * password mask check is false at first.
	 */
	String title, prompt = "", method = "";
	/**
	 * Parallel arrays: labels[i] is drawn and codes[i] is sent when row i is chosen. Both start
	 * empty, so level 2 draws no rows until showMethods fills them.
	 */
	String[] codes = {}, labels = {};
	StringBuffer text = new StringBuffer();
	/**
	 * level (1 to 3) selects what keys, paint and submit do; choice indexes codes and labels and
	 * matters only at level 2.
	 */
	int level, choice;
	Command next, back, exit, network;

	BBLoginCanvas(BBLoginHost host, String title) {
		this.host = host;
		this.title = title;
		next = new Command(tr("Next", "Weiter", "Volgende", "Dalej"), Command.OK, 1);
		back = new Command(tr("Back", "Zurück", "Terug", "Wstecz"), Command.BACK, 2);
		exit = new Command(tr("Exit", "Beenden", "Afsluiten", "Wyjdź"), Command.EXIT, 3);
		addCommand(next);
		addCommand(back);
		addCommand(exit);
		// The network command exists only when the host reports a choice; otherwise the field
		// stays null, and commandAction treats any command other than next, back and exit as the
		// network command.
		if (host.bbHasNetworkChoice()) addCommand(network = new Command(tr("Network", "Netzwerk", "Netwerk", "Sieć"), Command.SCREEN, 4));
		setCommandListener(this);
	}

	String tr(String en, String de, String nl, String pl) { return Tics.tr(host.bbLanguage(), en, de, nl, pl); }

	void showUser(String user) {
		prompt = tr("Username", "Benutzername", "Gebruikersnaam", "Nazwa użytkownika");
		show(1, user);
	}

	void showMethods(String user, String[] codes, String[] labels) {
		this.codes = codes;
		this.labels = labels;
		// Resets to the first row so that a shorter new list cannot leave choice past its end.
		choice = 0;
		prompt = "@" + user;
		show(2, "");
	}

	void showCredential(String method, String label) {
		this.method = method;
		prompt = label;
		show(3, "");
	}

	/**
	 * Clears the buffer before appending, so level 1 can be prefilled with a name while levels 2
	 * and 3 start blank. setCurrent runs on every call because the host may have shown other
	 * screens, such as an error, in between.
	 */
	void show(int level, String value) {
		this.level = level;
		text.setLength(0);
		text.append(value);
		host.bbDisplay().setCurrent(this);
		repaint();
	}

	/**
	 * At level 2 the code is sent, not the label. Any level other than 1 or 2 sends the secret
	 * together with the method stored by showCredential.
	 */
	void submit() {
		if (level == 1) host.bbSubmitUsername(text.toString());
		else if (level == 2) host.bbChooseMethod(codes[choice]);
		else host.bbSubmitCredential(method, text.toString());
	}

	protected void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		// Font height plus 6 px; this serves as the header height, the row pitch and the input box
		// height.
		int line = font.getHeight() + 6;
		g.setColor(TicsCanvas.BG);
		g.fillRect(0, 0, w, h);
		g.setColor(TicsCanvas.HEADER);
		g.fillRect(0, 0, w, line + 4);
		g.setColor(TicsCanvas.ACCENT);
		g.fillRect(0, line + 2, w, 2);
		g.setFont(bold);
		g.setColor(0xffffff);
		g.drawString(title, 6, 3, Graphics.TOP | Graphics.LEFT);
		g.setColor(TicsCanvas.CYAN);
		g.drawString(prompt, 6, line + 10, Graphics.TOP | Graphics.LEFT);
		g.setFont(font);
		// Content starts two lines plus 10 px down, below the prompt, which is drawn at line + 10.
		int y = line * 2 + 10;
		if (level == 2) {
			for (int i = 0; i < labels.length; i++, y += line) {
				g.setColor(i == choice ? TicsCanvas.FOCUS : TicsCanvas.SURFACE);
				g.fillRect(4, y, w - 8, line - 2);
				g.setColor(i == choice ? 0xffffff : TicsCanvas.GREY);
				g.drawString(labels[i], 10, y + 2, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			String shown = text.toString();
			// Only a password at level 3 is masked, with one '*' per character; authenticator and
			// email codes are shown as typed.
			if ("password".equals(method) && level == 3) {
				StringBuffer mask = new StringBuffer();
				while (mask.length() < shown.length()) mask.append('*');
				shown = mask.toString();
			}
			g.setColor(TicsCanvas.ACCENT);
			g.drawRect(4, y, w - 9, line);
			g.setColor(0xffffff);
			g.drawString(shown + "_", 8, y + 3, Graphics.TOP | Graphics.LEFT);
		}
		if (host.bbHasNetworkChoice()) {
			g.setColor(TicsCanvas.GREY);
			g.drawString(tr("Network", "Netzwerk", "Netwerk", "Sieć") + ": " + host.bbNetworkLabel(), 6, h - line, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected void keyPressed(int key) {
		int action = 0;
		// getGameAction throws for key codes it does not know; action then stays 0.
		try { action = getGameAction(key); } catch (Exception ignored) {}
		// Order matters: at levels 1 and 3 any key code of 32 or more is typed as a character
		// before the game-action tests run. Only codes below 32, such as 8 and 13, or negative
		// codes such as -8, can delete or submit there. At level 2 printable keys fall through to
		// UP, DOWN and FIRE.
		if (level != 2 && key >= 32) text.append((char) key);
		else if (key == -8 || key == 8) { if (text.length() > 0) text.setLength(text.length() - 1); }
		else if (level == 2 && action == UP) choice = Math.max(0, choice - 1);
		else if (level == 2 && action == DOWN) choice = Math.min(labels.length - 1, choice + 1);
		else if (action == FIRE || key == 10 || key == 13) { submit(); return; }
		repaint();
	}

	public void commandAction(Command c, Displayable d) {
		// back passes the current level so the host can choose the previous step.
		if (c == next) submit();
		else if (c == back) host.bbBack(level);
		else if (c == exit) host.bbExit();
		else { host.bbCycleNetwork(); repaint(); }
	}
}
