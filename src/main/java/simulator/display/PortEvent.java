package simulator.display;

import java.util.EventObject;

public class PortEvent extends EventObject {
	private final int port;
	private final int value;
	
	public PortEvent(Object source, int port, int value) {
		super(source);
		// The port is cut to 0..3, so 5 becomes 1, and the value to one byte, so 0x1FF becomes
		// 0xFF.
		this.port = port & 0x03;		// Bitmaske für die 4 Ports
		this.value = value & 0xFF;		// ...das ganze Byte soll ausgelesen werden.
	}

	public int getPort() {
		return port;
	}

	public int getValue() {
		return value;
	}
}
