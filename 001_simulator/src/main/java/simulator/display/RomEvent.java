package simulator.display;

public class RomEvent {

	/**
	 * Program counter, word width and machine cycles, as the getters name them.
	 */
	private final int pc;
	private final int wb;
	private final int mz;
	
	public RomEvent(int pc, int wb, int mz) {
		this.pc=pc;
		this.wb=wb;
		this.mz=mz;
	}
	
	public int getPc() {
		return pc;
	}
	
	public int getWordWidth() {
		return wb;
	}
	
	public int getMachineCycles() {
		return mz;
	}
}
