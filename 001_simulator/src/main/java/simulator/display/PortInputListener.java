package simulator.display;

public interface PortInputListener {

	/**
	 * Receives a PortEvent with a port number 0..3 and a byte value.
	 */
	public void portInputChanged(PortEvent me);
}
