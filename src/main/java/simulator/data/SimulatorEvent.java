package simulator.data;

import java.util.EventObject;

/**
 * Reports an error of the running simulator; the message may be null.
 */
public class SimulatorEvent extends EventObject {

	private final String message;

	public SimulatorEvent(Object source, String message) {
		super(source);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
