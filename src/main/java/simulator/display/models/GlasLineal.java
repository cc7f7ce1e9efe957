/*
 * Simulates a motor-driven coded ruler read by four light barriers. A 100 ms Swing timer runs
 * between connect and disconnect. On each tick, bits 4 and 5 of the port value move linealPos one
 * pixel left or right. The position is then clamped and written to the port input as the 4-bit
 * code linealPos / w, with the upper nibble set. paint draws 16 binary-coded columns, the ruler
 * with four holes, and four sensor lines coloured by the current code. sfrChanged and sfrReset
 * rewrite the input and repaint. main shows the model standalone on port 0.
 */
package simulator.display.models;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

import javax.swing.JFrame;
import javax.swing.Timer;

import simulator.data.SpecialFunctionRegister;
import simulator.display.RamEvent;

/**
 * Eine virtuelle Lichtschranke.
 */
public class GlasLineal extends PortModel implements ActionListener {
    /**
     * Ticks call actionPerformed but only once connect starts the timer.
     */
    private Timer timer = new Timer(100, this);
    /**
     * dx and dy are the top-left corner of the 16 × 4 code strip, and w is the side of each cell.
     */
    private int dx = 20, dy = 40;
    private int w = 8;
    /**
     * linealPos is a pixel offset from dx. It starts at 16, which gives code 2.
     */
    private int linealPos = 2 * w;

    public GlasLineal() {

    }

    @Override
    public void connect(int port, SpecialFunctionRegister sfr) {
        super.connect(port, sfr);

        // Replaces the 0xFF written by super.connect, so the port reads the ruler position at
        // once.
        setOutValue();

        timer.start();
    }

    @Override
    public void disconnect() {
        // Stopping the timer first means no later tick reaches sfr.getValue after super.disconnect
        // has set sfr to null.
        timer.stop();
        super.disconnect();
    }

    @Override
    public void paint(Graphics gr) {
        Graphics2D g=(Graphics2D)gr;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g.setColor(Color.BLACK);
        // The clip area is cleared by hand instead of calling super.paint.
        g.fill(g.getClipBounds());

        g.setColor(Color.WHITE);
        g.setFont(font);
        g.drawString("M->P" + port + ".4=0&" + "P" + port + ".5=1", 30, 100);
        g.drawString("M<-P" + port + ".4=1&" + "P" + port + ".5=0", 30, 110);



        for (int i = 0; i < 4; i++) {
            g.setColor(Color.WHITE);
            g.drawString("" + i, 2, 10 * (i + 1));

            // setOutValue writes the port input and returns the code. Bit i of the code chooses
            // green (set) or red (clear) for sensor line i.
            if ((setOutValue() & (1 << i)) != 0) g.setColor(Color.GREEN);
            else
                g.setColor(Color.RED);
            g.drawLine(10, 10 * (i + 1) - 5, linealPos + dx + w / 2, 10 * (i + 1) - 5);
        }
        // lineal
        g.setColor(Color.WHITE);
        g.drawLine(linealPos + dx + w / 2, 5, linealPos + dx + w / 2, dy);

        // gläschen
        g.drawRect(dx - 3, dy + 4 * w + 5, 150 - dx + 3, 8);
        for (int i = dx - 3; i < 150; i += 3)
            g.drawLine(i, dy + 4 * w + 5, i + 2, dy + 4 * w + 5 + 8);


        // motor
        int mx = dx - 3 - 10;
        int my = dy + 4 * w + 5 + 8 + 1;
        g.drawOval(mx, my, 20, 20);
        g.drawString("M", mx + 10 - 2, my + 10 + 4);

        g.drawString("4", 2, my);
        g.drawString("5", 2, my + 20+10);
        g.drawLine(10, my - 5, mx+10, my);
        g.drawLine(10, my+20+10 - 5, mx+10, my+20);

        // sprossen
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 4; j++) {
                int b = 1 << j;
                // Column i is dark in row j exactly when bit j of i is set, so each column spells
                // its own index in binary with row 0 as bit 0.
                if ((i & b) != 0) g.setColor(Color.DARK_GRAY);
                else
                    g.setColor(Color.WHITE);
                g.fillRect(dx + i * w, dy + j * w, w, w);
                g.setColor(Color.BLACK);
                g.drawRect(dx + i * w, dy + j * w, w, w);
            }
        }


        // The ruler's body has four elliptical holes cut out, one per row, at x = dx + linealPos.
        Area lineal = new Area(new Rectangle(dx + linealPos - 2, dy - 2, 12, 4 * w + 20));

        for (int i = 0; i < 4; i++) {
            Area kreis = new Area(new Ellipse2D.Float(dx + linealPos, dy + w * i + 1, w - 1, w - 2));
            lineal.subtract(kreis);
        }

        g.setColor(Color.WHITE);
        g.fill(lineal);

        // diaphragma
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < 4; i++) {
            g.drawOval(dx + linealPos, dy + w * i + 1, w - 1, w - 2);
        }

        // rahmen des lineals
        g.drawRect(dx + linealPos - 2, dy - 2, 12, 4 * w + 20);
    }

    public static void main(String[] args) {
        JFrame jf = new JFrame();
        jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        PortModel model = new GlasLineal();
        model.connect(0, new SpecialFunctionRegister());
        jf.add(model);
        jf.pack();
        jf.setVisible(true);
    }

    public String getName() {
        return "Glas-Lineal";
    }

    public static PortModel getInstance() {
        return new GlasLineal();
    }

    public void actionPerformed(ActionEvent e) {
        int value = sfr.getValue(128 + port * 16);

        // Bit 4 set with bit 5 clear moves the ruler left. Bit 5 set with bit 4 clear moves it
        // right. Both bits or neither leave it still, matching the text drawn at the top of the
        // panel.
        boolean mr = ((value >> 4) & 1) != 0;
        boolean ml = ((value >> 5) & 1) != 0;

        if (mr && !ml) linealPos--;
        if (!mr && ml) linealPos++;

        if (linealPos < 0) linealPos = 0;
        // The upper bound is 150 - 20 - 8 - 1 = 121, and 121 / 8 = 15. So with the lower bound of
        // 0, codes 0 through 15 are all reachable.
        if (linealPos > 150 - w - dx - 1) linealPos = 150 - dx - w - 1;

        setOutValue();

        repaint();
    }

    protected int setOutValue() {
        // For example, linealPos 37 gives 37 / 8 = 4, and the port input becomes 0xF4.
        int xv = linealPos / w;
        xv = xv & 0xF;

        sfr.setPortInputValue(port, xv | 0xF0);

        return xv;
    }

    public void sfrChanged(RamEvent re) {
        // Only writes to this port's address trigger a rewrite of the input.
        if (re.getAdress() == 128 + port * 16) {
            setOutValue();

            repaint();
        }
    }

    public void sfrReset(RamEvent re) {
        // Rewrites the port input after a reset so it again reflects the ruler position.
        setOutValue();
        repaint();
    }
}
