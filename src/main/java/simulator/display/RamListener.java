package simulator.display;

import java.util.EventListener;

/**
 * Listener für Memory-Models.
 * Es werden die Events zur Bekanntgabe von Änderungen bzw. dem Zurücksetzen
 * des Speichers verwaltet.
 */
public interface RamListener extends EventListener {
	/**
	 * Event zum Kommunizieren von Änderungen im Speicher.
	 * 
	 * @param re the RamEvent send (just) by the model
	 */
	public void ramChanged(RamEvent re);
	
	/**
	 * Event zum Kommunizieren des Zurücksetzens des Speichers.
	 * 
	 * @param re the RamEvent send (just) by the model
	 */
	public void ramReset(RamEvent re);
}
