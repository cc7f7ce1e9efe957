/*
 * Shows a block of simulator memory as a hex dump, eight bytes to a 14-pixel row, and keeps it
 * current from RAM, SFR and ROM listener events. The constructor builds a screen-compatible image
 * and fills it through paintFrame, and paint copies that image onto a caller's Graphics.
 * ramChanged redraws one byte cell in the image, while the reset and SFR events repaint the whole
 * image. paintEverything draws the dump straight onto a given Graphics and boxes in red the bytes
 * from the last program counter over its word width.
 */
package simulator.display.v2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import simulator.data.Memory;
import simulator.display.RamEvent;
import simulator.display.RamListener;
import simulator.display.RomEvent;
import simulator.display.RomListener;
import simulator.display.SfrListener;

public class MemoryDisplayV2 implements RamListener, SfrListener, RomListener {
private final Memory mem;
private final Font  font;
private   final int memOffset;
private final String title;

/**
 * Start byte of the word to mark, or -1 for no mark; it is written by the ROM listener methods and
 * read once into a local by paintEverything.
 */
private volatile int square;
private boolean firstTime = true;
private int squaresize;

private BufferedImage content;


public MemoryDisplayV2(Memory mem, int memOffset, String title) {

  this.title = title;
  this.mem = mem;
  this.memOffset = memOffset;

  square = -1;
  squaresize = 1;

  font = new Font("Monospaced", Font.BOLD, 14);

  // Each row of eight bytes takes 14 pixels, plus 30 for title and border, so 128 bytes give 16
  // rows and 254 pixels; integer division drops a partial last row.
  Dimension d = new Dimension(240, mem.getByteCount()/8*14+30);
  GraphicsConfiguration gConfig = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
  content = gConfig.createCompatibleImage(d.width, d.height);
  content.createGraphics();
  content.getGraphics().setColor(Color.RED);
  content.getGraphics().fillRect(0,0,d.width,d.height);

  paintFrame();
}


public Memory getMemory() { return mem; }

public int getWidth() {
	return 240;
}

public int getHeight() {
	return mem.getByteCount()/8*14+30;
}

public void paint(Graphics gr, int x, int y) {
	gr.drawImage(content,x,y,null);
}

private void paintFrame() {
	Graphics2D g = content.createGraphics();

	g.setBackground(Color.black);
	g.clearRect(0, 0, content.getWidth(), content.getHeight());
	g.setStroke(new BasicStroke(2.0f));
	g.setColor(Color.yellow);
	g.drawRect(1,4,getWidth()-3,getHeight()-8);

	g.setFont(font);

	g.drawString(title,10,16);
	g.setColor(Color.white);

	int y = 20;
	int step = 14;
	// Rows run from the highest block of eight down, so address zero ends up on the bottom row.
	for (int i = mem.getByteCount() - 8; i >= 0; i -= 8) {

		// The address is padded to at least three hex digits, e.g. 0x20 plus 8 prints as "028".
		String adr = Integer.toHexString(i+memOffset).toUpperCase();
		if (adr.length() == 1) adr = "0" + adr;
		if (adr.length() == 2) adr = "0" + adr;
		StringBuffer sb = new StringBuffer(adr + ": ");

		for (int j = 0; j < 8; ++j) {
			// An invalid address still takes three blanks, so the later columns stay aligned.
			if (!mem.isValid(memOffset + i + j)) sb.append("   ");
			else {
				String s = Integer.toHexString(mem.getValue(memOffset + i + j)).toUpperCase();
				if (s.length() == 1) sb.append("0");
				sb.append(s);
				sb.append(" ");
			}
		}
		y += step;

		g.drawString(sb.toString(), 10, y);
	}

	g.setColor(Color.PINK);
	for (int i=0; i < 100; i+=8) g.drawLine(10+i,0,10+i,100);

	g.dispose();
	Toolkit.getDefaultToolkit().sync();
}

private void paintSomething(Graphics gr) {
	gr.setClip(0, 0, getWidth(), getHeight());
	paintEverything(gr);
}

public void paintEverything(Graphics gr) {
	// Both fields are copied so that one drawing pass uses a single pc and width; the local width
	// is reduced later when the box wraps.
	int square = this.square;
	int squaresize = this.squaresize;

	Graphics2D g = (Graphics2D) gr;

	g.setBackground(Color.black);
	Rectangle r = g.getClipBounds();
	if (r == null) {
		System.err.println("MemoryDisplayV2 r is null");
		return;
	}


	g.clearRect(r.x, r.y, r.width, r.height);

	g.setStroke(new BasicStroke(2.0f));
	g.setColor(Color.yellow);
	g.drawRect(1,4,getWidth()-3,getHeight()-8);

	g.setFont(font);

	g.drawString(title,10,16);
	g.setColor(Color.white);

	int y = 20;
	int step = 14;
	for (int i = mem.getByteCount() - 8; i >= 0; i -= 8) {

		String adr = Integer.toHexString(i+memOffset).toUpperCase();
		if (adr.length() == 1) adr = "0" + adr;
		if (adr.length() == 2) adr = "0" + adr;
		StringBuffer sb = new StringBuffer(adr + ": ");

		for (int j = 0; j < 8; ++j) {
			if (!mem.isValid(memOffset + i + j)) sb.append("   ");
			else {
				String s = Integer.toHexString(mem.getValue(memOffset + i + j)).toUpperCase();
				if (s.length() == 1) sb.append("0");
				sb.append(s);
				sb.append(" ");
			}
		}
		y += step;

		g.drawString(sb.toString(), 10, y);
	}

	// mark the current word in red, continuing on the next row if it wraps past 8 bytes
	if (square >= 0) {
		int ys = square/8;
		int xs = square%8;
		xs = xs * 24 + 50;
		// After the loop y is the baseline of the bottom row, so row r gets a top edge of y - 14r
		// - 12; the column x of 50 + 24c matches the text, which is 3 characters of 8 pixels per
		// byte after a 50-pixel address prefix.
		ys =  y - (ys*step + 20 - (step-6));

		g.setStroke(new BasicStroke(4.0f));
		g.setColor(Color.red);
		g.drawLine(xs-2, ys, xs-2+16+(squaresize-1)*3*8+4, ys);
		g.drawLine(xs-2, ys+16, xs-2+16+(squaresize-1)*3*8+4, ys+16);
		g.drawLine(xs-2, ys, xs-2, ys+16);


		// A word that runs past column 7 continues at column 0 one row up; e.g. start 6 with width
		// 4 leaves 2 bytes for the second row, which gets the closing right edge.
		if (((square % 8) + squaresize) > 8) {
			xs = 50;
			ys = square/8+1;
			ys = y - (ys*step + 20 - (step-6));
			squaresize = squaresize + (square % 8) - 8;
			g.drawLine(xs-2, ys, xs-2+16+(squaresize-1)*3*8+4, ys);
			g.drawLine(xs-2, ys+16, xs-2+16+(squaresize-1)*3*8+4, ys+16);
			g.drawLine(xs-2+16+(squaresize-1)*3*8+4, ys, xs-2+16+(squaresize-1)*3*8+4, ys+16);
		}
		else {
			g.drawLine(xs-2+16+(squaresize-1)*3*8+4, ys, xs-2+16+(squaresize-1)*3*8+4, ys+16);
		}

	}

	g.setColor(Color.PINK);

}


@Override public void ramChanged(RamEvent re) {
	int adr = re.getAdress();
	// Byte adr 10 in a 64-byte memory gives x = 10 + (3*2+5)*8 = 98 and baseline y = 20 + 14*8 -
	// 14 = 118.
	int x = 10+(3*(adr%8)+5)*8;
	int y = 20+14*(mem.getByteCount()/8) - 14 * (adr/8);

	String s = Integer.toHexString(re.getNewValue()).toUpperCase();
	if (s.length() == 1) s = "0" + s;
	Graphics g = content.getGraphics();
	g.setColor(Color.BLACK);
	// Blanks the 16x13 cell above the baseline so the old digits don't show through the new ones.
	g.fillRect(x,y-13,16,13);
	g.setColor(Color.WHITE);
	g.drawString(s,x,y);
	g.dispose();
}

@Override public void ramReset(RamEvent re) {
     paintFrame();

}


@Override public void sfrChanged(RamEvent re) {
	paintFrame();
}


@Override public void sfrReset(RamEvent re) {
	paintFrame();
}

/**
 * Only stores the marker; it appears on the next paintEverything call.
 */
@Override public synchronized void pcChanged(RomEvent re) {
	firstTime = false;
	square = re.getPc();
	squaresize = re.getWordWidth();
}

@Override public void romChanged(RomEvent re) {
	square = re.getPc();
	squaresize = re.getWordWidth();
	firstTime = true;
}


}
