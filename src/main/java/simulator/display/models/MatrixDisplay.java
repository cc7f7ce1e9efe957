/*
 * Simulates a 4 × 4 LED matrix. LED (x, y) lights when row bit y (bits 0 to 3) is set and column
 * bit x + 4 (bits 4 to 7) is clear. Each LED stores a brightness index into a 16-step grey-to-red
 * palette. Writes to the port's address set the matching LEDs to full in sfrChanged, and paint
 * does the same for the current value. A 50 ms timer, running between connect and disconnect, sets
 * dimm so the next paint fades every LED by one step.
 */
package simulator.display.models;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import simulator.data.SpecialFunctionRegister;
import simulator.display.RamEvent;

/**
 * Model einer 4*4 Matrix
 */
public class MatrixDisplay extends PortModel implements ActionListener {
    /**
     * Indexed as colors[column][row], with values 0 to 15 into cols.
     */
    private int[][] colors = new int[4][4];
    private Color[] cols;
    private Timer timer = new Timer(50, this);
    /**
     * Set by the timer and cleared at the end of paint, so one fade step happens per tick.
     */
    private boolean dimm;

    /**
     * creates a new color-table
     */
    public MatrixDisplay() {
        cols = new Color[16];

        // Index 0 is grey (192, 192, 192) and index 15 is (251, 12, 12).
        for (int i = 0; i < cols.length; i++)
            cols[i] = new Color((int) (192 + i * 63d / cols.length), (int) (192 - i * 192d / cols.length), (int) (192 - i * 192d / cols.length));
    }

    @Override
    public String getName() {
        return "Matrixdisplay 4x4";
    }

    /**
     * returns an instance of this model
     * @return a new instance of this model
     */
    public static PortModel getInstance() {
        return new MatrixDisplay();
    }

    public void connect(int port, SpecialFunctionRegister sfr) {
        super.connect(port, sfr);

        timer.start();
    }

    public void disconnect() {
        super.disconnect();
        timer.stop();
    }


    /**
     * Writes to other addresses are ignored. Each write lights its LEDs here as well as in paint,
     * so every row written between two paints gets lit, since Swing merges pending repaints.
     */
    public void sfrChanged(RamEvent re) {
        if (re.getAdress() != 128 + port * 16) return;

		int mem=sfr.getPortMemValue(128 + port * 16);
		for(int y=0;y<4;y++) {
			boolean yBit = (mem & (1 << y)) != 0;
			for(int x=0;x<4;x++) {
				boolean xBit = (mem & (1 << (x+4))) != 0;
				// For example, mem 0x21 sets row bit 0 and column bit 5, so row 0 lights at x = 0,
				// 2 and 3, while x = 1 stays dark.
				if(yBit&&!xBit)
					colors[x][y] = cols.length - 1;
			}
		}
        repaint();
        super.sfrChanged(re);
    }

    @Override
    public void paint(Graphics gr) {
        Graphics2D g=(Graphics2D)gr;
        super.paint(g);

        g.setColor(Color.white);
        g.setFont(fontCap);
        g.drawString("4x4 Matrix on P" + port, 10, 14);
        g.setFont(font);

        // 4x4 Matrix einzeichnen
        int cornerY = 40;
        int colW = 18;
        int xoff = 6;

        g.fillRect(2, 26, 145, 87);

        // linie
        g.drawLine(0, 16, 150, 16);

        g.setColor(Color.lightGray);
        g.fillRect(4, 28, 142, 85);
		
		// achsen
		g.setColor(Color.BLACK);
		// Rows are labelled 0 to 3 and columns 4 to 7, matching the port bits that drive them.
		for(int i=0;i<4;i++) {
			g.drawString(""+i, 36, 24+(i+1)*18);
			g.drawString(""+(i+4), 49+i*18, 110);
		}

		
        g.setStroke(new BasicStroke(2.0f));
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                if (dimm) {
                    // A full LED takes 15 ticks to fade out, which is 750 ms at 50 ms per tick.
                    if (colors[x][y] > 0) colors[x][y]--;
                }

                g.setColor(cols[colors[x][y]]);
                g.fillOval(45 + x * colW, 31 + y * colW, 14, 14);
                g.setColor(Color.black);
                g.drawOval(45 + x * colW, 31 + y * colW, 14, 14);
                g.setColor(Color.white);
            }
        }
		
		// alle LEDs aus- und anschalten
		int mem=sfr.getPortMemValue(128 + port * 16);
		
		// Relighting after drawing keeps LEDs selected by a steady port value at full brightness
		// between ticks.
		for(int y=0;y<4;y++) {
			boolean yBit = (mem & (1 << y)) != 0;
			for(int x=0;x<4;x++) {
				boolean xBit = (mem & (1 << (x+4))) != 0;
				if(yBit&&!xBit)
					colors[x][y] = cols.length - 1;
			}
		}
		
        dimm = false;
    }

    /**
     * Only flags a fade step, which the next paint applies.
     */
    public void actionPerformed(ActionEvent e) {
        dimm = true;
        repaint();
    }
}
