package simulator.display.models;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import simulator.data.SpecialFunctionRegister;
import simulator.display.RamEvent;
import simulator.display.SfrListener;

/**
 * Diese Klasse ist die Abstrakte Oberklasse für alle Models (=Peripheriegeräte, die man zeichnen kann).
 * Beim Verbinden setzt sie den Eingabewert des Ports auf 0xFF. Jedes Model bekommt einen Port zugeordnet.
 */
public abstract class PortModel extends JPanel implements SfrListener {
	protected final Font font = new Font("Monospaced", Font.BOLD, 12);
	protected final Font fontCap = new Font("Monospaced", Font.BOLD, 14);
	protected int port; // Dieses Attribut gibt den Port an, mit dem dieses Model verbunden ist.
	protected SpecialFunctionRegister sfr; // Hiermit werden dem Model schreib- und lesezugriffe übermittelt.
	
	/**
	 * Get the name of this Model.
	 * @return name of this model
	 */
	public abstract String getName();
	
	protected PortModel() {
		// Subclasses draw in a 150 x 120 coordinate space.
		setSize(150,120);
		setPreferredSize(new Dimension(150,120));
		setBackground(Color.black);
		setBorder(BorderFactory.createLineBorder(Color.yellow,2));
	}
	
	/**
	 * Returns an instance of this Model, not yet connected to any port.
	 * @return an instance of this model
	 */
	public static PortModel getInstance() {
		// Static methods are not overridden: each model declares its own getInstance, and this one
		// yields null.
		return null;
	}
	
	/**
	 * Dieser Methode wird der Port übergeben und die Verbindung hergestellt.
	 */
	public void connect(int port, SpecialFunctionRegister sfr) {
		this.port=port;
		this.sfr=sfr;
		
		// All pins read high until a model writes its own input value. Subclasses that drive
		// inputs do so after calling this.
		sfr.setPortInputValue(port,0xFF);
		sfr.addSfrListener(this);
	}
	
	public void disconnect() {
		// The listener is removed before sfr is cleared, so no event reaches a disconnected model.
		// The input is reset to 0xFF so the port no longer reflects this model.
		sfr.removeSfrListener(this);
		sfr.setPortInputValue(port,0xFF);
		sfr=null;
		port=-1;
	}
	
	/**
	 * Diese Methode wird aufgerufen, wenn ein wert geschrieben wurde. Betrifft er die Adresse dieses Ports,
	 * wird das Model neugezeichnet.
	 */
	public void sfrChanged(RamEvent re) {
		// Port addresses are 128 + 16 * port, e.g. port 2 -> 160.
		if(re.getAdress()==128+port*16) repaint();
	}

	/**
	 * Called when the cpu was reset, so "clear" me to.
	 */
	public void sfrReset(RamEvent re) {
		// Only repaints; models that drive the port input override this to write it again.
		repaint();
	}
}
