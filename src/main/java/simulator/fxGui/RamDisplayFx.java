/*
 * Shows the 256 bytes of internal RAM as a grid of labels, eight per row, and keeps them current
 * by listening to the RAM. Rows run bottom-up: address 0 is in the bottom row and 0xF8 starts the
 * top row. Each row begins with its 3-digit hex start address. A change event updates one label
 * and a reset updates all labels, both queued onto the JavaFX application thread with
 * Platform.runLater.
 */
package simulator.fxGui;

import javafx.application.Platform;
import javafx.event.EventDispatcher;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import simulator.data.InternalRam;
import simulator.display.RamEvent;
import simulator.display.RamListener;

/**
 * Anzeige des Ram.
 */
public class RamDisplayFx extends GridPane implements RamListener {

    private InternalRam ram;
    private Label[] values = new Label[256];
    EventDispatcher ramEventDispatcher;

    /**
     * fuellt die display.
     * @param ram das RAM Objekt
     */
    public RamDisplayFx(InternalRam ram) {
	super();
	this.ram = ram;
	getStyleClass().add("romdisplay");
	ram.addRamListener(this);
	for (int i = 0; i < values.length / 8; i++) {
	    String adr = Integer.toHexString(i * 8).toUpperCase();
	    while (adr.length() < 3)
		adr = "0" + adr;
	    Label adress = new Label(adr + ":");
	    adress.getStyleClass().addAll("addressLabel");
	    add(adress, 0, values.length / 8 - i);
	}
	for (int i = 0; i < values.length; i++) {
	    values[i] = new Label(ram.getValueString(i));
	    values[i].getStyleClass().addAll("valueLabel");
	    // Example: address 0x1A (26) lands in column 26 % 8 + 1 = 3 and row 32 - 26 / 8 = 29.
	    add(values[i], i % 8 + 1,
		    values.length / 8 - i / 8);
	}
    }

    /**
     * getter fuer das Ram member.
     * @return das anzeigende RAM objekt
     */
    public InternalRam getRam() {
	return ram;
    }

    @Override
    public void ramChanged(final RamEvent re) {
	Platform.runLater(() -> {
	    values[re.getAdress()].setText(ram
		    .getValueString(re.getAdress()));
	});
    }

    @Override
    public void ramReset(final RamEvent re) {
	Platform.runLater(() -> {
	    for (int i = 0; i < values.length; i++) {
		values[i].setText(ram.getValueString(i));
	    }
	});
    }
}
