/**
 * Plain holder for one reply's id, parent, author, time, message, verified flag and source, all
 * set by the constructor.
 */
class TicReply {
	String id, parent, from, message, source;
	long time;
	boolean verified;
	TicReply(String id, String parent, String from, long time, String message, boolean verified, String source) {
		this.id = id;
		this.parent = parent;
		this.from = from;
		this.time = time;
		this.message = message;
		this.verified = verified;
		this.source = source;
	}
}
