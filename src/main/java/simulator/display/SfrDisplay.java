package simulator.display;

import simulator.data.SpecialFunctionRegister;

/**
 * Shows the special function registers 0x80..0xFF like a memory of 128 bytes (240 x 254 px).
 */
public class SfrDisplay extends MemoryDisplay {

	public SfrDisplay(SpecialFunctionRegister sfr, int memOffset, String title) {
		super(sfr, memOffset, title);
	}
}
