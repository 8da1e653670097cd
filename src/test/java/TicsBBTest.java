/*
 * Drives TicsBB in MicroEmulator with a German locale, calling the sign-in canvas's key handler
 * directly and firing its commands through Host. The tests run in name order and share one app, so
 * each one starts from the state the previous one left. They cover sign-in by keys, the error
 * screen, going back, logout and a second account, and the network route suffixes against a local
 * HttpServer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/** TicsBB as the host starts it on a German phone: the login canvas by keys, errors and routes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TicsBBTest {
	static TicsBB app;

	@BeforeClass
	public static void start() throws Exception {
		// Set before start so that startApp reads "de" from the locale.
		System.setProperty("microedition.locale", "de-DE");
		app = (TicsBB) Host.start("TicsBB");
	}

	static Displayable shown() { return app.display.getCurrent(); }

	static void type(String text) {
		for (int i = 0; i < text.length(); i++) app.bbLogin.keyPressed(text.charAt(i));
	}

	@Test
	public void aStartsOnTheLoginCanvasInGerman() throws Exception {
		Host.waitFor(() -> shown() == app.bbLogin);
		assertEquals("de", app.lang);
		assertEquals(1, app.bbLogin.level);
		assertEquals("Benutzername", app.bbLogin.prompt);
		// The emulator's platform is not a BlackBerry, so no network command is created.
		assertFalse(app.bbHasNetworkChoice());
		assertNull(app.bbLogin.network);
	}

	@Test
	public void bSignInByKeysWithErrorsAndBack() throws Exception {
		type("adx");
		// -8 deletes the 'x', leaving "ada".
		app.bbLogin.keyPressed(-8);
		type("a");
		// The test uses -5 as the select key, which the canvas submits through FIRE.
		app.bbLogin.keyPressed(-5);
		// status going back to "@" (username still empty) marks the end of the CHECK request.
		Host.waitFor(() -> app.bbLogin.level == 2 && app.status.equals("@"));
		assertEquals("Passwort", app.bbLogin.labels[0]);
		// Selecting at level 2 picks the first row, password.
		app.bbLogin.keyPressed(-5);
		assertEquals("password", app.bbLogin.method);
		type("wrong");
		app.bbLogin.keyPressed(-5);
		// A rejected password ends on the error canvas.
		Host.waitFor(() -> shown() instanceof TSErrorCanvas);
		TSErrorCanvas error = (TSErrorCanvas) shown();
		assertEquals("Wrong password or code", error.message);
		Image image = Image.createImage(error.getWidth(), error.getHeight());
		error.paint(image.getGraphics());
		int[] corner = new int[1];
		image.getRGB(corner, 0, 1, 0, 0, 1, 1);
		// The top-left pixel shows the background colour the error was built with.
		assertEquals(0x330033, corner[0] & 0xffffff);
		// Any key leads back to the sign-in canvas.
		error.keyPressed('x');
		Host.waitFor(() -> shown() == app.bbLogin);
		// Back from level 3 reaches level 2, and back again reaches level 1.
		Host.fire(app.bbLogin, app.bbLogin.back);
		assertEquals(2, app.bbLogin.level);
		Host.fire(app.bbLogin, app.bbLogin.back);
		assertEquals(1, app.bbLogin.level);
		type("ada");
		app.bbLogin.keyPressed(-5);
		Host.waitFor(() -> app.bbLogin.level == 2 && app.status.equals("@"));
		Host.fire(app.bbLogin, app.bbLogin.next);
		type("ada-pass");
		Host.fire(app.bbLogin, app.bbLogin.next);
		// Sign-in succeeds once the timeline holds the server's six posts.
		Host.waitFor(() -> shown() == app.canvas && app.posts.size() == 6);

		app.canvas.keyPressed('1');
		Host.runMenu(app, "logout");
		Host.waitFor(() -> shown() == app.bbLogin && app.bbLogin.level == 1);
		// After logout the username box is prefilled with the last signed-in name.
		assertEquals("ada", app.bbLogin.text.toString());
		app.bbLogin.text.setLength(0);
		type("bob");
		app.bbLogin.keyPressed(-5);
		// status reads "@ada" because username changes only after bob has signed in.
		Host.waitFor(() -> app.bbLogin.level == 2 && app.status.equals("@ada"));
		// DOWN moves to the second row, which is totp for bob.
		app.bbLogin.keyPressed(app.bbLogin.getKeyCode(Canvas.DOWN));
		app.bbLogin.keyPressed(-5);
		assertEquals("totp", app.bbLogin.method);
		type(Host.server.codes.get("bob:totp"));
		app.bbLogin.keyPressed(-5);
		Host.waitFor(() -> shown() == app.canvas && app.posts.size() == 6 && app.username.equals("bob"));
	}

	@Test
	public void cRoutesAreTriedOnlyAfterAConnectionFailure() throws Exception {
		HttpServer routes = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		ArrayList<String> seen = new ArrayList<>();
		routes.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			seen.add(path);
			if (path.contains("wifi")) { exchange.close(); return; }
			exchange.sendResponseHeaders(path.startsWith("/status") ? 500 : 200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		routes.start();
		String base = "http://127.0.0.1:" + routes.getAddress().getPort();
		// Forced on so that connection strings get suffixes; restored in finally.
		app.bbNetwork.blackberry = true;
		try {
			assertEquals("ok", new String(app.rawPost(base + "/ok", null, 64, false)));
			// Auto tries Wi-Fi first; the server closes that connection without answering, so
			// Direct TCP is tried and answers. The LinkedHashSet folds repeated requests while
			// keeping their order.
			assertEquals("[/ok;interface=wifi, /ok;deviceside=true]", new LinkedHashSet<>(seen).toString());
			seen.clear();
			try {
				app.rawPost(base + "/status", null, 64, false);
				fail();
			} catch (Exception e) {
				assertEquals("HTTP 500", e.getMessage());
			}
			// The Wi-Fi failure still moves on, but the 500 from Direct TCP ends the sequence
			// without trying BES/MDS.
			assertEquals("[/status;interface=wifi, /status;deviceside=true]", new LinkedHashSet<>(seen).toString());
			// Two cycles go from Auto to Wi-Fi to Direct TCP; apply(true) adds the end-to-end
			// suffix.
			app.bbNetwork.cycle();
			app.bbNetwork.cycle();
			app.bbNetwork.apply(true);
			seen.clear();
			app.rawPost(base + "/one", null, 64, false);
			// A concrete route is tried exactly once.
			assertEquals("[/one;deviceside=true;EndToEndRequired]", seen.toString());
			assertEquals("Direct TCP", app.bbNetworkLabel());
		} finally {
			app.bbNetwork.blackberry = false;
			routes.stop(0);
		}
	}
}
