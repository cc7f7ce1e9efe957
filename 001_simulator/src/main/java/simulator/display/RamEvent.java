package simulator.display;

/**
 * Meldet eine Speicheradresse und ihren neuen Wert
 */
public class RamEvent {
	/**
	 * Reset events from the memories carry address 0 and value 0.
	 */
	private int adress;
	private int newValue;
	public RamEvent(int adress, int newValue) {
		this.adress=adress;
		this.newValue=newValue;
	}
	
	public int getAdress() {
		return adress;
	}
	
	public int getNewValue() {
		return newValue;
	}
}
