/*
 * Shows one hex digit, taken from the low nibble of the port's memory value, on two seven-segment
 * displays. Each display is updated only while its enable bit is set.
 */
package simulator.display.modelsFx;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import simulator.display.modelsFx.comps.SevenSeg;

public class SevenSegment2OnOffModel extends PortModelFx {

	/**
	 * Indexed by the nibble value 0 to 15; the entry is passed unchanged to SevenSeg.setValue.
	 */
	private static final int[]	decode	= new int[] { 63, 6, 91, 79, 102, 109, 125, 7, 127, 111, 119, 124, 57, 94, 121, 113 };
	private SevenSeg			s1		= new SevenSeg(false);
	private SevenSeg			s2		= new SevenSeg(false);
	private Label				label	= new Label();

	public SevenSegment2OnOffModel() {

		onConnect = () -> {
			label.setText(
					"P" + port.get(0) + ".0-P" + port.get(0) + ".3 = BCD for 7-Seg\n" //
							+ "P" + port.get(0) + ".4 = links aktiv\n" //
							+ "P" + port.get(0) + ".5 = rechts aktiv\n" //
			);
		};
		setAlignment(Pos.CENTER);
		HBox h = new HBox(s1, s2);
		h.setAlignment(Pos.CENTER);
		setSpacing(10);
		getChildren().addAll(h, label);
	}

	@Override
	public void repaint() {
		// s1 is still null when the superclass constructor calls repaint.
		if (s1 == null)
			return;
		int mem = getMemValue();
		// Bit 4 loads the left display and bit 5 the right; a display whose bit is clear keeps its
		// last digit. For example, 0x13 writes decode[3] to the left display only.
		if ((mem & 0b010000) != 0) {
			int zif = mem & 0x0F;
			s1.setValue(decode[zif]);
		}
		if ((mem & 0b100000) != 0) {
			int zif = mem & 0xF;
			s2.setValue(decode[zif]);
		}
	}

	@Override
	public String getHtmlId() {
		return "seg73";
	}
}
