package simulator.display;

import java.util.EventObject;

/**
 * Klasse zur Kommunikation von Schreibzugriffen auf den Speicher, bzw. den Registern.
 * Die Klasse selbst ist indifferent und wird auch von beiden Speicher-Arten benutzt.
 */
public class RamEvent extends EventObject {
	/**
	 * Used for both RAM and SFR addresses.
	 */
	private int adress;
	private int newValue;
	
	/**
	 * 
	 * @param source Quelle des Events
	 * @param adress Adresse des Speicherbereichs
	 * @param newValue Neuer Wert, der gespeichert werden soll; reicht maximal ein Byte...
	 */
	public RamEvent(Object source, int adress, int newValue) {
		super(source);
		this.adress = adress;
		// Stored as given: nothing here limits the value to one byte.
		this.newValue = newValue;
	}
	
	/**
	 * 
	 * @return this.adress
	 */
	public int getAdress() {
		return adress;
	}
	
	/**
	 * 
	 * @return this.newValue
	 */
	public int getNewValue() {
		return newValue;
	}
}
