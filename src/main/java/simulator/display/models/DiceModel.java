/*
 * Draws a die whose seven pips light red for bits 0 to 6 of the value read at the port's address
 * (128 + port * 16). Bit 7 is not shown. The panel redraws through PortModel.sfrChanged whenever
 * that address is written. On connect the port's input value is set to switches, after
 * PortModel.connect has already written 0xFF.
 */
package simulator.display.models;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import simulator.data.SpecialFunctionRegister;

/**
 * Model eines W\u00fcrfels.
 */
public class DiceModel extends PortModel {
    /**
     * The input value handed to the port in connect. Nothing in this class changes it, so the port
     * always reads 0xFF from this model.
     */
    private int switches = 0xFF;

    @Override
    public String getName() {
        return "W\u00fcrfel";
    }

    @Override
    public void paint(Graphics gr) {
        Graphics2D g=(Graphics2D)gr;

        super.paint(g);

        g.setColor(Color.white);
        g.setFont(fontCap);
        g.drawString("W\u00fcrfel an P" + port, 30, 14);
        g.drawLine(0, 18, getWidth(), 18);

        // würfel painten
        g.setFont(fontCap);
        // Pip grid positions are offsets from 30. With rx and ry at 35, 59 and 83 and a diameter
        // of 20, the pips leave a 4-pixel gap between them.
        int y = 30;
        int x = 30;
        int d = 4;
        // The outline is a square of side 69 (30 + 39) with corners cut by d = 4, drawn as an
        // eight-point polygon starting at (30, 34).
        int w = y + 39;
        int r = 20;
        int rx1 = y + 5, rx2 = y + 29, rx3 = y + 53;
        int ry1 = y + 5, ry2 = y + 29, ry3 = y + 53;

        g.setColor(Color.lightGray);
        g.setStroke(new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        g.drawPolygon(new int[] {x, x, x + d, x + d + w, x + 2 * d + w, x + 2 * d + w, x + d + w, x + d}, new int[] {y + d, y + d + w, y + 2 * d + w, y + 2 * d + w, y + d + w, y + d, y, y}, 8);
        // For example, port 2 reads address 160.
        int portVal = sfr.getValue(128 + port * 16);

        // Bits 0 to 2 are the left column from top to bottom, bit 3 is the centre pip, and bits 4
        // to 6 are the right column from top to bottom.
        if ((portVal & 1) > 0) g.setColor(Color.red);
        else
            g.setColor(Color.darkGray);
        g.fillOval(rx1, ry1, r, r);
        if ((portVal & 2) > 0) g.setColor(Color.red);
        else
            g.setColor(Color.darkGray);
        g.fillOval(rx1, ry2, r, r);
        if ((portVal & 4) > 0) g.setColor(Color.red);
        else
            g.setColor(Color.darkGray);
        g.fillOval(rx1, ry3, r, r);
        if ((portVal & 8) > 0) g.setColor(Color.red);
        else
            g.setColor(Color.darkGray);
        g.fillOval(rx2, ry2, r, r);
        if ((portVal & 16) > 0) g.setColor(Color.red);
        else
            g.setColor(Color.darkGray);
        g.fillOval(rx3, ry1, r, r);
        if ((portVal & 32) > 0) g.setColor(Color.red);
        else
            g.setColor(Color.darkGray);
        g.fillOval(rx3, ry2, r, r);
        if ((portVal & 64) > 0) g.setColor(Color.red);
        else
            g.setColor(Color.darkGray);
        g.fillOval(rx3, ry3, r, r);

        g.setColor(Color.white);
        // The offsets +6 and +14 place each bit number roughly in the middle of its 20-pixel pip.
        g.drawString("0", rx1 + 6, ry1 + 14);
        g.drawString("1", rx1 + 6, ry2 + 14);
        g.drawString("2", rx1 + 6, ry3 + 14);
        g.drawString("3", rx2 + 6, ry2 + 14);
        g.drawString("4", rx3 + 6, ry1 + 14);
        g.drawString("5", rx3 + 6, ry2 + 14);
        g.drawString("6", rx3 + 6, ry3 + 14);
    }

    public static PortModel getInstance() {
        return new DiceModel();
    }

    public void connect(int port, SpecialFunctionRegister sfr) {
        // super.connect stores port and sfr and registers the listener, so switches is written
        // after that default.
        super.connect(port, sfr);

        sfr.setPortInputValue(port, switches);
    }
}
