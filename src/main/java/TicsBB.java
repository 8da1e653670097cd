/*
 * Adapts the app to a login canvas and a selectable network layer. Login screens come from one
 * lazily created BBLoginCanvas, with the chosen method stored before its credential view is shown.
 * Every HTTP and image request first applies the current BBNetwork settings. On a BlackBerry,
 * posts are retried across BBNetwork routes, and the routes are reset afterwards.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public class TicsBB extends Tics implements BBLoginHost {
	final BBNetwork bbNetwork = new BBNetwork();
	BBLoginCanvas bbLogin;

	int actionsPriority() { return 0; }

	// --- login views ---------------------------------------------------

	BBLoginCanvas bb() {
		// Created on first use and reused, so every login view shares one canvas.
		if (bbLogin == null) bbLogin = new BBLoginCanvas(this, "Tics BB");
		return bbLogin;
	}

	void showUser() { bb().showUser(username); }

	void showMethods() {
		Vector codes = new Vector();
		Vector labels = new Vector();
		// Password is always offered first; authenticator and email codes are added only when
		// their flags are set.
		codes.addElement("password"); labels.addElement(tr("Password", "Passwort", "Wachtwoord", "Hasło"));
		if (hasTotp) { codes.addElement("totp"); labels.addElement(tr("Authenticator code", "Authenticator-Code", "Authenticatorcode", "Kod uwierzytelniający")); }
		if (hasEmail) { codes.addElement("email"); labels.addElement(tr("Email code", "E-Mail-Code", "E-mailcode", "Kod e-mail")); }
		bb().showMethods(loginUser, strings(codes), strings(labels));
	}

	void showCredential(String method) {
		// The method is stored before the view is shown, so the submitted credential is matched to
		// it.
		loginMethod = method;
		bb().showCredential(method, label(method));
	}

	void finishEmailLogin() {
		showCredential("email");
	}

	// --- BBLoginHost ----------------------------------------------------

	public Display bbDisplay() { return display; }

	public String bbLanguage() { return lang; }

	public void bbExit() { destroyApp(true); }

	public String bbNetworkLabel() { return bbNetwork.label(); }

	public boolean bbHasNetworkChoice() { return bbNetwork.hasChoice(); }

	public void bbCycleNetwork() { bbNetwork.cycle(); }

	// --- network layer (BBNetwork) --------------------------------------

	String connectionUrl(String url) { return bbNetwork.url(url); }

	String http(String target, String json) throws Exception {
		bbNetwork.apply(secure);
		return super.http(target, json);
	}

	byte[] imageBytes(String target) throws Exception {
		bbNetwork.apply(secure);
		return super.imageBytes(target);
	}

	// Tries each BBNetwork route in turn; moves on only when the failure is a
	// route failure and the request was not cancelled.
	byte[] rawPost(String target, String json, int chunk, boolean show) throws Exception {
		// Non-BlackBerry builds make a single attempt with no route cycling.
		if (!bbNetwork.blackberry) return super.rawPost(target, json, chunk, show);
		Exception failure = null;
		try {
			for (int attempt = 0; attempt < bbNetwork.attempts(); attempt++) {
				bbNetwork.attempt(attempt);
				try { return super.rawPost(target, json, chunk, show); }
				catch (Exception e) {
					failure = e;
					// A cancelled request, or an error that is not a route failure, is rethrown at
					// once without trying further routes.
					if (cancelled || !BBNetwork.routeFailure(e)) throw e;
				}
			}
		} finally { bbNetwork.reset(); }
		// Reached only after every route failed; the last route's error is reported.
		throw failure;
	}

	void alert(String title, String message) {
		// Back returns to the main canvas when a token exists, and to the login canvas otherwise.
		Canvas back = token.length() > 0 ? canvas : bb();
		display.setCurrent(new TSErrorCanvas(display, title, message, back, TicsCanvas.HEADER, TicsCanvas.ACCENT,
			tr("Back", "Zurück", "Terug", "Wstecz")));
	}
}
