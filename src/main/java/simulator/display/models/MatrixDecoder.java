/*
 * Simulates a 5 × 8 LED matrix whose row comes from a 3-to-8 decoder fed by bits 5 to 7 of the
 * port value, with bits 0 to 4 selecting the lit columns. Each LED holds a brightness index into
 * the 16-colour palette cols. A selected LED is set to 15. The 75 ms timer sets dimm and repaints,
 * and that paint lowers every non-zero index by one before relighting the currently selected LEDs.
 * sfrChanged caches the port value in mem and lights its LEDs at once. The timer runs from connect
 * until disconnect.
 */
package simulator.display.models;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import simulator.data.SpecialFunctionRegister;
import simulator.display.RamEvent;

/**
 * Model einer 5*8 Matrix mit 3:8 Decoder.
 */
public class MatrixDecoder extends PortModel implements ActionListener {
    /**
     * Indexed as colors[column][row]. Each entry stays within 0 to 15, because it is only set to
     * cols.length - 1 or decremented while above 0.
     */
    private int[][] colors = new int[5][8];
    private Color[] cols;
    private Timer timer = new Timer(75, this);
    /**
     * Set by the timer and cleared at the end of paint, so the matrix fades one step per tick
     * however often it is painted.
     */
    private boolean dimm;
	/**
	 * The last port value seen by sfrChanged. paint reuses it, and it is 0 until the first write.
	 */
	private int mem;

    /**
     * creates a new color-table
     */
    public MatrixDecoder() {
        cols = new Color[16];

        // Index 0 is grey (192, 192, 192) and index 15 is (251, 12, 12), so brighter entries are
        // redder.
        for (int i = 0; i < cols.length; i++)
            cols[i] = new Color((int) (192 + i * 63d / cols.length), (int) (192 - i * 192d / cols.length), (int) (192 - i * 192d / cols.length));
    }

    @Override
    public String getName() {
        return "Matrixdisplay 5x8";
    }

    /**
     * returns an instance of this model
     * @return a new instance of this model
     */
    public static PortModel getInstance() {
        return new MatrixDecoder();
    }

    public void connect(int port, SpecialFunctionRegister sfr) {
        super.connect(port, sfr);

        timer.start();
    }

    public void disconnect() {
        super.disconnect();
        timer.stop();
    }


    public void sfrChanged(RamEvent re) {
        // A return here also skips super.sfrChanged and the repaint.
        if (re.getAdress() != 128 + port * 16) return;
        mem=sfr.getPortMemValue(128 + port * 16);
		
		// Bits 5-7 waehlen die Zeile, Bits 0-4 die Spalten
		int line = mem >> 5;
		for(int y=0;y<8;y++) {
			for (int x = 0; x < 5; x++) {
				boolean xBit = (mem & (1 << x)) != 0;
				if(line==y&&xBit)
					colors[x][y] = cols.length - 1;
			}
		}

        super.sfrChanged(re);
        repaint();
    }

    @Override
    public void paint(Graphics gr) {
        Graphics2D g=(Graphics2D)gr;
        super.paint(g);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g.setColor(Color.white);
        g.setFont(fontCap);
        g.drawString("5x8 Matrix on P" + port, 10, 14);
        g.setFont(font);

        // 5x8 Matrix einzeichnen
		
		
		
        int cornerY = 40;
        int colW = 10;
        int xoff = 6;
		
        g.fillRect(0, 26, 150, 124);

        // linie
        g.drawLine(0, 16, 150, 16);

        g.setColor(Color.lightGray);
        g.fillRect(2, 28, 146, 120);
		
		
		// 3:8 decoder
		g.setColor(Color.BLACK);
		g.drawString("7", 6, 65);
		g.drawString("6", 6, 75);
		g.drawString("5", 6, 85);
		
		
		
		
		g.fillRect(16, 50, 40, 45);	  
		
		g.setColor(Color.BLUE);
		g.drawString("3x8", 21, 65);
		g.drawString("De-", 21, 75);
		g.drawString("coder", 21, 85);
		// Each of the eight decoder outputs runs from the decoder's edge at x = 56 to the centre
		// of its LED row at y = 36 + i * 10.
		for (int i = 0; i < 8; i++)
			g.drawLine(56, 55+i*40/8, 96, 31+i*colW+5);
		// Labels the five columns with their bit numbers at x = 96 + i * 10.
		for (int i = 4; i >=0; i--) 
			g.drawString(""+i, 96+i*10, 119);
		
		
        g.setStroke(new BasicStroke(2.0f));
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 5; x++) {
                if (dimm) {
                    // From full brightness an LED needs 15 ticks to go dark, about 1.1 s at 75 ms
                    // per tick.
                    if (colors[x][y] > 0) colors[x][y]--;
                }

                g.setColor(cols[colors[x][y]]);
                g.fillOval(96 + x * colW, 31 + y * colW, 8, 8);
                g.setColor(Color.black);
                g.drawOval(96 + x * colW, 31 + y * colW, 8, 8);
                g.setColor(Color.white);
            }
        }
		
		// Relighting happens after drawing, so a value held on the port keeps its LEDs at index 15
		// between ticks.
		int line = mem >> 5;
		for(int y=0;y<8;y++) {
			for (int x = 0; x < 5; x++) {
				boolean xBit = (mem & (1 << x)) != 0;
				if(line==y&&xBit)
					colors[x][y] = cols.length - 1;
			}
		}
		
        dimm = false;
    }

    /**
     * Only marks that a fade step is due. The decrement itself happens in paint.
     */
    public void actionPerformed(ActionEvent e) {
        dimm = true;
        repaint();
    }
}
