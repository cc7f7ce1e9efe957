/*
 * Draws two seven-segment digits for the byte at SFR address 128+16*port, the high nibble on the
 * left digit and the low nibble on the right. Each nibble indexes the decoder table. The mask it
 * gets back lights individual segment polygons in red, and gray outlines of every segment are then
 * drawn on top. The title strip and the two "BCD 7 Seg" boxes are redrawn on each paint, after the
 * superclass paint.
 */
package simulator.display.models;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class SevenSegmentDecoderModel extends PortModel {
	/**
	 * Maps a nibble value 0..15 to a segment mask. paint tests bit 1 for the upper left segment, 2
	 * for the top, 4 for the upper right, 8 for the lower right, 16 for the bottom, 32 for the
	 * lower left and 64 for the middle.
	 */
	private static final int[] decoder={0x3F,0x0C,0x76,0x5E,0x4D,0x5B,0x7B,0x0E,0x7F,0x5F,0x6F,0x79,0x33,0x7C,0x73,0x63};
	
	public String getName() {
		return "7 Segment mit Dekoder";
	}
	
	public void paint(Graphics gr) {
		Graphics2D g=(Graphics2D)gr;
		super.paint(g);
		g.setColor(Color.white);
		//Bezeichnung
		g.setFont(fontCap);
		g.drawString("7-Seg on P"+port, 30, 14);
		g.setFont(font);
		//Portmodel
		int cornerY=60;
		g.drawLine(0,16,150,16);
		
		//7-seg rechts
		int ulY=40;
		int sW=10;
		int sH=35;
		int ulX=60;
		
		//BCD anzeige
		int ulYi=20;
		// The bit labels sit 12 px apart from y 30, so rows 0 to 3 fall in the upper box (y 20 to
		// 68) and rows 4 to 7 in the lower box (y 68 to 116).
		for (int i=0;i<8;i++)
			g.drawString(""+i,2,10+ulYi+i*12);
		g.drawRect(10,ulYi, 30, 48);
		g.drawLine(40, ulYi, 10, ulYi+48);
		g.drawString("BCD", 12, ulYi+14);
		g.drawString("  7",18, ulYi-4+48*3/4);
		g.drawString("Seg",18, ulYi-4+48);
		// The upper box, holding bits 0 to 3, is wired to x 122, above the right digit that shows
		// the low nibble.
		g.drawLine(40, ulYi+10, ulX+35+10+17, ulYi+10);
		g.drawLine(ulX+35+10+17, ulYi+10, ulX+35+10+17,40);
		ulYi+=48;
		g.drawRect(10,ulYi, 30, 48);
		g.drawLine(40, ulYi, 10, ulYi+48);
		g.drawString("BCD", 12, ulYi+14);
		g.drawString("  7",18, ulYi-4+48*3/4);
		g.drawString("Seg",18, ulYi-4+48);
		// The lower box, holding bits 4 to 7, is wired to x ulX-1, the left edge of the first
		// digit, which shows the high nibble.
		g.drawLine(40, ulYi+20, ulX-1, ulYi+20);
		
		g.setColor (Color.red);
		for (int i=0;i<2;i++) {
			// Subtraction binds tighter than the shift, so the shift distance is 4-4*i: 4 for i=0
			// and 0 for i=1. For a port value 0x25 the left digit gets 2 and the right digit gets
			// 5 after masking.
			int portVal=sfr.getValue(128+16*port)>>4-4*i;
			portVal&=15;
			// Masking with 15 first keeps the index inside the 16-entry table.
			portVal=decoder[portVal];
			g.setColor (Color.red);
			if ((portVal&1)>0)//links oben
				g.fillPolygon (new int[]{ulX,ulX,ulX+sW,ulX+sW}, new int[]{ulY,ulY+sH,ulY+sH-sW/2,ulY+sW}, 4);
			if ((portVal&4)>0)//rechts oben 
				g.fillPolygon (new int[]{ulX+sH,ulX+sH,ulX+sH-sW,ulX+sH-sW}, new int[]{ulY,ulY+sH,ulY+sH-sW/2,ulY+sW}, 4);
			if ((portVal&32)>0)//links unten
				g.fillPolygon (new int[]{ulX,ulX,ulX+sW,ulX+sW}, new int[]{ulY+sH,ulY+sH*2,ulY+sH*2-sW,ulY+sH+sW/2}, 4);
			if ((portVal&8)>0)//rechts unten
				g.fillPolygon (new int[]{ulX+sH,ulX+sH,ulX+sH-sW,ulX+sH-sW}, new int[]{ulY+sH,ulY+sH*2,ulY+sH*2-sW,ulY+sH+sW/2}, 4);
			if ((portVal&2)>0)//oben mitte
				g.fillPolygon (new int[]{ulX,ulX+sW,ulX+sH-sW,ulX+sH}, new int[]{ulY,ulY+sW,ulY+sW,ulY}, 4);
			if ((portVal&16)>0)//unten mitte
				g.fillPolygon (new int[]{ulX,ulX+sW,ulX+sH-sW,ulX+sH}, new int[]{ulY+sH*2,ulY+sH*2-sW,ulY+sH*2-sW,ulY+sH*2}, 4);
			if ((portVal&64)>0)//mitte
				g.fillPolygon (new int[]{ulX,ulX+sW,ulX+sH-sW,ulX+sH,ulX+sH-sW,ulX+sW}, new int[]{ulY+sH,ulY+sH-sW/2,ulY+sH-sW/2,ulY+sH,ulY+sH+sW/2,ulY+sH+sW/2},6);
			
			//Outlines
			g.setStroke(new BasicStroke(2.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_BEVEL));
			g.setColor (Color.gray);
			g.drawPolygon (new int[]{ulX,ulX,ulX+sW,ulX+sW}, new int[]{ulY,ulY+sH,ulY+sH-sW/2,ulY+sW}, 4);
			g.drawPolygon (new int[]{ulX+sH,ulX+sH,ulX+sH-sW,ulX+sH-sW}, new int[]{ulY,ulY+sH,ulY+sH-sW/2,ulY+sW}, 4);
			g.drawPolygon (new int[]{ulX,ulX,ulX+sW,ulX+sW}, new int[]{ulY+sH,ulY+sH*2,ulY+sH*2-sW,ulY+sH+sW/2}, 4);
			g.drawPolygon (new int[]{ulX+sH,ulX+sH,ulX+sH-sW,ulX+sH-sW}, new int[]{ulY+sH,ulY+sH*2,ulY+sH*2-sW,ulY+sH+sW/2}, 4);
			g.drawPolygon (new int[]{ulX,ulX+sW,ulX+sH-sW,ulX+sH}, new int[]{ulY,ulY+sW,ulY+sW,ulY}, 4);
			g.drawPolygon (new int[]{ulX,ulX+sW,ulX+sH-sW,ulX+sH}, new int[]{ulY+sH*2,ulY+sH*2-sW,ulY+sH*2-sW,ulY+sH*2}, 4);
			g.drawPolygon (new int[]{ulX,ulX+sW,ulX+sH-sW,ulX+sH,ulX+sH-sW,ulX+sW}, new int[]{ulY+sH,ulY+sH-sW/2,ulY+sH-sW/2,ulY+sH,ulY+sH+sW/2,ulY+sH+sW/2},6);
			
			// Moves the second pass 45 px to the right, from x 60 to 105, so the low nibble lands
			// on the right digit.
			ulX+=45;
		}
	}  

	public static PortModel getInstance() {
		return new SevenSegmentDecoderModel();
		
	}
}
