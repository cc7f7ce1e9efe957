package simulator.display;

public interface RomListener {

	/**
	 * Both callbacks get a RomEvent carrying pc, word width and machine cycles.
	 */
	public void pcChanged(RomEvent e);
	public void romChanged(RomEvent e);
}
