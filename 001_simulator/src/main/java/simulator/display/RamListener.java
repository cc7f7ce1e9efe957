package simulator.display;

public interface RamListener {

	public void ramChanged(RamEvent re);
	/**
	 * Sent after init() has zeroed every cell; the event carries 0 and 0.
	 */
	public void ramReset(RamEvent re);
}
