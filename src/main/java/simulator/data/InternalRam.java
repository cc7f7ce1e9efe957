/*
 * Holds 256 bytes of simulated internal RAM and notifies registered RamListeners of each change or
 * reset. Writes mask values to eight bits. setValue only notifies when the stored byte actually
 * differs, while changeValue always notifies.
 */
package simulator.data;

import java.util.ArrayList;

import simulator.display.RamEvent;
import simulator.display.RamListener;

public class InternalRam implements Memory {

	private int[] ram = new int[256];
	private ArrayList<RamListener> listeners;
	private Simulator simulator;

	public InternalRam(Simulator simulator) {
		listeners = new ArrayList<RamListener>();
		this.simulator=simulator;
	}

	public Simulator getSimulator() { return simulator; }
	
	@Override
	public void init() {
		for(int i=0; i<ram.length; i++) {
			ram[i]=0;
		}
		fireRamResetEvent();
	}

	public String getValueString(int adress) {
		if(!isValid(adress))
			return "";
		// Pads to two uppercase hex digits, so 10 gives "0A".
		String erg=Integer.toHexString(getValue(adress)).toUpperCase();
		if (erg.length() < 2) {
			return '0' + erg;
		}
		return erg;
	}

	@Override
	public int getValue(int adress) {
		// There is no range check, so addresses outside 0..255 throw
		// ArrayIndexOutOfBoundsException.
		return ram[adress];
	}

	@Override
	public void setValue(int adress, int value) {
		int old = ram[adress];
		ram[adress] = value & 0xff;
		if (old != (value & 0xff))
			fireRamChangedEvent(adress, ram[adress]);
	}

	@Override
	public void changeValue(int adress, int delta) {
		// Wraps around: 0xFF plus 1 gives 0x00, and 0 minus 1 gives 0xFF.
		ram[adress] = ((ram[adress] + delta) & 0xff);
		fireRamChangedEvent(adress, ram[adress]);
	}
	
	@Override
	public int getByteCount() {
		return ram.length;
	}
	
	@Override
	public boolean isValid(int adress) {
		return true;
	}
	
	public void addRamListener(RamListener listener) {
		listeners.add(listener);
	}

	public void removeRamListener(RamListener listener) {
		listeners.remove(listener);
	}

	protected void fireRamChangedEvent(int adress, int newValue) {
		RamEvent re = new RamEvent(this, adress, newValue);
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).ramChanged(re);
		}
	}

	protected void fireRamResetEvent() {
		// Reset events carry address 0 and value 0; listeners tell them apart only by the ramReset
		// callback.
		RamEvent re = new RamEvent(this, 0, 0);
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).ramReset(re);
		}
	}
}
