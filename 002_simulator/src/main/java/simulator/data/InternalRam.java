package simulator.data;

import java.util.ArrayList;

import simulator.display.RamEvent;
import simulator.display.RamListener;

/**
 * The 256-byte internal RAM. Every write is cut to 8 bits and reported to all listeners.
 */
public class InternalRam implements Memory {

	private int[] ram = new int[256];

	private ArrayList<RamListener> listeners = new ArrayList<RamListener>();

	@Override
	public void init() {
		for (int i = 0; i < ram.length; i++)
			ram[i] = 0;
		fireRamResetEvent();
	}

	@Override
	public int getValue(int adress) {
		// The address must be 0..255. Any other address throws ArrayIndexOutOfBoundsException,
		// even though isValid accepts every address.
		return ram[adress];
	}

	@Override
	public void setValue(int adress, int value) {
		ram[adress] = value & 0xFF;
		fireRamChangedEvent(adress, ram[adress]);
	}

	@Override
	public void changeValue(int adress, int delta) {
		// The result wraps at 8 bits. For example, 0x05 with delta -6 gives -1 & 0xFF = 0xFF.
		ram[adress] = (ram[adress] + delta) & 0xFF;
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
		for (int i = 0; i < listeners.size(); i++)
			listeners.get(i).ramChanged(re);
	}

	protected void fireRamResetEvent() {
		// A reset is reported as address 0 with value 0.
		RamEvent re = new RamEvent(this, 0, 0);
		for (int i = 0; i < listeners.size(); i++)
			listeners.get(i).ramReset(re);
	}
}
