package simulator.display;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JPanel;

import simulator.data.Memory;

/**
 * Diese Klasse hat das Konzept der grafischen Ausgabe eines Speichers.
 * (Die Anzeige des ROM-Speichers wird von einer anderen Klasse realisiert.)
 * Die entsprechende RamListener-Methode sorgt dabei für die Neuzeichnung.
 */
public class MemoryDisplay extends JPanel implements RamListener, SfrListener, RomListener {
	protected final Memory mem;
	protected final Font font;
	protected int memOffset;
	protected final String title;
	/**
	 * Volatile because pcChanged may write it from another thread. paintEverything reads it once
	 * into a local.
	 */
	protected volatile int square;
	protected boolean firstTime = true;
	protected int squaresize;
	
	protected final BasicStroke stroke2 = new BasicStroke(2);
	protected final BasicStroke stroke1 = new BasicStroke(1);
	protected final BasicStroke stroke4 = new BasicStroke(4);
	
	public MemoryDisplay(Memory mem, int memOffset, String title) {
		this.title = title;
		this.mem = mem;
		this.memOffset = memOffset;
		// A value of -1 means no instruction highlight is drawn.
		square = -1;
		squaresize = 1;
		font = new Font("Monospaced", Font.BOLD, 14);
		// Eight bytes per row, 14 px per row, plus 30 px for title and frame. For 128 bytes that
		// gives 16 rows and 254 px.
		Dimension d = new Dimension(240, (mem.getByteCount() / 8) * 14 + 30);	// 1. Wert ist hardcoded!
		setPreferredSize(d);
		setSize(d);
		setMaximumSize(d);
		setMinimumSize(d);
	}

	public Memory getMemory(){
		return mem;
	}

	/**
	 * @return die feste Breite der Ausgabe-Komponente
	 */
	public int getWidth() {
		return 240;
	}

	/**
	 * @return die Höhe der Ausgabe-Komponente, abhängig von der Speichergröße
	 */
	public int getHeight() {
		return (mem.getByteCount() / 8) * 14 + 30;
	}

	/**
	 * Synchronized with pcChanged and romChanged, so square, squaresize, firstTime and memOffset
	 * are read as one set.
	 */
	@Override
	public synchronized void paint(Graphics gr) {
		super.paint(gr);
		// After a PC change, paintSomething widens the clip to the whole component, so the old red
		// box is erased too.
		if (firstTime) {
			paintEverything(gr);
		} else {
			paintSomething(gr);
		}
	}
	
	public void paintSomething(Graphics gr) {
		gr.setClip(0, 0, getWidth(), getHeight());
		paintEverything(gr);
	}
	
	public void paintEverything(Graphics gr) {
		int square = this.square;		// Zwischenspeichern wg. evtl. Veränderung durch Thread
		int squaresize = this.squaresize;
		Graphics2D g = (Graphics2D) gr;

		// Hintergrund
		g.setBackground(Color.black);
		Rectangle r = g.getClipBounds();
		if (r == null) {
			// Ohne Clip-Bereich wird nichts gezeichnet
			System.err.println("MemoryDisplayV2 r is null");
			return;
		}
		g.clearRect(r.x, r.y, r.width, r.height);
		
		// umrahmung
		g.setStroke(stroke2);
		g.setColor(Color.yellow);
		g.drawRect(1, 4, getWidth()-3, getHeight()-8);
		
		//TEXT
		g.setFont(font);
		g.drawString(title, 10, 16);
		
		g.setColor(Color.white);
		int y = 20;
		int step = 14;
		// Rows are drawn from the highest address down, so address 0 ends up in the bottom row.
		for (int i = mem.getByteCount() - 8; i >= 0; i -= 8) {
			String adr = Integer.toHexString(i + memOffset).toUpperCase();	// String mit Adressanzeige
			// Addresses are padded to three hex digits, e.g. 8 becomes "008" and 80 becomes "080".
			if (adr.length() == 1)
				adr = "0" + adr;
			if (adr.length() == 2)
				adr = "0" + adr;

			StringBuffer sb = new StringBuffer(adr + ": ");	// dieser String wird nach und nach mit den Speicherwerten gefüllt
			for (int j = 0; j < 8; j++) {
				// Invalid addresses print three blanks so the following columns stay aligned.
				if (!mem.isValid(memOffset+i+j)) {
					sb.append("   ");
				} else {
					String s = Integer.toHexString(mem.getValue(memOffset+i+j)).toUpperCase();	// String mit Byte
					if (s.length() == 1)
						sb.append("0");
					sb.append(s);
					sb.append(" ");
				}
			}
			y += step;
			g.drawString(sb.toString(), 10, y);
		}
		
		// Jetzt noch den roten Kasten zeichnen
		if (square >= 0) {
			int ys = square / 8;
			int xs = square % 8;
			// Each byte takes 3 chars of 8 px, and the address prefix plus margin take 50 px. For
			// square = 10 (row 1, column 2), xs = 98.
			xs = xs * 3 * 8 + 10 + 40; // hardcoded!
			// y is now the bottom row's baseline, and each row up is 14 px higher.
			ys = y - (ys * 14 + 20 - 8);
			g.setStroke(stroke4);
			g.setColor(Color.red);
			// the part on this row ends at its last column
			int first = Math.min(squaresize, 8 - square % 8);
			g.drawLine(xs-2, ys, xs-2+16+(first-1)*3*8 + 4, ys);
			g.drawLine(xs-2, ys+16, xs-2+16+(first-1)*3*8 + 4, ys+16);
			g.drawLine(xs-2, ys, xs-2, ys+16);
			// For an instruction that crosses the row end, the first part is left open on the
			// right and the rest goes on the next row. Column 6 with width 3 puts 1 byte on the
			// next row. Only one following row is handled.
			if (square % 8 + squaresize > 8) {
				// Befehl reicht in die nächste Zeile
				xs = 50;
				ys = square / 8 + 1;
				ys = y - (ys * 14 + 20 - 8);
				squaresize = squaresize + square % 8 - 8;
				g.drawLine(xs-2, ys, xs-2+16+(squaresize-1)*3*8+4, ys);
				g.drawLine(xs-2, ys+16, xs-2+16+(squaresize-1)*3*8+4, ys+16);
				g.drawLine(xs-2+16+(squaresize-1)*3*8+4,ys,xs-2+16+(squaresize-1)*3*8+4,ys+16);
			} else {
				g.drawLine(xs-2+16+(squaresize-1)*3*8+4,ys,xs-2+16+(squaresize-1)*3*8+4,ys+16);
			}
		}
	}
	
	@Override
	public void ramChanged(RamEvent re) {
		repaint();
	}
	@Override
	public void ramReset(RamEvent re) {
		repaint();
	}
	@Override
	public void sfrChanged(RamEvent re) {
		repaint();
	}
	@Override
	public void sfrReset(RamEvent re) {
		repaint();
	}

	@Override
	public synchronized void pcChanged(RomEvent re) {
		firstTime = false;
		square = re.getPc();
		squaresize = re.getWordWidth();
		repaint();
	}
	@Override
	public synchronized void romChanged(RomEvent re) {
		square = re.getPc();
		squaresize = re.getWordWidth();
		firstTime = true;
		repaint();
	}
}
