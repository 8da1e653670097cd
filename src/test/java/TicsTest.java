/*
 * Drives the Tics MIDlet end to end against the in-memory TicsServer: one app is started through
 * Host and shared by every test, so each test begins from the screen, session and server data the
 * previous one left. Small helpers act like a user. enter types into the shown TextBox, choose
 * picks a List entry, open reads a timeline row, and paint renders the canvas offscreen for pixel
 * checks. Most steps end in Host.waitFor with a condition rather than assuming when the app has
 * changed. The expected counts and fields come from the posts, users and codes the server seeds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.Supplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Tics as the host starts it, one test a job, in the order a user meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TicsTest {
	/**
	 * The first letter of each test name sets the run order under NAME_ASCENDING. Later tests
	 * depend on earlier ones; for example, c and d leave ada signed in for g to l.
	 */
	static Tics app;

	@BeforeClass
	public static void start() throws Exception {
		app = Host.start("Tics");
	}

	static Displayable shown() { return app.display.getCurrent(); }

	/**
	 * Puts a screen back after an alert and waits until it is the one shown, so the next enter
	 * acts on it and not on the alert.
	 */
	static void show(Displayable screen) throws Exception {
		app.display.setCurrent(screen);
		Host.waitFor(() -> shown() == screen);
	}

	/**
	 * The cast throws ClassCastException if an Alert or List is up, so callers must first wait for
	 * a TextBox.
	 */
	static void enter(String text) throws Exception {
		((TextBox) shown()).setString(text);
		Host.fire(shown(), app.next);
	}

	static void choose(int index) throws Exception {
		Host.waitFor(() -> shown() instanceof List);
		((List) shown()).setSelectedIndex(index, true);
		Host.fire(shown(), List.SELECT_COMMAND);
	}

	/**
	 * The secret is a Supplier because authenticator and email codes only exist once the server
	 * makes them during this sign-in. It is read only after the credential box shows.
	 */
	static void signIn(String user, int method, Supplier<String> secret) throws Exception {
		enter(user);
		choose(method);
		Host.waitFor(() -> shown() == app.credentialBox);
		enter(secret.get());
		Host.waitFor(() -> shown() == app.canvas && app.posts.size() > 0 && app.status.equals("@" + user));
	}

	/**
	 * The status check ties the wait to ada being the signed-in user. The imageLoading check keeps
	 * picture assertions from running before the load ends.
	 */
	static void open(int index) throws Exception {
		app.showTimeline();
		app.selected = index;
		app.canvas.keyPressed('5');
		Host.waitFor(() -> app.screen == 2 && app.current.id.equals(((TicPost) app.posts.elementAt(index)).id) && app.status.equals("@ada")
			&& !app.current.imageLoading);
	}

	/**
	 * Pixel (x, y) sits at y * width + x. getRGB keeps the alpha byte, which is why callers mask
	 * with 0xffffff.
	 */
	static int[] paint() {
		Image image = Image.createImage(app.canvas.getWidth(), app.canvas.getHeight());
		app.canvas.paint(image.getGraphics());
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}

	@Test
	public void aStartShowsSplashThenUsername() throws Exception {
		Host.waitFor(() -> shown() == app.userBox);
		assertEquals(8, app.splash.tick);
		assertEquals("en", app.lang);
		assertEquals("Username", ((TextBox) shown()).getTitle());
		assertNotNull(app.logoSmall);
		assertNull(app.store.session());
	}

	@Test
	public void bSignInMistakesAndCancel() throws Exception {
		// An empty username is rejected on the spot: userBox stays shown and status stays empty.
		enter("");
		assertSame(app.userBox, shown());
		assertEquals("", app.status);
		// The server answers check_user for an unknown name with ok false, and its error text is
		// expected verbatim in an Alert that leads back to userBox.
		enter("nobody");
		Host.waitFor(() -> shown() instanceof Alert);
		assertEquals("Unknown user @nobody", ((Alert) shown()).getString());
		assertSame(app.userBox, Host.alertNext());
		show(app.userBox);
		// Port 0 takes a free port. The socket listens but accepts nothing until after the cancel,
		// so a request through this proxy gets no reply and the app waits on the splash screen.
		try (ServerSocket silent = new ServerSocket(0)) {
			Host.proxy(silent.getLocalPort());
			enter("ada");
			Host.waitFor(() -> shown() == app.splash);
			Host.fire(app.splash, app.cancel);
			Host.waitFor(() -> shown() == app.userBox && app.cancelled);
			// Accepting and closing the held connection ends the cancelled request with a failure.
			silent.accept().close();
		}
		Host.proxy(Host.server.http.getAddress().getPort());
		Thread.sleep(300);
		assertSame(app.userBox, shown());
	}

	@Test
	public void cPasswordSignInSavesSessionForNextStart() throws Exception {
		// ada has neither an authenticator nor an email code on the server, and the method list is
		// expected to hold just the password entry.
		enter("ada");
		Host.waitFor(() -> shown() instanceof List);
		assertEquals(1, ((List) shown()).size());
		choose(0);
		Host.waitFor(() -> shown() == app.credentialBox);
		assertEquals("Password", ((TextBox) shown()).getTitle());
		enter("");
		assertSame(app.credentialBox, shown());
		enter("wrong");
		Host.waitFor(() -> shown() instanceof Alert);
		assertEquals("Wrong password or code", ((Alert) shown()).getString());
		assertSame(app.credentialBox, Host.alertNext());
		show(app.credentialBox);
		enter("ada-pass");
		// Six posts is the whole seeded feed, t1 to t6.
		Host.waitFor(() -> shown() == app.canvas && app.posts.size() == 6);
		String[] session = app.store.session();
		assertArrayEquals(new String[] { app.token, Tics.API, "ada" }, session);

		// Empties what a fresh start lacks, then restarts. The app is expected to reach the same
		// six posts from the saved session alone, reusing the stored token.
		app.display = null;
		app.token = "";
		app.posts = new Vector();
		app.startApp();
		Host.waitFor(() -> shown() == app.canvas && app.posts.size() == 6);
		assertEquals(session[0], app.token);
		assertEquals("ada", app.username);
	}

	@Test
	public void dAuthenticatorAndEmailSignIn() throws Exception {
		Host.runMenu(app, "logout");
		Host.waitFor(() -> shown() == app.userBox);
		assertNull(app.store.session());
		assertEquals("ada", ((TextBox) shown()).getString());
		// bob is the server's only authenticator user and cleo its only email user; index 1 is the
		// entry expected to lead to that method for each. The last sign-in as ada leaves her
		// session for later tests.
		signIn("bob", 1, () -> Host.server.codes.get("bob:totp"));
		assertEquals("bob", app.store.session()[2]);
		Host.runMenu(app, "logout");
		Host.waitFor(() -> shown() == app.userBox);
		signIn("cleo", 1, () -> Host.server.codes.get("cleo:email"));
		Host.runMenu(app, "logout");
		Host.waitFor(() -> shown() == app.userBox);
		signIn("ada", 0, () -> "ada-pass");
	}

	@Test
	public void eRequestRules() throws Exception {
		try {
			// A missing path gets 404 from the server. This must surface as an exception other
			// than IOException, with the message 'HTTP 404'. IOException is kept for failed
			// connections, as the port 1 call below expects.
			app.rawPost("http://service.example/api/midlet/missing", null, 64, false);
			fail();
		} catch (IOException e) {
			fail("a status is not a connection failure");
		} catch (Exception e) {
			assertEquals("HTTP 404", e.getMessage());
		}
		try {
			app.rawPost("http://127.0.0.1:1/", "action=x", 64, false);
			fail();
		} catch (IOException expected) {
		}
		assertArrayEquals(new byte[] { 0, 1, 2 }, app.imageBytes("data:image/png;base64,AAEC"));
	}

	@Test
	public void fRepliesReadAsJson() {
		Hashtable h = (Hashtable) Tics.json(" {\"s\":\"a\\\"b\\\\c\\n\\u00e9\", \"n\":-12, \"f\":2.75e1, \"t\":true, \"x\":false,"
			+ " \"z\":null, \"v\":[1, {}, \"w\"]} ", new int[1]);
		assertEquals("a\"b\\c\n\u00e9", Tics.str(h, "s"));
		assertEquals(-12, Tics.num(h, "n"));
		// 2.75e1 is 27.5, and num is expected to give 27.
		assertEquals(27, Tics.num(h, "f"));
		assertTrue(Tics.bool(h, "t"));
		assertFalse(Tics.bool(h, "x"));
		// A null value leaves no key at all. The accessors fall back to an empty string, 0, false
		// or an empty Vector for missing or mistyped values.
		assertFalse(h.containsKey("z"));
		assertEquals("", Tics.str(h, "missing"));
		assertEquals(0, Tics.num(h, "s"));
		assertFalse(Tics.bool(h, "n"));
		assertEquals(3, Tics.vec(h, "v").size());
		assertEquals(0, Tics.vec(h, "missing").size());
	}

	@Test
	public void gTimelineMovesAndOpensByKeysAndTaps() throws Exception {
		// The server's list and feed are newest first, so row 0 is t6 from ada, who is in the
		// server's verified set.
		app.showTimeline();
		assertEquals(6, app.totalTics);
		TicPost newest = (TicPost) app.posts.elementAt(0);
		assertEquals("ada", newest.from);
		assertTrue(newest.verified);
		assertEquals("@ada", app.status);
		// '8' and DOWN each move the selection one row down, from 0 to 2; '2' moves it back up to
		// 1.
		app.canvas.keyPressed('8');
		app.canvas.keyPressed(app.canvas.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
		assertEquals(2, app.selected);
		app.canvas.keyPressed('2');
		assertEquals(1, app.selected);
		int[] rgb = paint();
		// Row 1 starts rowH below the first row at headerH + 4, so the pixel 3 px into it at x = 6
		// should carry the FOCUS colour once alpha is masked off.
		int rowY = app.canvas.headerH + 4 + app.canvas.rowH;
		assertEquals(TicsCanvas.FOCUS, rgb[(rowY + 3) * app.canvas.getWidth() + 6] & 0xffffff);
		// This lands 5 px into row 3. The first tap only selects the row; a second tap on the
		// selected row opens it as screen 2.
		int tapY = app.canvas.headerH + 4 + app.canvas.rowH * 3 + 5;
		app.canvas.pointerPressed(20, tapY);
		app.canvas.pointerReleased(20, tapY);
		assertEquals(3, app.selected);
		assertEquals(1, app.screen);
		app.canvas.pointerPressed(20, tapY);
		app.canvas.pointerReleased(20, tapY);
		Host.waitFor(() -> app.screen == 2 && app.status.equals("@ada"));
		// Row 3 is t3, cleo's quote of ada's post.
		assertSame(app.posts.elementAt(3), app.current);
		assertEquals("ada", app.current.quoteFrom);
		app.canvas.keyPressed('0');
		assertEquals(1, app.screen);
		assertEquals(3, app.selected);
	}

	@Test
	public void hReaderLoadsPostPicturesPollsAndThread() throws Exception {
		// Row 5 is t1, with an inline data-URL picture. Row 1 is t5, with an empty message and a
		// picture fetched from the server's img path. Row 0 is t6, whose picture is expected to
		// fail.
		open(5);
		assertNotNull(app.current.image);
		open(1);
		assertEquals("", app.current.message);
		assertNotNull(app.current.image);
		open(0);
		assertNull(app.current.image);
		assertTrue(app.current.imageFailed);
		// Row 4 is bob's t2: two poll options and a two-reply thread in which r2 answers r1.
		open(4);
		assertEquals(2, app.current.polls.size());
		assertEquals(2, app.current.thread.size());
		assertEquals("r1", ((TicReply) app.current.thread.elementAt(1)).parent);
		paint();
		// Scrolling is only testable if the reader's content, measured after a paint, is taller
		// than the canvas.
		assertTrue(app.canvasContent > app.canvas.getHeight());
		app.canvas.keyPressed('8');
		int step = app.canvas.readerScroll;
		assertTrue(step > 0);
		// Dragging up 10 px scrolls down 10. Then '2' goes back one key step, leaving step + 10 -
		// step = 10.
		app.canvas.pointerPressed(20, 100);
		app.canvas.pointerDragged(20, 90);
		assertEquals(step + 10, app.canvas.readerScroll);
		app.canvas.pointerReleased(20, 90);
		app.canvas.keyPressed('2');
		assertEquals(10, app.canvas.readerScroll);
	}

	@Test
	public void iReactionsFollowTheServer() throws Exception {
		// t1 starts with bob's vibe, so 1. In the reader, '5' toggles ada's vibe on (2) and '6'
		// toggles her gfy on (1).
		open(5);
		assertEquals(1, app.current.vibes);
		assertTrue(app.canGfy);
		app.canvas.keyPressed('5');
		Host.waitFor(() -> app.current.vibed && app.current.vibes == 2);
		app.canvas.keyPressed('6');
		Host.waitFor(() -> app.current.gfyd && app.current.gfys == 1);
		// RIGHT then FIRE is expected to toggle the gfy off again, back to 0.
		app.canvas.keyPressed(app.canvas.getKeyCode(javax.microedition.lcdui.Canvas.RIGHT));
		app.canvas.keyPressed(app.canvas.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
		Host.waitFor(() -> !app.current.gfyd && app.current.gfys == 0 && app.status.equals("@ada"));
		// With canGfy off, '6' is expected to leave status at @ada. The flag is restored for later
		// tests.
		app.canGfy = false;
		app.canvas.keyPressed('6');
		assertEquals("@ada", app.status);
		app.canGfy = true;
	}

	@Test
	public void jVoteFromTheMenu() throws Exception {
		open(4);
		// '1' in the reader leads to screen 3, where the vote menu item opens the option List;
		// Back returns to screen 3.
		app.canvas.keyPressed('1');
		Host.runMenu(app, "vote");
		Host.waitFor(() -> shown() instanceof List);
		List list = (List) shown();
		assertEquals("Sunday", list.getString(1));
		Host.fire(list, app.back);
		Host.waitFor(() -> shown() == app.canvas && app.screen == 3);
		Host.runMenu(app, "vote");
		// cleo's vote is on option 1 (Sunday), so choosing option 0 (Saturday) should give it
		// exactly ada's one vote and mark it as hers.
		choose(0);
		Host.waitFor(() -> app.screen == 2 && ((TicPoll) app.current.polls.elementAt(0)).mine);
		assertEquals(1, ((TicPoll) app.current.polls.elementAt(0)).votes);
	}

	@Test
	public void kStalksAndShortcuts() throws Exception {
		// Row 2 is t4, bob's retic of t1. Stalking bob narrows the feed to his two posts, t4 and
		// t2, and totalTics follows the server's total.
		open(2);
		assertEquals("bob", app.current.from);
		Host.runMenu(app, "stalk:bob");
		Host.waitFor(() -> app.posts.size() == 2 && app.status.equals("@ada"));
		assertEquals("@bob", app.activeStalkName);
		assertEquals(2, app.totalTics);
		assertEquals("bob", ((TicPost) app.posts.elementAt(1)).from);
		Host.runMenu(app, "pin");
		// Pins are kept per signed-in user: ada's pin of bob is not seen under cleo.
		assertTrue(app.store.isPinned("ada", "bob"));
		assertEquals(0, app.store.pinned("cleo").size());
		Host.runMenu(app, "home");
		Host.waitFor(() -> app.posts.size() == 6 && app.status.equals("@ada"));
		assertEquals("", app.activeStalkId);
		Host.runMenu(app, "shortcuts");
		// Screen 4 lists the pinned stalks; '5' there opens the first, bob, back on the timeline
		// as screen 1.
		assertEquals(4, app.screen);
		assertEquals("@bob", ((TicsRow) app.stalkRows.elementAt(0)).title);
		app.canvas.keyPressed('5');
		Host.waitFor(() -> app.posts.size() == 2 && app.status.equals("@ada"));
		assertEquals(1, app.screen);
		assertEquals("bob", app.activeStalkId);
		Host.runMenu(app, "unpin");
		assertFalse(app.store.isPinned("ada", "bob"));
		Host.runMenu(app, "home");
		Host.waitFor(() -> app.posts.size() == 6 && app.status.equals("@ada"));
	}

	@Test
	public void lMenuClosesRefreshesLogsOutAndExits() throws Exception {
		open(3);
		// '0' on screen 3 returns to the screen that '1' was pressed on: the timeline in this
		// first pass, the reader in the second.
		app.canvas.keyPressed('0');
		app.canvas.keyPressed('1');
		assertEquals(3, app.screen);
		app.canvas.keyPressed('0');
		assertEquals(1, app.screen);
		assertEquals(3, app.selected);
		open(3);
		app.canvas.keyPressed('1');
		app.canvas.keyPressed('0');
		assertEquals(2, app.screen);
		app.canvas.keyPressed('0');
		// The server keeps posts in feed order, so get(3) is the same t3 as row 3. Its vibes
		// change behind the app's back; '7' is expected to reload them to 1, and the refresh menu
		// item to 2, with the selection kept at row 3.
		TicsServer.Post changed = Host.server.posts.get(3);
		changed.vibes.add("cleo");
		app.canvas.keyPressed('7');
		Host.waitFor(() -> ((TicPost) app.posts.elementAt(3)).vibes == 1);
		changed.vibes.add("bob");
		Host.runMenu(app, "refresh");
		Host.waitFor(() -> ((TicPost) app.posts.elementAt(3)).vibes == 2);
		assertEquals(3, app.selected);
		Host.runMenu(app, "logout");
		Host.waitFor(() -> shown() == app.userBox);
		assertNull(app.store.session());
		assertEquals("", app.token);
		// Exit is expected to make MIDletBridge report a different current MIDlet.
		Host.runMenu(app, "exit");
		Host.waitFor(() -> MIDletBridge.getCurrentMIDlet() != app);
	}
}
