/*
 * Base for all port views. Connecting records the port numbers with a parallel list of cached
 * input values, each set to 255. It then registers as SFR listener, runs the subclass's onConnect
 * hook and repaints. Afterwards, writes to a port's SFR address trigger repaint, and an SFR reset
 * pushes the cached inputs back. Disconnect undoes each step and clears sfr, after which memory
 * reads return 0.
 */
package simulator.display.modelsFx;

import java.util.ArrayList;

import javafx.css.PseudoClass;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

import simulator.data.SpecialFunctionRegister;
import simulator.display.RamEvent;
import simulator.display.SfrListener;

/**
 * Basis Klasse für alle Port-Modelle. Das zugehörige CSS wird aus port.css
 * bzw. port2.css geladen.
 */
public abstract class PortModelFxBase extends VBox implements SfrListener, Helping {

	/**
	 * Chooses port2.css when true; since every mouse press reloads the sheets, a change takes
	 * effect on the next click.
	 */
	public static boolean				CSS			= false;
	protected static Font				font		= Font.font("Monospaced", 10);
	protected static Font				font2		= Font.font("Monospaced", 12);

  protected static final PseudoClass	ON			= PseudoClass.getPseudoClass("on");
	protected Runnable					onConnect;
	protected Runnable					onDisconnect;
	protected SpecialFunctionRegister	sfr;
	
	/**
	 * port and portValue are parallel lists: index i holds a port number and the input value last
	 * written to it.
	 */
	protected ArrayList<Integer>		port		= new ArrayList<>();
	protected ArrayList<Integer>		portValue	= new ArrayList<>();

	public abstract int getPortCount();
	public int getBasePort(){
		return port.get(0);
	}
	
	public PortModelFxBase() {
		getStyleClass().add("port-model");
		reloadCSS();
		setOnMousePressed(event -> {
			reloadCSS();
		});
	}

	/**
	 * Verbindet das Modell mit getPortCount() aufeinanderfolgenden Ports ab port0.
	 */
	public int[] connectBase(SpecialFunctionRegister sfr, int port0) {
		// For example, port0 2 on a two-port model gives ports 2 and 3.
		int[] ports = new int[getPortCount()];
		for (int i = 0; i < getPortCount(); i++) {
			ports[i] = port0 + i;
		}
		connect(sfr, ports);
		return ports;
	}
	
	/**
	 * In den Port gehts rein wie geschrieben, der Eingang ist nur mit mem-Zugriff möglich
	 */
	public void connect(SpecialFunctionRegister sfr, int... port) {
		// Ports are appended, so calling connect again without disconnect adds to the existing
		// lists.
		for (int p : port) {
			this.port.add(p);
			this.portValue.add(255);
			sfr.setPortInputValue(p, 255);
		}
		this.sfr = sfr;
		sfr.addSfrListener(this);
		if (onConnect != null) {
			onConnect.run();
		}
		repaint();
	}

	protected abstract void repaint();

	public void disconnect() {
		// The hook runs in its own try block, so a failing hook still lets the ports be released.
		try {
			if (onDisconnect != null)
				onDisconnect.run();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			while (portValue.size() > 0) {
				portValue.remove(0);
				int p = port.remove(0);
				if (sfr != null) {
					sfr.setPortInputValue(p, 255);
				}
			}
		} catch (Exception e) {
			System.err.println("disconnect Problem");
			e.printStackTrace();
		}
		if (sfr != null) {
			sfr.removeSfrListener(this);
			sfr = null;
		}
	}

	@Override
	public void sfrChanged(RamEvent re) {
		for (int p : port) {
			// A port's SFR address is 128 + p * 16, so port 1 maps to 144 (0x90); writes to other
			// addresses are ignored.
			if (re.getAdress() == 128 + p * 16)
				repaint();
		}
	}

	@Override
	public void sfrReset(RamEvent re) {
		try {
			repaint();
			for (int i = 0; i < port.size(); i++) {
				sfr.setPortInputValue(port.get(i), portValue.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reloadCSS() {
		while (getStylesheets().size() > 0) {
			getStylesheets().remove(0);
		}
		if (CSS) {
			getStylesheets().add(getClass().getResource("port2.css") + "");
		} else {
			getStylesheets().add(getClass().getResource("port.css") + "");
		}
	}

	/**
	 * Benötigt das letzte: bei mehreren Ports wird bei allen das letzte html
	 * angezeigt
	 */
	public abstract String getHtmlId();
	public int getHelpPort(){
		return port.get(port.size()-1);
	}
	
	public int getMemValue(int portindex) {
		if (sfr == null)
			return 0;
		// SFR-Adresse des Ports: 0x80 + p * 0x10
		return sfr.getPortMemValue(128 + port.get(portindex) * 16);
	}
	/**
	 * For example, a memory value of 0x24 with i 2 gives 0x24 & 0x04, which is nonzero, so the
	 * result is true.
	 */
	public boolean getMemBit(int portindex, int i) {
		int m = getMemValue(portindex);
		return (m & (1 << i)) != 0;
	}
	public void setInputBit(int portindex, int bit, boolean an) {
		// portindex must be below the number of connected ports, or the list lookup throws.
		if (bit > 7 || bit < 0)
			throw new RuntimeException("Bit out of range " + bit);
		int portVal = portValue.get(portindex);
		if (an) {
			portVal |= 1 << bit;
		} else {
			portVal &= ~(1 << bit);
		}
		// The cached value is updated even without an SFR, so sfrReset can restore it later.
		if (sfr != null)
			sfr.setPortInputValue(port.get(portindex), portVal);
		portValue.set(portindex, portVal);
	}
	
	public void setInputValue(int portindex, int input) {
		portValue.set(portindex, input);
		if (sfr != null)
			sfr.setPortInputValue(port.get(portindex), input);
	}

}
