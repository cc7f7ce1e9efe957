/*
 * Shows a 256-byte window of the 64 KiB ROM and marks the bytes of the instruction at the program
 * counter. The field offset is the start of the window: changeOffset relabels the addresses and
 * reloads the values from it. pcChanged first moves the window to the block that holds the
 * counter, then highlights. Marked label indices are kept in a BitSet so they can be cleared when
 * the window or the counter moves.
 */
package simulator.fxGui;

import java.util.BitSet;

import javafx.application.Platform;
import javafx.css.PseudoClass;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import simulator.data.Rom;
import simulator.display.RomEvent;
import simulator.display.RomListener;

/**
 * Anzeige des Roms
 * 
 */
public class RomDisplayFx extends GridPane implements RomListener {
	/**
	 * CSS pseudo-class set on the labels of highlighted bytes.
	 */
	private static final PseudoClass on = PseudoClass.getPseudoClass("ON");

	private Rom rom;
	private final int romSize = 256;
	private Label[] values = new Label[romSize];
	private Label addressLabel[] = new Label[romSize / 8];
	private BitSet highlighed = new BitSet();
	private int offset = 0;
	private Label romCommand = new Label("nop\nnop\nnop");

	/**
	 * man braucht ein ROM um einen Rom auszugeben.
	 * 
	 * @param rom
	 *            der anzuzeigende Rom.
	 */
	public RomDisplayFx(Rom rom) {
		super();
		romCommand.setStyle("-fx-font-family:monospace;\n"
				+ "    -fx-font-size: 12px;\n"
				+ "    -fx-font-weight: bold;");
		this.rom = rom;
		getStyleClass().add("romdisplay");
		rom.addRomListener(this);

		for (int i = 0; i < values.length / 8; i++) {
			String adr = Integer.toHexString(i * 8).toUpperCase();
			while (adr.length() < 4)
				adr = "0" + adr;
			Label adress = new Label(adr + ":");
			addressLabel[i] = adress;
			adress.getStyleClass().add("addressLabel");
			add(adress, 0, values.length / 8 - i);
		}
		for (int i = 0; i < values.length; i++) {
			values[i] = new Label(rom.isValid(i) ? rom.getValueString(i) : "");
			values[i].getStyleClass().addAll("valueLabel");
			add(values[i], i % 8 + 1, values.length / 8 - i / 8);
		}
	}

	/**
	 * addiert romSize zum offset
	 */
	public void incOffset() {
		// Wraps around: from offset 0xFF00 the next block would be 0x10000, so the view returns to
		// 0.
		if (offset + romSize > 65535) {
			changeOffset(0);
		} else {
			changeOffset(offset + romSize);
		}
	}

	/**
	 * subtrahiert romSize vom offset.
	 */
	public void decOffset() {
		if (offset - romSize < 0) {
			changeOffset(0);
		} else {
			changeOffset(offset - romSize);
		}
	}

	/**
	 * setzt den Offest auf newValue also den Adressblock in dem sich der Rom
	 * zurzeit befindet wird verschoben.
	 * 
	 * @param newValue
	 *            der neue offset
	 */
	public void changeOffset(int newValue) {
		// Masked to 16 bits, so 0x10100 becomes 0x0100. An unchanged offset returns without
		// touching any label.
		newValue = newValue & 65535;
		if (offset == newValue)
			return;
		// Marks are cleared first because their indices are relative to the old window.
		dehighlightCommand();
		offset = newValue;
		for (int i = 0; i < values.length / 8; i++) {
			String adr = Integer.toHexString(i * 8 + offset).toUpperCase();
			while (adr.length() < 4)
				adr = "0" + adr;
			// Rows that start beyond 0xFFFF get no address text; this can happen when the offset
			// is not block-aligned.
			if (i * 8 + offset > 65535)
				addressLabel[i].setText("");
			else
				addressLabel[i].setText(adr + ":");
		}
		for (int i = 0; i < values.length; i++) {
			values[i].setText(rom.isValid(i + offset) ? rom.getValueString(i + offset) : "");
		}
	}

	/**
	 * @return the romCommand
	 */
	public Label getRomCommandLabel() {
		return romCommand;
	}
	
	/**
	 * fuellt das textlabel mit dem memonics
	 */
	public void commandLabel() {
		String mem[] = rom.getMemonic();
		String erg = "";
		for (String s : mem) {
			erg += s + "\n";
		}
		romCommand.setText(erg);
	}

	/**
	 * getter fuer das Rom Objekt
	 * 
	 * @return das Rom Objekt
	 */
	public Rom getRom() {
		return rom;
	}

	@Override
	public void pcChanged(final RomEvent re) {
		Platform.runLater(() -> {
			int pc = re.getPc();

			// Rounds down to the block: pc 0x1234 gives offset 0x1200, and the opcode lands on
			// label 0x34.
			int newOffset = pc / romSize * romSize;
			changeOffset(newOffset);
			highlightCommand(pc);
			commandLabel();
		});
	}

	private void dehighlightCommand() {
		for (int i = highlighed.nextSetBit(0); i >= 0; i = highlighed.nextSetBit(i + 1)) {
			values[i].pseudoClassStateChanged(on, false);
			highlighed.clear(i);
		}
	}

	private void highlightCommand(int pc) {
		dehighlightCommand();

		if (!rom.isValid(pc))
			return;
		int command = rom.getValue(pc);
		int length = rom.getCommandLength(command);
		// Example: a 3-byte instruction at offset + 255 marks only index 255.
		for (int i = 0; i < length; i++) {
			int index = i + pc - offset;
			// nur Bytes markieren, die im angezeigten Block liegen
			if (index >= 0 && index < values.length && rom.isValid(i + pc)) {
				values[index].pseudoClassStateChanged(on, true);
				highlighed.set(index);
			}
		}
	};

	@Override
	public void romChanged(RomEvent re) {
		// Runs directly, not via Platform.runLater. After reloading the values it marks the
		// instruction at address 0 when that address lies in the window, then refreshes the
		// mnemonic text.
		for (int i = 0; i < values.length; i++) {
			values[i].setText(rom.isValid(i + offset) ? rom.getValueString(i + offset) : "");
		}
		highlightCommand(0);
		commandLabel();
	}

}
