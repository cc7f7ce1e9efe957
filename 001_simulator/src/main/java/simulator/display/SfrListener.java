package simulator.display;

public interface SfrListener {

	/**
	 * Uses the same RamEvent type as RamListener: an address with its new value.
	 */
	public void sfrChanged(RamEvent re);
	public void sfrReset(RamEvent re);
}
