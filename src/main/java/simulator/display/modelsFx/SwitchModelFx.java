/*
 * Shows eight toggle switches labelled 7 to 0 from left to right. Each switch writes the inverse
 * of its state to its own port input bit, and nothing is drawn from the port value.
 */
package simulator.display.modelsFx;

import javafx.geometry.Pos;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;

public class SwitchModelFx extends PortModelFx {

    public SwitchModelFx() {

        HBox hb = new HBox(5);
        hb.setAlignment(Pos.CENTER);
        setAlignment(Pos.CENTER);
        hb.setMinWidth(190);
        for (int i = 0; i < 8; i++) {
            ToggleButton tb = new ToggleButton("" + (7-i));
            tb.getStyleClass().add("switch");
            hb.getChildren().add(tb);

            int portPin = 7 - i;
            // A selected button sets its pin to false; unselected sets it to true.
            tb.setOnAction(e -> setInputBit(portPin, !tb.isSelected()));
        }
        getChildren().addAll(hb);
    }

    /**
     * Reloads CSS on this instance, then returns a new, separate switch model.
     */
    public PortModelFx getInstance() {
        reloadCSS();
        return new SwitchModelFx();
    }

    @Override
    public void repaint() {}

    @Override
    public String toString() {
        return "8 switches";
    }


    @Override
    public String getHtmlId() {
        return "switch8";
    }
}
