/*
 * Shows a die driven by a decoder: the low three port bits are read as a count from 0 to 7 and
 * turned into a die pattern. Bit 3 is an input, set by a toggle button. The onConnect callback
 * relabels the pin legend and the button with the connected port number, and repaint chooses which
 * of the seven grid LEDs light. For example, a value of 5 lights the four corners and the centre.
 */
package simulator.display.modelsFx;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

import simulator.display.modelsFx.comps.Led;

public class WuerfelDecoder extends PortModelFx {

    private Led[] leds;
    private Label label;
    private ToggleButton tb;

    public WuerfelDecoder() {

        // clbk on connect
        onConnect = () -> {
            label.setText(  "Decoder\n" +
                    "BCD an Pins\n" +
                    "P"+port.get(0)+ ".2\n" +
                    "P"+port.get(0)+ ".1\n" +
                    "P"+port.get(0)+ ".0\n");
            // Overwrites the button text set in the constructor with the connected port number.
            tb.setText("P" + port.get(0) + ".3");
        };

        leds = new Led[7];
        setAlignment(Pos.CENTER);
        GridPane gp = new GridPane();
        setFillWidth(false);
        spacingProperty().setValue(20);
        gp.setHgap(10);
        gp.setVgap(5);
        gp.setPadding(new Insets(5));
        // je nach Gridpos werden die Led platziert
        for (int i = 0; i < leds.length; i++) {
            Led l = new Led(-1);
            leds[i] = l;
            if (i <= 2) gp.add(l,   0, i); // links    0+1+2
            if (i == 3) gp.add(l,      1, 1); // mitte      3
            if (i >= 4) gp.add(l,   2, i-4); // rechts   4+5+6
        }

        HBox hb = new HBox(20);
        label = new Label(); // Decoder-Anschlussdaten
        label.setTextAlignment(TextAlignment.CENTER);
        label.setPadding(new Insets(3));
        label.setBackground(new Background(new BackgroundFill(Color.BLACK, null, null)));
        label.setTextFill(Color.WHITE);
        hb.getChildren().addAll(label, gp);

        // This text only holds until onConnect runs and replaces it.
        tb = new ToggleButton("P" + port + ".3"); // Pin 3 bearbeitbar
        tb.getStyleClass().add("switch2");
        // Only pin 3 is writable here. A selected button drives it to false.
        tb.setOnAction(e -> setInputBit(3, !tb.isSelected()));
        getChildren().addAll(hb, tb);
        gp.getStyleClass().add("wuerfelrahmen");
    }

    @Override
    public void repaint() {
        if (leds == null) return;

        int val = getMemValue();
        // Bit 3 and higher do not affect the picture, so the switch covers all eight cases.
        val &= 0b111;

        // jeder inputwert wird in den ersten 3 Bits gespeichert
        // um ein Wuerfelbild auf die leds zu schreiben
        // muss hier noch eine Konversion von diesem parallel erfolgen
        switch (val) {
            case 0: // kein Wuerfelbild
            case 7:
                for (int i = 0; i < leds.length; i++) leds[i].setOn(false);
                break;
            case 1: // nur Mitte
                for (int i = 0; i < leds.length; i++) leds[i].setOn(i == 3);
                break;
            case 2: // Diagonale
                // Index 2 is bottom-left and 4 is top-right, which forms one diagonal.
                for (int i = 0; i < leds.length; i++) leds[i].setOn(i == 2 || i == 4);
                break;
            case 3: // Diagonale + Mitte
                for (int i = 0; i < leds.length; i++) leds[i].setOn(i == 2 || i == 4 || i == 3);
                break;
            case 4: // vier Ecken
                // The even indices 0, 2, 4 and 6 are exactly the four corner cells.
                for (int i = 0; i < leds.length; i++) leds[i].setOn((i & 1) == 0); // alle geraden Indizes
                break;
            case 5: // vier Ecken + Mitte
                for (int i = 0; i < leds.length; i++) leds[i].setOn((i & 1) == 0 || i == 3);
                break;
            case 6: // alles außer Mitte
                // Six pips means both full columns: indices 0 to 2 and 4 to 6.
                for (int i = 0; i < leds.length; i++) leds[i].setOn(i != 3);
                break;
        }
    }

    @Override
    public String getHtmlId() {
        return "wuerfeldec";
    }
}
