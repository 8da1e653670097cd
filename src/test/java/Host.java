import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts a MIDlet in MicroEmulator in this JVM, against the stand-in server, and acts as its user. */
class Host {
	static TicsServer server;

	static Tics start(String midlet) throws Exception {
		server = new TicsServer(0, true);
		// Sends HTTP made through java.net to the local server on this port, whatever host the URL
		// names.
		proxy(server.http.getAddress().getPort());
		Headless.main(new String[] { "--usesystemclassloader", midlet });
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Tics);
		return (Tics) MIDletBridge.getCurrentMIDlet();
	}

	static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about 10 seconds, then asserts once more, so a timeout
		// fails the test.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(done.getAsBoolean());
	}

	// Presses a command as the phone does: hands it to the screen's own listener.
	static void fire(Displayable screen, Command command) throws Exception {
		// getCommandListener is not public, so it is reached by reflection.
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		((CommandListener) listener.invoke(screen)).commandAction(command, screen);
	}

	// The screen an Alert returns to when dismissed.
	static Object alertNext() throws Exception {
		Field next = Alert.class.getDeclaredField("nextDisplayable");
		next.setAccessible(true);
		// Read with a null instance, i.e. as a static field.
		return next.get(null);
	}

	// Opens the menu and runs the row with this code.
	static void runMenu(Tics app, String code) {
		app.showMenu();
		// If several rows match, the last one wins. If none matches, selected stays 0 and the
		// first row, Timeline, runs.
		for (int i = 0; i < app.menuRows.size(); i++) if (((TicsRow) app.menuRows.elementAt(i)).code.equals(code)) app.selected = i;
		app.activate();
	}
}
