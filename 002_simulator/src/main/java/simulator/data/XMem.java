package simulator.data;

import java.util.ArrayList;
import java.util.Arrays;

import simulator.display.RamEvent;
import simulator.display.XmemListener;

/**
 * External memory of 256 << 8 = 65536 bytes. Writes are cut to 8 bits and reported to listeners.
 */
public class XMem implements Memory {

	private int[] mem = new int[256 << 8];

	private ArrayList<XmemListener> listeners = new ArrayList<XmemListener>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see simulator.data.Memory#init()
	 */
	@Override
	public void init() {
		Arrays.fill(mem, 0);
		fireXmemResetEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see simulator.data.Memory#getValue(int)
	 */
	@Override
	public int getValue(int adress) {
		// The address must be 0..65535. Any other address throws ArrayIndexOutOfBoundsException.
		return mem[adress];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see simulator.data.Memory#setValue(int, int)
	 */
	@Override
	public void setValue(int adress, int value) {
		mem[adress] = value & 0xFF;
		fireXmemChangedEvent(adress, value & 0xFF);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see simulator.data.Memory#changeValue(int, int)
	 */
	@Override
	public void changeValue(int adress, int delta) {
		// Wraps at 8 bits. For example, 0xFF plus delta 1 stores 0x00.
		mem[adress] = (mem[adress] + delta) & 0xFF;
		fireXmemChangedEvent(adress, mem[adress] & 0xFF);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see simulator.data.Memory#getByteCount()
	 */
	@Override
	public int getByteCount() {
		// Must match the array length, 65536. Change both together.
		return 256 << 8;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see simulator.data.Memory#isValid(int)
	 */
	@Override
	public boolean isValid(int adress) {
		return true;
	}

	public void addXmemListener(XmemListener listener) {
		listeners.add(listener);
	}

	public void removeXmemListener(XmemListener listener) {
		listeners.remove(listener);
	}

	protected void fireXmemChangedEvent(int adress, int newValue) {
		RamEvent re = new RamEvent(this, adress, newValue);
		for (int i = 0; i < listeners.size(); i++)
			listeners.get(i).xmemChanged(re);
	}

	protected void fireXmemResetEvent() {
		RamEvent re = new RamEvent(this, 0, 0);
		for (int i = 0; i < listeners.size(); i++)
			listeners.get(i).xmemReset(re);
	}

}
