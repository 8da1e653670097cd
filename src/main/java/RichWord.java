/**
 * One styled run of text made by RichPaint.parse for RichPaint.draw; the text "\n" marks a line
 * break.
 */
class RichWord {
	String text;
	int style, color;
	boolean underline, strike, mono, heading;
	RichWord(String text, int style, int color, boolean underline, boolean strike, boolean mono, boolean heading) {
		this.text = text;
		this.style = style;
		this.color = color;
		this.underline = underline;
		this.strike = strike;
		this.mono = mono;
		this.heading = heading;
	}
}
