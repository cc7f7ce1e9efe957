/*
 * Combines four output LEDs with four input switches in one row. repaint shows port bits 7 to 4 on
 * the LEDs, and the toggle buttons write input bits 3 to 0 through setInputBit.
 */
package simulator.display.modelsFx;

import javafx.geometry.Pos;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;

import simulator.display.modelsFx.comps.Led;

public class SwitchLed44 extends PortModelFx {

    private Led[] leds = new Led[4];

    public SwitchLed44() {

        HBox hb = new HBox(5);
        hb.setAlignment(Pos.CENTER);
        setAlignment(Pos.CENTER);
        hb.setMinWidth(190);

        for (int i = 0; i < 4; i++) {
            // LEDs are labelled 7, 6, 5, 4 from left to right, which matches the bit each one
            // shows in repaint.
            leds[i] = new Led(7 - i);
            hb.getChildren().addAll(leds[i]);
        }
        for (int i = 0; i < 4; i++) {
            ToggleButton tb = new ToggleButton("" + (3-i));
            tb.getStyleClass().add("switch");
            hb.getChildren().add(tb);

            int portPin = 3 - i;
            // Writes the inverse of the selection, so a pressed button drives its pin to false.
            tb.setOnAction(e -> setInputBit(portPin, !tb.isSelected()));
        }
        getChildren().addAll(hb);
    }

    @Override
    public void repaint() {
        if (leds == null) return;

        int val = getMemValue();
        for (int i = 0; i < 4; i++) {
            // Shift binds tighter than &, so i=0 tests bit 7 (0x80) and i=3 tests bit 4 (0x10).
            leds[i].setOn((0x80 >> i & val) != 0);
        }
    }

    @Override
    public String getHtmlId() {
        return "switchled44";
    }
}
