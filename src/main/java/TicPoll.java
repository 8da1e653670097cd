/**
 * Plain holder for a poll option's index, text, vote count and mine flag.
 */
class TicPoll {
	int index;
	int votes;
	String text;
	boolean mine;
	TicPoll(int index, String text, int votes, boolean mine) {
		this.index = index;
		this.text = text;
		this.votes = votes;
		this.mine = mine;
	}
}
