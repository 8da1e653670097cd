/*
 * Turns bracket-tag markup into styled word runs and paints them with word wrapping. greentext
 * first wraps lines that start with '>' in green color tags. parse then walks the text while
 * keeping the current style, color and decoration state, and emits a RichWord at each space,
 * newline or recognised tag. draw lays those words out left to right, starts a new line when a
 * word would pass the width, and returns the y just below the last line.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class RichPaint {
	static int draw(Graphics g, String source, int x0, int y, int width, int size) {
		Vector words = parse(source);
		// Base line height is the plain system font at the requested size plus 2 pixels; headings
		// may raise it below.
		int x = x0, line = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size).getHeight() + 2;
		for (int i = 0; i < words.size(); i++) {
			RichWord word = (RichWord)words.elementAt(i);
			if ("\n".equals(word.text)) { x = x0; y += line; continue; }
			// Headings change size: a medium base gives large headings, and any other base gives
			// medium.
			int fontSize = word.heading ? (size == Font.SIZE_MEDIUM ? Font.SIZE_LARGE : Font.SIZE_MEDIUM) : size;
			Font f = Font.getFont(word.mono ? Font.FACE_MONOSPACE : Font.FACE_SYSTEM, word.style, fontSize);
			int w = f.stringWidth(word.text);
			// Wrapping needs x > x0, so a word wider than the whole width is still drawn alone at
			// the line start instead of wrapping forever.
			if (x > x0 && x + w > x0 + width) { x = x0; y += line; }
			g.setFont(f);
			g.setColor(word.color);
			g.drawString(word.text, x, y, Graphics.TOP | Graphics.LEFT);
			// Underline sits on the bottom pixel row of the font; strike-through sits at half the
			// font height.
			if (word.underline) g.drawLine(x, y + f.getHeight() - 1, x + w, y + f.getHeight() - 1);
			if (word.strike) g.drawLine(x, y + f.getHeight() / 2, x + w, y + f.getHeight() / 2);
			x += w;
			// Once a heading is drawn, the taller line height applies to every later line break in
			// this call and never shrinks back.
			if (word.heading) line = Math.max(line, f.getHeight() + 3);
		}
		// Adds a 3-pixel gap below the final line so the caller can stack the next block there.
		return y + line + 3;
	}
	static Vector parse(String in) {
		String text = greentext(in);
		Vector out = new Vector();
		int style = Font.STYLE_PLAIN;
		int color = TicsCanvas.WHITE;
		boolean underline = false, strike = false, mono = false;
		boolean heading = false;
		StringBuffer plain = new StringBuffer();
		// Runs one pass past the end and feeds a space character there, so the last pending word
		// goes through the same separator path.
		for (int i = 0; i <= text.length(); i++) {
			char c = i < text.length() ? text.charAt(i) : ' ';
			if (c == '[') {
				int end = text.indexOf(']', i);
				// A '[' with no later ']' is not a tag and falls through to be kept as a plain
				// character.
				if (end > i) {
					// Pending text is flushed first so it keeps the style that was active before
					// this tag.
					flush(out, plain, style, color, underline, strike, mono, heading);
					String tag = text.substring(i + 1, end).toLowerCase();
					if ("b".equals(tag)) style |= Font.STYLE_BOLD;
					else if ("/b".equals(tag)) style &= ~Font.STYLE_BOLD;
					else if ("i".equals(tag)) style |= Font.STYLE_ITALIC;
					else if ("/i".equals(tag)) style &= ~Font.STYLE_ITALIC;
					else if ("u".equals(tag)) underline = true;
					else if ("/u".equals(tag)) underline = false;
					else if ("s".equals(tag)) strike = true;
					else if ("/s".equals(tag)) strike = false;
					else if ("code".equals(tag)) { mono = true; color = 0xFFCC66; }
					else if ("/code".equals(tag)) { mono = false; color = TicsCanvas.WHITE; }
					else if (tag.startsWith("font=mono")) mono = true;
					else if (tag.startsWith("font=")) mono = false;
					else if ("/font".equals(tag)) mono = false;
					else if ("h1".equals(tag) || "h2".equals(tag) || "h3".equals(tag)) { heading = true; style |= Font.STYLE_BOLD; }
					else if ("/h1".equals(tag) || "/h2".equals(tag) || "/h3".equals(tag)) { heading = false; style &= ~Font.STYLE_BOLD; }
					else if (tag.startsWith("color=#")) {
						// Reads hex after "color=#", e.g. "[color=#FF0000]" gives 0xFF0000;
						// unparsable hex falls back to white.
						try { color = Integer.parseInt(tag.substring(7), 16); }
						catch (Exception e) { color = TicsCanvas.WHITE; }
					} else if ("/color".equals(tag)) color = TicsCanvas.WHITE;
					else if (tag.startsWith("img:")) out.addElement(new RichWord("\n", style, color, underline, strike, mono, heading));
					else { plain.append(c); continue; }
					// Jump to the ']'; the loop's increment then moves past it.
					i = end;
					continue;
				}
			}
			// A newline flushes the pending word, then adds a "\n" marker word that draw treats as
			// a line break.
			if (c == '\n') {
				flush(out, plain, style, color, underline, strike, mono, heading);
				out.addElement(new RichWord("\n", style, color, underline, strike, mono, heading));
			}
			else if (Tics.space(c)) { plain.append(' '); flush(out, plain, style, color, underline, strike, mono, heading); }
			else plain.append(c);
		}
		return out;
	}
	/**
	 * Only a '>' as the first character of a line starts green; the '>' itself is kept, and the
	 * color is closed before the newline or at the end of text.
	 */
	static String greentext(String text) {
		if (text == null) return "";
		StringBuffer out = new StringBuffer();
		boolean lineStart = true;
		boolean green = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (lineStart && c == '>') { out.append("[color=#55FF55]"); green = true; }
			if (c == '\n') {
				if (green) out.append("[/color]");
				out.append(c);
				lineStart = true;
				green = false;
			} else { out.append(c); lineStart = false; }
		}
		if (green) out.append("[/color]");
		return out.toString();
	}
	/**
	 * Does nothing on an empty buffer. Words starting with a URL scheme or '#' get a fixed color
	 * for this word only, and the buffer is cleared for the next word.
	 */
	static void flush(Vector out, StringBuffer text, int style, int color, boolean underline, boolean strike, boolean mono, boolean heading) {
		if (text.length() == 0) return;
		String s = text.toString();
		if (s.startsWith("http://") || s.startsWith("https://")) color = TicsCanvas.CYAN;
		else if (s.startsWith("#")) color = 0xFFCC00;
		out.addElement(new RichWord(s, style, color, underline, strike, mono, heading));
		text.setLength(0);
	}
}
