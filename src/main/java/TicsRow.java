/**
 * A row of the menu or shortcut list: code is what activating it runs, title and desc are drawn.
 */
class TicsRow {
	/**
	 * code is matched in Tics.activate, by the "stalk:" prefix or by exact name.
	 */
	String code, title, desc;
	/**
	 * Leaves all three fields null.
	 */
	TicsRow() {}
	TicsRow(String code, String title, String desc) {
		this.code = code;
		this.title = title;
		this.desc = desc;
	}
}
