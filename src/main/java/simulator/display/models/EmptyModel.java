package simulator.display.models;

import java.awt.Color;
import java.awt.Graphics;

/**
 * The model of a port with nothing connected: it shows the port and drives no input.
 */
public class EmptyModel extends PortModel {

	@Override
	public String getName() {
		return "not connected";
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(Color.white);
		g.setFont(fontCap);
		g.drawString("P" + port + " not connected", 10, 14);
	}

	public static PortModel getInstance() {
		return new EmptyModel();
	}
}
