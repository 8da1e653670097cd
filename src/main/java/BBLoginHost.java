import javax.microedition.lcdui.Display;

/**
 * What BBLoginCanvas asks of the MIDlet that shows it.
 */
interface BBLoginHost {
	Display bbDisplay();
	String bbLanguage();
	void bbSubmitUsername(String raw);
	void bbChooseMethod(String code);
	void bbSubmitCredential(String method, String raw);
	/**
	 * level is the canvas level the back came from: 1, 2 or 3.
	 */
	void bbBack(int level);
	void bbExit();
	String bbNetworkLabel();
	boolean bbHasNetworkChoice();
	void bbCycleNetwork();
}
