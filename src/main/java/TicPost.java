/*
 * Mutable post record on top of TicsRow: string fields start empty, with counters, state flags, an
 * optional image, and vectors for polls and thread entries.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

class TicPost extends TicsRow {
	String wall = "", id = "", from = "", message = "", mood = "", mms = "", pack = "";
	String quoteFrom = "", quote = "", reticFrom = "", retic = "", link = "", imageUrl = "", source = "";
	Image image;
	long time;
	int replies, vibes, gfys, retics;
	boolean vibed, gfyd, reticced, imageLoading, imageFailed, verified;
	Vector polls = new Vector();
	Vector thread = new Vector();
}
