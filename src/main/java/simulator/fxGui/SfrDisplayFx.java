/*
 * Shows the special function registers at addresses 0x80 to 0xFF as 16 rows of eight labels, with
 * the lowest address in the bottom row. Labels whose address has a name in sfrNames get a tooltip
 * with that name, and the tooltip delay is shortened by reflection. As a listener of the register
 * set, it updates one label on a change event and all labels on a reset, both through
 * Platform.runLater.
 */
package simulator.fxGui;

import java.lang.reflect.Field;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.util.Duration;

import simulator.data.SpecialFunctionRegister;
import simulator.display.RamEvent;
import simulator.display.SfrListener;

/**
 * Anzeige fuer die Sfr
 * 
 */
public class SfrDisplayFx extends GridPane implements SfrListener {

	/**
	 * Register names by grid row and column: entry [r][c] belongs to address 128 + 8r + c, and
	 * null means no tooltip. For example, [1][0] is address 0x88 and [12][0] is 0xE0.
	 */
	private final String[][] sfrNames = { { "P0", "SP", "DP0L", "DP0H", "DP1L", "DPlH", "SPDR", "PCON" },
			{ "TCON", "TMOD", "TL0", "TL1", "TH0", "TH1", null, null },
			{ "P1", null, null, null, null, null, "WMCON", null }, { "SCON", "SBUF", null, null, null, null, null, null },
			{ "P2", null, null, null, null, null, null, null }, { "IE", null, "SPSR", null, null, null, null, null },
			{ "P3", null, null, null, null, null, null, null }, { "IP", null, null, null, null, null, null, null },
			{ null, null, null, null, null, null, null, null },
			{ "T2CON", "T2MOD", "PCAP2L", "PCAP2H", "TL2", "TH2", null, null },
			{ "PSW", null, null, null, null, "SPCR", null, null }, { null, null, null, null, null, null, null, null },
			{ "A", null, null, null, null, null, null, null }, { null, null, null, null, null, null, null, null },
			{ "B", null, null, null, null, null, null, null }, { null, null, null, null, null, null, null, null } };

	private SpecialFunctionRegister sfr;
	private Label[] values = new Label[128];

	public SfrDisplayFx(SpecialFunctionRegister sfr) {
		this.sfr = sfr;
		sfr.addSfrListener(this);
		getStyleClass().addAll("romdisplay");
		for (int i = 0; i < values.length / 8; i++) {
			String adr = Integer.toHexString(i * 8 + 128).toUpperCase();
			while (adr.length() < 3)
				adr = "0" + adr;
			Label adress = new Label(adr + ":");
			adress.getStyleClass().add("addressLabel");
			add(adress, 0, values.length / 8 - i);
		}
		for (int i = 0; i < values.length; i++) {
			values[i] = new Label(this.sfr.getValueString(i + 128));
			values[i].getStyleClass().add("valueLabel");
			add(values[i], i % 8 + 1, values.length / 8 - i / 8);
			try {
				// On any failure the catch only prints the stack trace, so this label goes without
				// a tooltip and the loop continues.
				String s = sfrNames[i / 8][i % 8];
				if (s != null) {
					Tooltip t;
					values[i].setTooltip(t = new Tooltip(s));
					hackTooltipStartTiming(t);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * verkuerzt per Reflection die Verzoegerung, bis der Tooltip erscheint.
	 */
	public static void hackTooltipStartTiming(Tooltip tooltip) {
		try {
			// Reads the private field BEHAVIOR of the Tooltip class and the activationTimer
			// Timeline inside it, then replaces the timer's key frames with a single 10 ms frame,
			// which sets how long the pointer must rest before the tooltip opens. If a field is
			// not found, the exception is printed and the default delay stays.
			Field fieldBehavior = tooltip.getClass().getDeclaredField("BEHAVIOR");
			fieldBehavior.setAccessible(true);
			Object objBehavior = fieldBehavior.get(tooltip);

			Field fieldTimer = objBehavior.getClass().getDeclaredField("activationTimer");
			fieldTimer.setAccessible(true);
			Timeline objTimer = (Timeline) fieldTimer.get(objBehavior);

			objTimer.getKeyFrames().clear();
			objTimer.getKeyFrames().add(new KeyFrame(new Duration(10)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SpecialFunctionRegister getSfr() {
		return sfr;
	}

	@Override
	public void sfrChanged(final RamEvent re) {
		Platform.runLater(() -> {
			// Event addresses are absolute, so 128 is subtracted to get the label index: PSW at
			// 0xD0 (208) is label 80, in row 10 and column 0.
			values[re.getAdress() - 128].setText(sfr.getValueString(re.getAdress()));
		});
	}

	@Override
	public void sfrReset(final RamEvent re) {
		Platform.runLater(() -> {
			for (int i = 0; i < values.length; i++) {
				values[i].setText(sfr.getValueString(i + 128));
			}

		});
	}

}
