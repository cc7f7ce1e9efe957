/*
 * Shows a 256-byte window of external memory as 32 rows of 8 value labels with a four-digit hex
 * address column, the lowest addresses at the bottom. offset is the first address shown, and
 * changeOffset relabels every cell for a new offset. Registered as listener, xmemChanged updates
 * the written cell and moves the window to the 256-byte page holding that address, on the FX
 * thread.
 */
package simulator.fxGui;

import java.util.BitSet;

import javafx.application.Platform;
import javafx.css.PseudoClass;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import simulator.data.XMem;
import simulator.display.RamEvent;
import simulator.display.XmemListener;

public class XMemDisplayFx extends GridPane implements XmemListener {

    private static final PseudoClass on  = PseudoClass.getPseudoClass("ON");
    private XMem xmem;
    private final int romSize = 256;

    private Label[] values = new Label[256];
    private Label[] addressLabel = new Label[256 / 8];
    private BitSet highlighed = new BitSet();
    private int offset=0;
    private Label romCommand = new Label("nop\nnop\nnop");

    public XMemDisplayFx(XMem xmem) {
        romCommand.setStyle("-fx-font-family:monospace;\n" +
                "    -fx-font-size: 12px;\n" +
                "    -fx-font-weight: bold;");

        this.xmem = xmem;
        this.getStyleClass().add("romdisplay");
        xmem.addXmemListener(this);

        for (int i = 0; i < values.length/8; i++) {
            String adr = Integer.toHexString(i*8).toUpperCase();
            while(adr.length() < 4){ adr = "0" + adr; }
            Label adress = new Label(adr + ":" );
            addressLabel[i] = adress;

            adress.getStyleClass().add("addressLabel");

            // Row 32 - i puts address 0 at the bottom, row 32, and 0xF8 at row 1; row 0 stays
            // empty.
            add(adress, 0, values.length/8 - i);

        }
        for (int i = 0;i < values.length; i++) {

            values[i] = new Label(xmem.getValueString(i));
            values[i].getStyleClass().addAll("valueLabel");
            // Column (i % 8) + 1 leaves column 0 for the address labels.
            add(values[i], (i % 8)+1, values.length/8 - i/8);


        }

    }


    public void incOffset() {
        // Wraps to 0 past the last page, e.g. from 0xFF00 adding 256 gives 0x10000, which is above
        // 0xFFFF.
        if ( offset + 256 > 0xffff)
            changeOffset(0);
        else
            changeOffset(offset+256);
    }
    public void decOffset() {
        if ( offset-256 <0 )
            changeOffset(0);
        else
            changeOffset(offset-256);
    }
    public void changeOffset( int newValue) {
        // Masked to 16 bits, e.g. 0x10100 becomes 0x0100; an unchanged offset skips the
        // relabelling.
        newValue = newValue & 0xffff;
        if ( offset == newValue)
            return;
        offset = newValue;
        for (int i = 0; i < values.length/8; i++) {
            String adr = Integer.toHexString(i*8 + offset).toUpperCase();
            while(adr.length() < 4){ adr = "0" + adr; }

            // Offsets from goto need not be page-aligned, e.g. 0xFFF0, so addresses past 0xFFFF
            // show empty labels.
            if ( ( (i*8 + offset) > 0xffff)) {
                addressLabel[i].setText("");
            } else
                addressLabel[i].setText(adr + ":");
        }
        for (int i = 0;i < values.length; i++) {
            values[i].setText(i + offset > 0xffff ? "" : xmem.getValueString(i+offset));
        }

    }


    @Override
    public void xmemChanged(RamEvent re) {
        Platform.runLater(()-> {
            int adr = re.getAdress();
            // Start of the written address's page, e.g. 0x1234 gives 0x1200.
            int newOffset = (adr / 256) * 256;
            if (adr >= offset && adr < offset + 256) {
                values[adr - offset].setText(xmem.getValueString(adr));
            }
            changeOffset(newOffset);
        });
    }

    @Override
    public void xmemReset(RamEvent re) {
        // differs from 0 so that changeOffset(0) refreshes all labels
        offset =1;
        changeOffset(0);
    }

}
