/*
 * Shows eight toggle switches whose positions form a byte, which is written to the port input
 * through setPortInputValue. A mouse release over a column flips one bit, writes the new byte and
 * repaints. connect and sfrReset write the byte again, so the port input matches the switches
 * after connecting and after a reset. A set bit is drawn as an off switch and a cleared bit as an
 * on switch.
 */
package simulator.display.models;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import simulator.data.SpecialFunctionRegister;
import simulator.display.RamEvent;

public class SwitchModel extends PortModel implements MouseListener {
	/**
	 * Bit i belongs to switch i; with all bits set, every switch is off.
	 */
	private int switches=0xFF;//aus=255 | an=0
	
	public SwitchModel() {
		addMouseListener(this);
	}
	
	public String getName() {
		return "8 Schalter";
	}
	
	public void paint(Graphics gr) {
		Graphics2D g=(Graphics2D)gr;
		super.paint(g);
		g.setColor(Color.white);
		//Bezeichnung
		int cornerY=30+30;
		int colW=18;
		int xoff=6;
		g.setFont(fontCap);
		g.drawString("Switches on P"+port, 20, 14);
		g.setFont(font);
		
		//Portmodel
		g.setColor(Color.white);
		g.fillRect(2, cornerY-14, 8*colW+1, 38);
		g.drawLine(0, cornerY-32, 150, cornerY-32);
		g.drawLine(0, cornerY-44, 150, cornerY-44);
		g.setColor(Color.lightGray);
		g.fillRect(4,cornerY-14+2,8*18-2, 34);
		
		//Inhalt
		for (int i=0;i<8;i++) {
			g.setColor(Color.blue);
			// Bit 7 is drawn in the leftmost column and bit 0 in the rightmost, at x = 6+(7-i)*18.
			g.fillOval(xoff+(7-i)*colW, cornerY, 10, 10);
			g.setColor(Color.red);
			// An on switch draws its lever upward from the knob, and an off switch draws it
			// downward.
			if ((switches&(1<<i))==0) {//Switch an
				g.fillRect(xoff+(7-i)*colW+3, cornerY-10, 4, 15);
				g.setColor(Color.black);
				g.drawRect(xoff+(7-i)*colW+3, cornerY-10, 4, 15);
			}
			else {//Schalter aus
				g.fillRect(xoff+(7-i)*colW+3, cornerY+5, 4, 15);
				g.setColor(Color.black);
				g.drawRect(xoff+(7-i)*colW+3, cornerY+5, 4, 15);
			}
			g.setColor(Color.white);
			g.drawString("o", xoff+2+(7-i)*colW, cornerY-24);
			g.drawString("n", xoff+2+(7-i)*colW, cornerY-16);
			g.drawString("o", xoff+2+(7-i)*colW, cornerY+32);
			g.drawString("f", xoff+2+(7-i)*colW, cornerY+42);
			g.drawString("f", xoff+2+(7-i)*colW, cornerY+52);
			g.drawString(""+i, xoff+2+(7-i)*colW, cornerY-34);
		}
	}  

	public void mouseClicked(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}
	
	public void mouseReleased(MouseEvent e) {
		int cornerY=30+30;
		int colW=18;
		int xoff=0+6;
		// The negative check must come before the division because integer division truncates
		// toward zero, so an x of -5 would otherwise land in column 0.
		int x=e.getX()-xoff;
		if (x<0)
			return;
		// Column x maps back to bit 7-x. A release at x 10 gives (10-6)/18 = 0 and toggles bit 7,
		// while at x 150 the column is 8 and the click is ignored.
		x/=colW;
		if (x>7)
			return;
		// Only releases between y 16 and y 104 toggle a switch.
		if (e.getY()<cornerY-44 || e.getY()>cornerY+44)
			return;
		switches^=(1<<(7-x));
		sfr.setPortInputValue(port, switches);
		repaint();
	}
	
	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public static PortModel getInstance() {
		return new SwitchModel();
	}
	
	public void connect(int port, SpecialFunctionRegister sfr) {
		super.connect(port, sfr);
		sfr.setPortInputValue(port, switches);
	}

	public void sfrReset(RamEvent re) {
		super.sfrReset(re);
		sfr.setPortInputValue(port, switches);
	}


}
