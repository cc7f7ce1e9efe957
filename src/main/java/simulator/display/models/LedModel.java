/*
 * Draws eight LEDs showing the value returned by getPortMemValue at the port's address (128 + port
 * * 16). A set bit fills its LED red, while the black outline and bit number are always drawn. The
 * model has no listener logic of its own. It uses PortModel.connect for port and sfr and
 * PortModel.sfrChanged to repaint after writes to that address.
 */
package simulator.display.models;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Ein "LED Modul" mit 8 LEDs, die den Ausgabewert des Ports anzeigen.
 */
public class LedModel extends PortModel {

    @Override
    public String getName() {
        return "8 LEDs";
    }

    @Override
    public void paint(Graphics gr) {
        Graphics2D g=(Graphics2D)gr;
        super.paint(g);

        g.setColor(Color.white);
        g.setFont(fontCap);
        g.drawString("8 LEDs on P" + port, 30, 14);
        g.setFont(font);

        // LedModel einzeichnen

        int cornerY = 60;
        int colW = 18;
        int xoff = 6;

        // This fill is still white and, together with the light grey fill at 321, leaves a 2-pixel
        // white frame around the LED strip.
        g.fillRect(2, 46, 145, 38);

        // linie
        g.drawLine(0, 28, 150, 28);
        g.drawLine(0, 16, 150, 16);

        g.setColor(Color.lightGray);
        g.fillRect(4, 48, 142, 34);


        g.setStroke(new BasicStroke(2.0f));
        for (int i = 0; i < 8; i++) {
            g.setColor(Color.red);
            // The x position is 6 + (7 - i) * 18, so bit 0 sits at the right (x = 132) and bit 7
            // at the left (x = 6).
            if ((sfr.getPortMemValue(128 + port * 16) & (1 << i)) != 0)
                g.fillOval(xoff + (7 - i) * colW, cornerY, 14, 14);

            g.setColor(Color.black);
            g.drawOval(xoff + (7 - i) * colW, cornerY, 14, 14);

            g.setColor(Color.white);
            g.drawString("" + i, xoff + 2 + (7 - i) * colW, cornerY - 34);
        }
    }

    public static PortModel getInstance() {
        return new LedModel();
    }
}
