/*
 * Draws one seven-segment digit plus a point, driven directly by the bits of the SFR value at
 * address 128+16*port with no decoding. Bits 0 to 6 each light one segment polygon and bit 7
 * lights the point square. A white number beside each segment names the bit that drives it. Lit
 * parts are filled red first, and then gray outlines of all eight parts are drawn on top so unlit
 * segments stay visible.
 */
package simulator.display.models;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class SevenSegmentModel extends PortModel {
	public String getName() {
		return "7 Segment";
	}

	public void paint(Graphics gr) {
		Graphics2D g = (Graphics2D) gr;
		super.paint(g);
		g.setColor(Color.white);
		// Bezeichnung
		g.setFont(fontCap);
		g.drawString("7-Seg on P" + port, 30, 14);
		g.setFont(font);
		// Portmodel
		int cornerY = 60;
		g.drawLine(0, 16, 150, 16);

		// 7-seg rechts
		int ulY = 30;
		int sW = 12;
		int sH = 40;
		int ulX = 55;
		// Bitnummern der Segmente
		g.setColor(Color.white);
		g.drawString("0", ulX - 8, ulY + sH / 2 + 6);
		g.drawString("1", ulX + sH / 2 - 4, ulY - 1);
		g.drawString("5", ulX - 8, ulY + sH * 3 / 2 + 6);
		g.drawString("2", ulX + sH + 1, ulY + sH / 2 + 6);
		g.drawString("4", ulX + sH / 2 - 4, ulY + sH * 2 - 13);
		g.drawString("3", ulX + sH + 1, ulY + sH * 3 / 2 + 6);
		g.drawString("6", ulX + sH / 2 - 4, ulY + sH - 7);
		g.drawString("7", ulX + sH + sW + 6, ulY + sH * 2 - 13);

		g.setColor(Color.red);
		int portVal = sfr.getValue(128 + 16 * port);

		g.setColor(Color.red);
		// Vertical segments are trapezoids. The outer edge runs the full sH, while the inner edge
		// is inset by sW at the outer end and by sW/2 at the middle, so it meets the bevel of the
		// middle bar.
		if ((portVal & 1) > 0)// links oben
			g.fillPolygon(new int[] { ulX, ulX, ulX + sW, ulX + sW }, new int[] { ulY, ulY + sH,
					ulY + sH - sW / 2, ulY + sW }, 4);
		if ((portVal & 4) > 0)// rechts oben
			g.fillPolygon(new int[] { ulX + sH, ulX + sH, ulX + sH - sW, ulX + sH - sW }, new int[] { ulY,
					ulY + sH, ulY + sH - sW / 2, ulY + sW }, 4);
		if ((portVal & 32) > 0)// links unten
			g.fillPolygon(new int[] { ulX, ulX, ulX + sW, ulX + sW }, new int[] { ulY + sH,
					ulY + sH * 2, ulY + sH * 2 - sW, ulY + sH + sW / 2 }, 4);
		if ((portVal & 8) > 0)// rechts unten
			g.fillPolygon(new int[] { ulX + sH, ulX + sH, ulX + sH - sW, ulX + sH - sW }, new int[] { ulY + sH,
					ulY + sH * 2, ulY + sH * 2 - sW, ulY + sH + sW / 2 }, 4);
		if ((portVal & 2) > 0)// oben mitte
			g.fillPolygon(new int[] { ulX, ulX + sW, ulX + sH - sW, ulX + sH }, new int[] { ulY, ulY + sW, ulY + sW,
					ulY }, 4);
		if ((portVal & 16) > 0)// unten mitte
			g.fillPolygon(new int[] { ulX, ulX + sW, ulX + sH - sW, ulX + sH }, new int[] { ulY + sH * 2,
					ulY + sH * 2 - sW, ulY + sH * 2 - sW, ulY + sH * 2 }, 4);
		// The middle bar is a hexagon centered on ulY+sH, with its points reaching sW/2, 6 px,
		// above and below.
		if ((portVal & 64) > 0)// mitte
			g.fillPolygon(new int[] { ulX, ulX + sW, ulX + sH - sW, ulX + sH, ulX + sH - sW, ulX + sW }, new int[] {
					ulY + sH, ulY + sH - sW / 2, ulY + sH - sW / 2, ulY + sH,
					ulY + sH + sW / 2, ulY + sH + sW / 2 }, 6);
		// The point is a 12 px square to the right of the digit, at x 107 to 119, with its bottom
		// aligned to the digit bottom at y 110.
		if ((portVal & 128) > 0)// Punkt
			g.fillRect(ulX + sH + sW, ulY + sH * 2 - sW, sW, sW);

		// Outlines
		g.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
		g.setColor(Color.gray);
		g.drawPolygon(new int[] { ulX, ulX, ulX + sW, ulX + sW }, new int[] { ulY, ulY + sH,
				ulY + sH - sW / 2, ulY + sW }, 4);
		g.drawPolygon(new int[] { ulX + sH, ulX + sH, ulX + sH - sW, ulX + sH - sW }, new int[] { ulY,
				ulY + sH, ulY + sH - sW / 2, ulY + sW }, 4);
		g.drawPolygon(new int[] { ulX, ulX, ulX + sW, ulX + sW }, new int[] { ulY + sH,
				ulY + sH * 2, ulY + sH * 2 - sW, ulY + sH + sW / 2 }, 4);
		g.drawPolygon(new int[] { ulX + sH, ulX + sH, ulX + sH - sW, ulX + sH - sW }, new int[] { ulY + sH,
				ulY + sH * 2, ulY + sH * 2 - sW, ulY + sH + sW / 2 }, 4);
		g.drawPolygon(new int[] { ulX, ulX + sW, ulX + sH - sW, ulX + sH }, new int[] { ulY, ulY + sW, ulY + sW, ulY },
				4);
		g.drawPolygon(new int[] { ulX, ulX + sW, ulX + sH - sW, ulX + sH }, new int[] { ulY + sH * 2,
				ulY + sH * 2 - sW, ulY + sH * 2 - sW, ulY + sH * 2 }, 4);
		g.drawPolygon(new int[] { ulX, ulX + sW, ulX + sH - sW, ulX + sH, ulX + sH - sW, ulX + sW }, new int[] {
				ulY + sH, ulY + sH - sW / 2, ulY + sH - sW / 2, ulY + sH,
				ulY + sH + sW / 2, ulY + sH + sW / 2 }, 6);
		g.drawRect(ulX + sH + sW, ulY + sH * 2 - sW, sW, sW);

	}

	public static PortModel getInstance() {
		return new SevenSegmentModel();

	}
}
