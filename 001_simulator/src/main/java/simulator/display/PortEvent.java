package simulator.display;

public class PortEvent {

	private final int port;
	private final int value;

	public PortEvent(int port, int value) {
		// Port is reduced to 0..3 and value to one byte; port 5 becomes 1.
		this.port=port&3;
		this.value=value&0xff;
	}

	public int getPort() {
		return port;
	}

	public int getValue() {
		return value;
	}
}
