import java.io.IOException;

/**
 * BlackBerry network routes: each concrete route is a suffix on the connection string; Auto tries
 * them all in turn. Off a BlackBerry, URLs stay as they are.
 */
class BBNetwork {
	static final String[] NAMES = { "Auto", "Wi-Fi", "Direct TCP", "BES/MDS" };
	/**
	 * Parallel to NAMES; Auto has no suffix of its own.
	 */
	static final String[] SUFFIXES = { "", ";interface=wifi", ";deviceside=true", ";deviceside=false" };
	boolean blackberry, secure;
	int choice, route;

	BBNetwork() {
		String platform = System.getProperty("microedition.platform");
		blackberry = platform != null && (platform.indexOf("BlackBerry") >= 0 || platform.indexOf("RIM") >= 0);
	}

	String label() { return NAMES[choice]; }

	boolean hasChoice() { return blackberry; }

	void cycle() { choice = (choice + 1) % NAMES.length; }

	/**
	 * Auto tries the three concrete routes, e.g. attempt(0) to attempt(2) use routes 1 to 3; a
	 * fixed choice gets a single attempt.
	 */
	int attempts() { return choice == 0 ? NAMES.length - 1 : 1; }

	void attempt(int i) { route = choice == 0 ? i + 1 : choice; }

	void reset() { route = 0; }

	void apply(boolean secure) { this.secure = secure; }

	String url(String u) {
		// After reset, route 0 adds no route suffix.
		return blackberry ? u + SUFFIXES[route] + (secure ? ";EndToEndRequired" : "") : u;
	}

	/**
	 * Only I/O failures move on to the next route; an HTTP error status ends the attempts.
	 */
	static boolean routeFailure(Exception e) { return e instanceof IOException; }
}
