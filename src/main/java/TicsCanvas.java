/*
 * Draws and drives the app's main screen on a MIDP canvas: a header with brand and version, then
 * either a scrolling list of rows or a single-post reader, chosen by app.screen (2 is the reader,
 * 3 the menu rows, 4 the stalk rows, anything else the posts timeline). layout derives fonts and
 * the header, row, footer and reaction-strip heights from the width and caches them; paint and
 * pointerPressed both call it, so drawing and hit testing use the same geometry. The key and
 * pointer handlers change app.selected, app.first, readerScroll and reactionFocus, then repaint,
 * and paintReader stores app.canvasContent, which maxScroll reads to bound later scrolling.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class TicsCanvas extends Canvas {
	/**
	 * Colours are 0xRRGGBB values; TicsSplash reuses several of them.
	 */
	static final int BG = 0x000000, HEADER = 0x330033, ACCENT = 0xff55cc;
	static final int CYAN = 0x00ccff, WHITE = 0xeeeeee, GREY = 0x888888;
	static final int SURFACE = 0x100c14, FOCUS = 0x24334a, LINE = 0x36243c;
	Tics app;
	Font tiny = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), bold =
	Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * readerScroll is the reader's pixel offset, and reactionFocus picks the positive button (0)
	 * or GFY (1). layoutW starts at -1 so the first layout call always runs, and the height
	 * defaults apply only until then.
	 */
	int readerScroll, reactionFocus, layoutW=-1, headerH=19, rowH=34, footerH=12, reactionH=16;
	/**
	 * pressedRow stays -1 unless a press lands on the row that was already selected; pressY and
	 * pressScroll snapshot the press so a drag can scroll relative to it.
	 */
	int pressedRow=-1, pressY, pressScroll;
	boolean roomy, dragged;
	TicsCanvas(Tics app) {
		this.app = app;
		setFullScreenMode(false);
	}
	/**
	 * The result is cached per width, so repeated paints at the same width reuse it. Widths of 300
	 * or more switch to medium fonts and wider margins. For example, a roomy bold height of 15
	 * gives headerH = max(19, 27) = 27.
	 */
	void layout(int w) {
		if (w == layoutW) return;
		layoutW = w;
		roomy = w >= 300;
		int size = roomy ? Font.SIZE_MEDIUM : Font.SIZE_SMALL;
		tiny = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
		bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, size);
		headerH = Math.max(19, bold.getHeight() + (roomy ? 12 : 5));
		rowH = Math.max(roomy ? 44 : 34, bold.getHeight() + tiny.getHeight() + (roomy ? 14 : 7));
		footerH = Math.max(12, tiny.getHeight() + (roomy ? 8 : 2));
		// The reaction strip must fit the tallest of the four reaction icons; missing icons count
		// as 0.
		int iconH = Math.max(imageH(app.dolleOnIcon),
		Math.max(imageH(app.dolleOffIcon), Math.max(imageH(app.gfyOnIcon), imageH(app.gfyOffIcon))));
		reactionH = Math.max(roomy ? 30 : 16, Math.max(tiny.getHeight() + (roomy ? 12 : 3), iconH + (roomy ? 8 : 0)));
	}
	protected void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		layout(w);
		g.setColor(BG);
		g.fillRect(0, 0, w, h);
		g.setColor(HEADER);
		g.fillRect(0, 0, w, headerH);
		g.setColor(ACCENT);
		g.fillRect(0, headerH - 2, w, 2);
		int side = roomy ? 8 : 3;
		// The brand width includes 17 pixels for the logo when one is present, so centring covers
		// logo and text together.
		int brand = bold.stringWidth("Tics") + (app.logoSmall == null ? 0 : 17);
		int version = tiny.stringWidth("0.2.12");
		int brandX = (w - brand) / 2;
		int versionX = w - side - version - 3;
		// The brand is centred unless it would run into the version text. Then it ends just before
		// the version but never starts left of the margin. With w=100, side=3, brand=40 and
		// version=30, versionX is 64, brandX 30 would end at 70, so it moves to 24.
		if (brandX + brand > versionX) brandX = Math.max(side, versionX - brand);
		g.setFont(bold);
		g.setColor(WHITE);
		// The logo takes 17 pixels before the brand text, matching the width added above.
		if (app.logoSmall != null) g.drawImage(app.logoSmall, brandX, (headerH - 14) / 2, Graphics.TOP | Graphics.LEFT);
		g.drawString("Tics", brandX + (app.logoSmall == null ? 0 : 17), (headerH - bold.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		g.setFont(tiny);
		g.setColor(GREY);
		// The version ends at the side margin.
		g.drawString("0.2.12", w - side, (headerH - tiny.getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);
		if (app.screen == 2) paintReader(g, w, h);
		else paintRows(g, w, h);
	}
	void paintRows(Graphics g, int w, int h) {
	Vector rows = app.screen == 3 ? app.menuRows : app.screen == 4 ? app.stalkRows : app.posts;
	// visible is how many whole rows fit between the list top and the footer, at least 1. With
	// h=320, listY=23, footerH=12 and rowH=34, it is 285/34 = 8.
	int pad = roomy ? 8 : 2, listY = headerH + (roomy ? 8 : 4), visible = Math.max(1, (h - listY - footerH) / rowH);
	// These two checks slide the window so the selection stays on screen. With 8 visible rows,
	// first=0 and selected=10, first becomes 3.
	if (app.selected < app.first) app.first = app.selected;
	if (app.selected >= app.first + visible) app.first = app.selected - visible + 1;
	int yPos = listY;
	// The loop stops at the end of the rows or at the first row that would overlap the footer.
	for (int i = app.first; i < rows.size() && yPos + rowH <= h - footerH; i++, yPos += rowH) {
		boolean sel = i == app.selected;
		g.setColor(sel ? FOCUS : SURFACE); g.fillRect(pad, yPos, w - pad * 2, rowH - (roomy ? 4 : 2));
		g.setColor(sel ? CYAN : LINE); g.drawRect(pad, yPos, w - pad * 2 - 1, rowH - (roomy ? 5 : 3));
		int textX = pad + (roomy ? 8 : 4), textY = yPos + (roomy ? 6 : 3), textW = w - textX - pad - 3;
		String title, detail;
		if (app.screen == 3 || app.screen == 4) {
			TicsRow row = (TicsRow)rows.elementAt(i);
			title = row.title; detail = row.desc;
			g.setFont(bold); g.setColor(sel ? WHITE : ACCENT);
			g.drawString(clip(title, textW, bold), textX, textY, Graphics.TOP | Graphics.LEFT);
		} else {
			TicPost post = (TicPost)app.posts.elementAt(i);
			// drawAuthor returns the x after the name and badge, so the mood can follow it on the
			// same line.
			int end = drawAuthor(g, "", post.from, post.verified, textX, textY, textW, sel ? WHITE : ACCENT);
			// The mood is drawn only when more than 4 pixels remain, and it is clipped to the
			// remaining width.
			if (post.mood.length() > 0 && end < textX + textW - 4) {
				g.setFont(bold); g.setColor(sel ? WHITE : ACCENT);
				g.drawString(clip(" · " + post.mood, textX + textW - end, bold), end, textY, Graphics.TOP | Graphics.LEFT);
			}
			// The detail line falls back from the message to the retic text, then to a translated
			// media label. clean strips bracket markup and newlines so it fits one line.
			detail = clean(post.message.length() > 0 ? post.message :
			post.retic.length() > 0 ? "Retic: " + post.retic :
			app.tr("Media Tic", "Medien-Tic", "Media-Tic", "Tic multimedialny"));
		}
		g.setFont(tiny); g.setColor(sel ? WHITE : GREY);
		g.drawString(clip(detail, textW, tiny), textX, textY + bold.getHeight() + (roomy ? 4 : 1), Graphics.TOP | Graphics.LEFT);
	}
		g.setColor(GREY); g.setFont(tiny);
		String foot = app.screen == 3
			? "5 " + app.tr("select", "wählen", "kiezen", "wybierz") + " · 0 " + app.tr("back", "zurück", "terug", "wstecz")
			: app.screen == 4
			? app.tr("Shortcuts only; feeds stay online", "Nur Verknüpfungen; Feeds bleiben online",
			"Alleen snelkoppelingen; feeds blijven online", "Tylko skróty; kanały pozostają online")
			: app.activeStalkId.length() > 0
			? app.activeStalkName + " · " + app.totalTics + " Tics" : app.status + " · " + app.totalTics + " Tics";
		g.drawString(clip(foot, w - (roomy ? 16 : 6), tiny), roomy ? 8 : 3, h - footerH + (footerH - tiny.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	}
	void paintReader(Graphics g, int w, int h) {
		TicPost post = app.current;
		if (post == null) return;
		int pad = roomy ? 8 : 4;
		// Subtracting readerScroll shifts all content up as the reader scrolls. The clip on the
		// next line keeps it out of the header, the footer and the reaction strip with its 3-pixel
		// gap.
		int y = headerH + (roomy ? 8 : 3) - readerScroll;
		g.setClip(0, headerH, w, h - headerH - footerH - reactionH - 3);
		drawAuthor(g, "", post.from, post.verified, pad, y, w - pad * 2, ACCENT);
		y += bold.getHeight() + 2;
		g.setFont(tiny); g.setColor(GREY);
		g.drawString(clip(ago(post.time) + " · " + post.vibes + " " + app.positiveLabel()
			+ " · " + post.gfys + " GFY" + (post.pack.length() > 0 ? " · " + post.pack : ""), w - pad * 2, tiny), pad, y, Graphics.TOP | Graphics.LEFT);
		y += tiny.getHeight() + 2;
		g.drawString(post.replies + " " + app.tr("replies", "Antworten", "reacties", "odpowiedzi"), pad, y, Graphics.TOP | Graphics.LEFT);
		y += tiny.getHeight() + 3;
		if (post.source.length() > 0) {
			g.setColor(CYAN);
			g.drawString(app.tr("Posted from", "Gepostet von", "Geplaatst vanaf", "Wysłano z"), pad, y, Graphics.TOP | Graphics.LEFT);
			y += tiny.getHeight();
			g.drawString(clip(post.source, w - pad * 2, tiny), pad, y, Graphics.TOP | Graphics.LEFT);
			y += tiny.getHeight() + 4;
		}
		if (post.quote.length() > 0) {
			// The quote box is two text lines plus 6 pixels tall; advancing by 10 leaves a 4-pixel
			// gap below it.
			g.setColor(0x221a2a); g.fillRect(3, y, w - 6, tiny.getHeight() * 2 + 6);
			g.setColor(CYAN);
			g.drawString(app.tr("Quote", "Zitat", "Citaat", "Cytat") + " @" + post.quoteFrom, 6, y + 2, Graphics.TOP | Graphics.LEFT);
			g.setColor(WHITE); g.drawString(Tics.shortText(TicsCanvas.clean(post.quote), 44), 6, y + tiny.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
			y += tiny.getHeight() * 2 + 10;
		}
		if (post.retic.length() > 0) {
			g.setColor(CYAN); g.drawString("Retic @" + post.reticFrom, 4, y, Graphics.TOP | Graphics.LEFT); y += tiny.getHeight() + 2;
		}
		// RichPaint.draw returns the y below what it drew, which becomes the next drawing
		// position.
		y = RichPaint.draw(g, post.message.length() > 0 ? post.message : post.retic, pad, y, w - pad * 2, roomy ? 0 : 8);
		if (post.imageUrl.length() > 0) {
			y += 3;
			if (post.image != null) {
				g.drawImage(post.image, w / 2, y, Graphics.TOP | Graphics.HCENTER); y += post.image.getHeight() + 6;
			} else {
				g.setColor(post.imageFailed ? 0xffcc66 : CYAN);
				g.drawString(post.imageFailed
					? app.tr("[picture unavailable inline]", "[Bild inline nicht verfügbar]",
					"[afbeelding inline niet beschikbaar]", "[obraz niedostępny inline]")
					: app.tr("[loading picture...]", "[Bild wird geladen...]", "[afbeelding laden...]",
					"[ładowanie obrazu...]"), 4, y, Graphics.TOP | Graphics.LEFT);
				y += tiny.getHeight() + 6;
			}
		}
		for (int i = 0; i < post.polls.size(); i++) {
			TicPoll poll = (TicPoll)post.polls.elementAt(i);
			// Polls flagged mine are drawn with [x] in the accent colour, and others with [ ].
			g.setColor(poll.mine ? ACCENT : CYAN);
			g.drawString((poll.mine ? "[x] " : "[ ] ") + Tics.shortText(poll.text, 34) + " (" + poll.votes + ")", 4, y, Graphics.TOP | Graphics.LEFT);
			y += tiny.getHeight() + 2;
		}
		if (post.thread.size() > 0) { y += 6; g.setColor(LINE); g.drawLine(pad, y, w - pad, y); y += 5; }
		for (int i = 0; i < post.thread.size(); i++) {
			TicReply reply = (TicReply)post.thread.elementAt(i);
			// Replies that have a parent are prefixed with an arrow.
			drawAuthor(g, reply.parent.length() > 0 ? "↳ " : "", reply.from, reply.verified, pad, y, w - pad * 2, ACCENT);
			y += bold.getHeight();
			g.setFont(tiny);
			y = RichPaint.draw(g, reply.message, pad + 3, y, w - pad * 2 - 3, roomy ? 0 : 8);
			if (reply.source.length() > 0) {
				g.setColor(CYAN);
				g.drawString(app.tr("Posted from", "Gepostet von", "Geplaatst vanaf", "Wysłano z"), pad + 3, y, Graphics.TOP | Graphics.LEFT);
				y += tiny.getHeight();
				g.drawString(clip(reply.source, w - pad * 2 - 3, tiny), pad + 3, y, Graphics.TOP | Graphics.LEFT);
				y += tiny.getHeight() + 2;
			}
			y += 5;
		}
		// readerScroll is added back to get the unscrolled content bottom, plus room for the
		// reaction strip and footer, and never less than the screen. maxScroll therefore depends
		// on the latest paint.
		app.canvasContent = Math.max(h, y + readerScroll + reactionH + footerH + 5);
		// The clip is reset so the reaction buttons and footer draw outside the scrolled area.
		g.setClip(0, 0, w, h);
		// With GFY enabled, the strip splits into two buttons with three margins. The second
		// button's width absorbs any odd pixel: with w=240 and bx=3, bw=115, and the second starts
		// at 121 and is 116 wide, ending at 237 = w - bx.
		int bx = roomy ? 8 : 3, bw = app.canGfy ? (w - bx * 3) / 2 : w - bx * 2;
		int by = h - footerH - reactionH - 2;
		reactionButton(g, bx, by, bw, app.positiveLabel(), post.vibed ? app.dolleOnIcon : app.dolleOffIcon,
		post.vibed, ACCENT, reactionFocus == 0);
		if (app.canGfy) reactionButton(g, bx * 2 + bw, by, w - bw - bx * 3, "GFY",
		post.gfyd ? app.gfyOnIcon : app.gfyOffIcon, post.gfyd, 0xff5555, reactionFocus == 1);
		g.setColor(GREY); g.setFont(tiny);
		g.drawString(clip(app.tr(
			"←→ choose · centre react · 0 back", "←→ wählen · Mitte reagieren · 0 zurück",
			"←→ kiezen · midden reageren · 0 terug", "←→ wybór · środek reaguj · 0 wstecz"),
			w - bx * 2, tiny), bx, h - footerH + (footerH - tiny.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	}
	/**
	 * accent is used for the fill when on and for the border when not selected.
	 */
	void reactionButton(Graphics g, int x, int y, int w, String label, Image icon, boolean on, int accent, boolean sel) {
		g.setColor(on ? accent : SURFACE); g.fillRect(x, y, w, reactionH);
		g.setColor(sel ? WHITE : accent); g.drawRect(x, y, w, reactionH);
		// A selected button gets a second, inner rectangle, giving it a double white border.
		if (sel && w > 4) g.drawRect(x + 1, y + 1, w - 2, reactionH - 2);
		g.setFont(tiny);
		// The label is clipped to the button width less 9 pixels and less the icon plus its
		// 3-pixel gap; icon and text are then centred together as one box.
		String text = clip(label, Math.max(1, w - 9 - (icon == null ? 0 : icon.getWidth() + 3)), tiny);
		int box = (icon == null ? 0 : icon.getWidth() + 3) + tiny.stringWidth(text), xPos = x + (w - box) / 2;
		if (icon != null) g.drawImage(icon, xPos, y + (reactionH - icon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		g.setColor(on ? BG : WHITE); g.drawString(text, xPos + (icon == null ? 0 : icon.getWidth() + 3),
		y + (reactionH - tiny.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	}
	int drawAuthor(Graphics g, String prefix, String from, boolean verified, int x, int y, int width, int color) {
		g.setFont(bold);
		// The badge takes 14 pixels when the image exists, or the width of " *" plus 1 when the
		// text fallback is used. The name is clipped to leave that room.
		int badge = verified ? (app.verifiedBadge == null ? bold.stringWidth(" *") + 1 : 14) : 0;
		String name = clip(prefix + "@" + from, Math.max(1, width - badge), bold);
		g.setColor(color); g.drawString(name, x, y, Graphics.TOP | Graphics.LEFT);
		int end = x + bold.stringWidth(name);
		if (verified) {
			if (app.verifiedBadge != null) g.drawImage(app.verifiedBadge, end + 2,
				y + Math.max(0, (bold.getHeight() - app.verifiedBadge.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
			else { g.setColor(CYAN); g.drawString(" *", end, y, Graphics.TOP | Graphics.LEFT); }
			end += badge;
		}
		return end;
	}
	/**
	 * canvasContent already holds the room for the reaction strip and footer, so the last content
	 * line can scroll above them.
	 */
	int maxScroll() { return Math.max(0, app.canvasContent - getHeight()); }
	/**
	 * Advances by the visible content height (screen minus header, reaction strip and footer), at
	 * least 20 pixels, clamped to maxScroll.
	 */
	void pageDown() { readerScroll = Math.min(maxScroll(), readerScroll + Math.max(20, getHeight() - headerH - reactionH - footerH)); repaint(); }
	protected void keyPressed(int key) {
		// getGameAction can throw for a key code with no mapping; action then stays 0, so only
		// digit keys match.
		int action = 0; try { action = getGameAction(key); } catch (Exception ignored) {}
		if (key == '7' && app.screen != 3) { app.refreshCurrent(); return; }
		if (app.screen == 2) {
			// Up and down scroll by two small-text lines, at least 20 pixels, clamped between 0
			// and maxScroll.
			int step = Math.max(20, tiny.getHeight() * 2);
			if (action == Canvas.UP || key == '2') readerScroll = Math.max(0, readerScroll - step);
			else if (action == Canvas.DOWN || key == '8') readerScroll = Math.min(maxScroll(), readerScroll + step);
			else if (action == Canvas.LEFT) reactionFocus = 0;
			else if (action == Canvas.RIGHT && app.canGfy) reactionFocus = 1;
			else if (action == Canvas.FIRE || key == '5') {
				// The centre key toggles whichever reaction has focus. Focus 1 counts only while
				// GFY is enabled, so it otherwise toggles the positive reaction. These branches
				// return without the repaint below.
				if (reactionFocus == 1 && app.canGfy) app.toggleGfy(); else app.togglePositive();
				return;
			}
			else if (key == '4') { app.togglePositive(); return; }
			else if (key == '6' && app.canGfy) { app.toggleGfy(); return; }
			else if (key == '0') app.showTimeline(); else if (key == '1') app.showMenu();
			repaint(); return;
		}
		Vector rows = app.screen == 3 ? app.menuRows : app.screen == 4 ? app.stalkRows : app.posts;
		if (action == Canvas.UP || key == '2') app.selected = Math.max(0, app.selected - 1);
		else if (action == Canvas.DOWN || key == '8') app.selected = Math.min(Math.max(0, rows.size() - 1), app.selected + 1);
		else if (action == Canvas.FIRE || key == '5') app.activate();
		else if (key == '0') { if (app.screen == 3) app.closeMenu(); else if (app.screen == 4) app.showTimeline(); else app.destroyApp(true); }
		else if (key == '1') app.showMenu();
		repaint();
	}
	protected void pointerPressed(int x, int y) {
		// layout runs here because a press can arrive before any paint at the current width, and
		// the hit tests need current heights.
		layout(getWidth()); pressedRow = -1; pressY = y; pressScroll = readerScroll; dragged = false;
		if (app.screen == 2) {
			// This repeats paintReader's reaction-strip geometry so taps match the drawn buttons.
			int side = roomy ? 8 : 3, yPos = getHeight() - footerH - reactionH - 2;
			int width = app.canGfy ? (getWidth() - side * 3) / 2 : getWidth() - side * 2;
			if (y >= yPos && y <= yPos + reactionH) {
				if (x >= side && x <= side + width) { reactionFocus = 0; app.togglePositive(); }
				else if (app.canGfy && x >= side * 2 + width) { reactionFocus = 1; app.toggleGfy(); }
			}
			return;
		}
		Vector rows = app.screen == 3 ? app.menuRows : app.screen == 4 ? app.stalkRows : app.posts;
		int start = headerH + (roomy ? 8 : 4);
		if (y < start || y >= getHeight() - footerH) return;
		// The row index comes from the offset below the list top divided by the row height,
		// counted from app.first.
		int index = app.first + (y - start) / rowH;
		if (index < 0 || index >= rows.size()) return;
		// A first tap only selects a row. A tap on the already-selected row arms pressedRow, and
		// pointerReleased then activates it.
		pressedRow = index == app.selected ? index : -1; app.selected = index; repaint();
	}
	protected void pointerDragged(int x, int y) {
		if (app.screen != 2) return;
		int moved = pressY - y;
		// Movement of more than 4 pixels either way turns the press into a drag. Once dragged,
		// scrolling follows the pointer from the scroll position at press time.
		if (moved > 4 || moved < -4) { dragged = true; }
		if (dragged) {
			readerScroll = pressScroll + moved;
			if (readerScroll < 0) readerScroll = 0; if (readerScroll > maxScroll()) readerScroll = maxScroll();
			repaint();
		}
	}
	protected void pointerReleased(int x, int y) {
		// A release that ends a drag only clears the flag, so scrolling never activates a row.
		if (dragged) { dragged = false; return; }
		if (pressedRow >= 0) { int row = pressedRow; pressedRow = -1; if (row == app.selected) app.activate(); }
	}
	static String clip(String text, int width, Font font) {
		if (text == null) return "";
		if (font.stringWidth(text) <= width) return text;
		int end = text.length();
		while (end > 0 && font.stringWidth(text.substring(0, end) + "...") > width) end--;
		return text.substring(0, end) + "...";
	}

	static int imageH(Image image) { return image == null ? 0 : image.getHeight(); }

	// drops [...] markup and flattens line breaks
	static String clean(String text) {
		StringBuffer out = new StringBuffer(); boolean skip = false;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// Everything from '[' through the next ']' is dropped, and a '[' with no closing ']'
			// drops the rest. A ']' outside brackets is kept. For example, "a[b]c\nd" becomes "ac
			// d".
			if (ch == '[') { skip = true; continue; }
			if (ch == ']' && skip) { skip = false; continue; }
			if (!skip) out.append(ch);
		}
		return out.toString().replace('\n', ' ');
	}
	String ago(long epoch) {
		// epoch is in seconds. Whole units are truncated, so 7199 seconds gives "1h". Any delta
		// under 60, including a time in the future, reads as now.
		long now = System.currentTimeMillis()/1000;
		long delta = now - epoch;
		if (delta < 60) return app.tr("now", "jetzt", "nu", "teraz");
		if (delta < 3600) return delta/60 + "m";
		if (delta < 86400) return delta/3600 + "h";
		return delta/86400 + "d";
	}
}
