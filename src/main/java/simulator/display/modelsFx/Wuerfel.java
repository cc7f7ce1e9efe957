package simulator.display.modelsFx;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.GridPane;

import simulator.display.modelsFx.comps.Led;

/**
 * Shows a die face of seven LEDs on a 3x3 grid, where port bit i turns LED i on or off. LEDs 0 to
 * 2 fill the left column from top to bottom, LED 3 sits in the centre, and LEDs 4 to 6 fill the
 * right column.
 */
public class Wuerfel extends PortModelFx {

    private Led[] leds;

    public Wuerfel() {
        leds = new Led[7];
        setAlignment(Pos.CENTER);
        GridPane gp = new GridPane();
        // Keeps the grid at its preferred width instead of stretching it across the box.
        setFillWidth(false);
        gp.setHgap(10);
        gp.setPadding(new Insets(5));
        // je nach Gridpos werden die Led platziert
        for (int i = 0; i < leds.length; i++) {
            Led l = new Led(i);
            leds[i] = l;
            if (i <= 2) gp.add(l,   0, i  ); // links    0+1+2
            if (i == 3) gp.add(l,      1, 1); // mitte      3
            if (i >= 4) gp.add(l,   2, i-4); // rechts   4+5+6
        }
        getChildren().addAll(gp);
        gp.getStyleClass().add("wuerfelrahmen");
    }

    @Override
    public void repaint() {
        if (leds == null) return;
        // Bit 7 has no LED, so it is ignored.
        int val = getMemValue();

        // jedes Bit i schaltet Led i
        for (int i = 0; i < leds.length; i++)
            leds[i].setOn((val & 1 << i) != 0);
    }

    @Override
    public String getHtmlId() {
        return "wuerfel";
    }
}
