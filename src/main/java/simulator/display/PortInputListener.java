/*
 * Callback receiving the masked port number and byte from a PortEvent.
 */
package simulator.display;

import java.util.EventListener;

public interface PortInputListener extends EventListener {
	public void portInputChanged(PortEvent re);
}
