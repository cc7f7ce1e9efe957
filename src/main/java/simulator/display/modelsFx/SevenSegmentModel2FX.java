/*
 * Shows the port's memory value as two hex digits: the high nibble on the left display and the low
 * nibble on the right one.
 */
package simulator.display.modelsFx;

import javafx.geometry.Pos;
import javafx.scene.layout.HBox;

import simulator.display.modelsFx.comps.SevenSeg;

public class SevenSegmentModel2FX extends PortModelFx {

	private static final int[]	decode	= new int[] { 63, 6, 91, 79, 102, 109, 125, 7, 127, 111, 119, 124, 57, 94, 121, 113 };
	private SevenSeg			s1		= new SevenSeg(false);
	private SevenSeg			s2		= new SevenSeg(false);

	public SevenSegmentModel2FX() {

		onConnect = () -> {
			sfr.setPortInputValue(port.get(0), 0xFF);
		};
		setAlignment(Pos.CENTER);
		HBox h = new HBox(s1, s2);
		getChildren().addAll(h);
	}

	@Override
	public void repaint() {
		if (s1 == null)
			return;
		int mem = getMemValue();
		// For example, 0x4A gives (0x4A >> 4) & 0xF = 4 for the left display and 0x4A & 0xF = 10
		// for the right.
		int zif = (mem >> 4) & 0xF;
		s1.setValue(decode[zif]);
		zif = mem & 0xF;
		s2.setValue(decode[zif]);
	}

	@Override
	public String getHtmlId() {
		return "seg72";
	}
}
