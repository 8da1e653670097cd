/*
 * Draws a title in a caller-chosen colour over a word-wrapped message on a caller-chosen
 * background. Any key press, or the single back command, puts the stored back displayable on
 * screen again.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen error: the title in the accent colour over the wrapped message; the back command or
 * any key returns to back.
 */
class TSErrorCanvas extends Canvas implements CommandListener {
	Display display;
	String title, message;
	Displayable back;
	int bg, accent;

	TSErrorCanvas(Display display, String title, String message, Displayable back, int bg, int accent, String backLabel) {
		this.display = display;
		this.title = title;
		this.message = message;
		this.back = back;
		this.bg = bg;
		this.accent = accent;
		addCommand(new Command(backLabel, Command.BACK, 1));
		setCommandListener(this);
	}

	protected void paint(Graphics g) {
		int w = getWidth();
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setColor(bg);
		g.fillRect(0, 0, w, getHeight());
		g.setColor(accent);
		g.setFont(bold);
		g.drawString(title, 4, 4, Graphics.TOP | Graphics.LEFT);
		g.setColor(TicsCanvas.WHITE);
		g.setFont(font);
		// The message starts 10 px below the height of the bold title font.
		int y = bold.getHeight() + 10;
		String[] words = Tics.split(message, ' ');
		String line = "";
		for (int i = 0; i < words.length; i++) {
			String longer = line.length() == 0 ? words[i] : line + " " + words[i];
			// Greedy wrapping: a word joins the line while the result fits in w - 8 (4 px each
			// side). A line holding one word is never broken, even when it is wider than the
			// screen.
			if (line.length() > 0 && font.stringWidth(longer) > w - 8) {
				g.drawString(line, 4, y, Graphics.TOP | Graphics.LEFT);
				y += font.getHeight();
				longer = words[i];
			}
			line = longer;
		}
		// The last line is drawn after the loop; an empty message draws an empty string.
		g.drawString(line, 4, y, Graphics.TOP | Graphics.LEFT);
	}

	protected void keyPressed(int key) { display.setCurrent(back); }

	public void commandAction(Command c, Displayable d) { display.setCurrent(back); }
}
