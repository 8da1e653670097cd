/*
 * Paints a full-screen splash: a centred band with the title and tagline, and nine small progress
 * bars below it. Bars up to index tick are lit in the accent colour, so raising tick and
 * repainting advances the progress.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class TicsSplash extends Canvas {
	Tics app; int tick; Font title = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	TicsSplash(Tics app){this.app=app;}
	/**
	 * Bars start at w/2-36 and repeat every 9 pixels, each 6 wide and 3 tall, 9 pixels below the
	 * accent line.
	 */
	protected void paint(Graphics g){ int w=getWidth(),h=getHeight(); g.setColor(TicsCanvas.BG); g.fillRect(0,0,w,h); g.setColor(TicsCanvas.HEADER); g.fillRect(0,h/2-30,w,60); g.setColor(TicsCanvas.ACCENT); g.drawLine(0,h/2+30,w,h/2+30); g.setFont(title); g.setColor(0xffffff); g.drawString("TICS", w/2, h/2-19, Graphics.HCENTER|Graphics.TOP); g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL)); g.setColor(TicsCanvas.CYAN); g.drawString("HOW SOCIAL MEDIA SHOULD BE", w/2, h/2+5, Graphics.HCENTER|Graphics.TOP); for(int i=0;i<9;i++){ g.setColor(i<=tick?TicsCanvas.ACCENT:0x331122); g.fillRect(w/2-36+i*9,h/2+39,6,3); } }
}
