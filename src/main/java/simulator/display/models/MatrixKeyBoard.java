/*
 * Simulates a 4 × 3 keypad wired to port bits. Rows use bits 3 to 0 from top to bottom, and
 * columns use bits 6 to 4 from left to right. A mouse release toggles a key's pressed state.
 * computePortInput then starts the input at 0xFF. For each pressed key whose row or column bit is
 * clear in the port value, it pulls both of that key's bits low. The input is recomputed after
 * mouse releases, resets and writes to the port's address.
 */
package simulator.display.models;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import simulator.display.RamEvent;

public class MatrixKeyBoard extends PortModel implements MouseListener {
    /**
     * Key labels indexed as [row][column].
     */
    private static final String[][] description = new String[][]{{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"*", "0", "#"}};
    /**
     * The toggled pressed state, indexed like description.
     */
    private boolean[][] gedrueckt = new boolean[4][3];
    /**
     * xoff and yoff are the text baseline of the top-left key. Its 20 × 18 box starts 8 pixels
     * left of and 14 pixels above that point.
     */
    private static final int xoff = 55;
    private static final int yoff = 38;
    private int portInput = 0;

    public MatrixKeyBoard() {
        addMouseListener(this);
    }

    public String getName() {
        return "Matrixtastatur";
    }


    public void paint(Graphics g) {
        super.paint(g);
        g.setColor(Color.white);

        // Tastatur einzeichnen
        int cornerY = 60;

        g.setFont(fontCap);
        g.drawString("Matrixtastatur", 18, 14);
        g.drawLine(0, 16, 150, 16);

        g.setFont(font);

        // tasten:
        for (int j = 0; j < 4; j++) {
            for (int i = 0; i < 3; i++) {
                if (gedrueckt[j][i]) {
                    g.setColor(Color.GREEN);
                    g.fillRect(i * 20 + xoff - 8, j * 18 + yoff - 14, 20, 18);
                    g.setColor(Color.WHITE);
                }
                g.drawString(description[j][i], i * 20 + xoff, j * 18 + yoff);
                g.drawRect(i * 20 + xoff - 8, j * 18 + yoff - 14, 20, 18);
            }
        }


        // y
        for (int j = 0; j < 4; j++) {
            // Row j is labelled with bit 3 - j, the same bit computePortInput uses for that row.
            g.drawString("." + (3 - j), 23, yoff + j * 18);
            g.drawLine(39, j * 18 + yoff - 14 + 9, 47, j * 18 + yoff - 14 + 9);
        }

        // x
        for(int i=0;i<3;i++) {
            g.drawString("."+(6-i),47+i*20,114);
            g.drawLine(i*20+xoff+2,96,i*20+xoff+2,102);
        }
    }

    public static PortModel getInstance() {
        return new MatrixKeyBoard();
    }

    private void computePortInput() {
        int pv = sfr.getPortMemValue(128 + 16 * port);

        // For example, with key "5" pressed (row bit 2, column bit 5) and a port value of 0xDF,
        // both bits are cleared and the input becomes 0xDB. With a port value of 0xFF the input
        // stays 0xFF.
        portInput = 0xFF;
        for (int i = 0; i < gedrueckt.length; i++)
            for (int j = 0; j < gedrueckt[i].length; j++)
                if (gedrueckt[i][j]) {
                    boolean zeile = (pv & (1 << (3 - i))) != 0;
                    boolean spalte = (pv & (1 << (6 - j))) != 0;

                    if (!(zeile & spalte)) {
                        portInput &= ~(1 << (3 - i));
                        portInput &= ~(1 << (6 - j));
                    }
                }
        portInput &= 0xFF;

        sfr.setPortInputValue(port, portInput);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
        // This shifts the click so the keypad's corner is at (0, 0). A click at (80, 45) gives x =
        // 33 and y = 21, which divide to column 1 and row 1, key "5".
        int x = e.getX() - xoff + 8;
        int y = e.getY() - yoff + 14;

        // Negative offsets must be rejected before dividing, because integer division truncates
        // toward zero. For example, -5 / 20 gives 0 and would hit the first key.
        if (x < 0 || y < 0) return;
        x /= 20;
        y /= 18;

        // Clicks outside the grid toggle nothing, but the input is still recomputed and the panel
        // repainted.
        if (y >= 0 && y < 4) if (x >= 0 && x < 3) gedrueckt[y][x] = !gedrueckt[y][x];

        computePortInput();
        repaint();
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void sfrReset(RamEvent re) {
        computePortInput();

        repaint();
    }

    public void sfrChanged(RamEvent re) {
        // The input depends on the port value, so it is recomputed when this port's address is
        // written.
        if (re.getAdress() == 128 + port * 16) {
            computePortInput();

            repaint();
        }
    }
}
