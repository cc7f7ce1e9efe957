package simulator.display.modelsFx;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import simulator.display.modelsFx.comps.SevenSeg;

/**
 * Class extends PortModelFx
 */
public class SevenSegmentModelFX extends PortModelFx {

    private Label lab;
    private SevenSeg seg = new SevenSeg(true);

    /**
     * Konstruktor
     */
    public SevenSegmentModelFX() {
        // clbk on connect
        onConnect = () -> {
            // Shows which bit of the first connected port drives each segment: a on bit 0 through
            // g on bit 6. lab is assigned further down, so this must only run after construction.
            lab.setText(   "a = P" + port.get(0) + ".0\n" +
                    "b = P" + port.get(0) + ".1\n" +
                    "c = P" + port.get(0) + ".2\n" +
                    "d = P" + port.get(0) + ".3\n" +
                    "e = P" + port.get(0) + ".4\n" +
                    "f = P" + port.get(0) + ".5\n" +
                    "g = P" + port.get(0) + ".6");
        };

        setAlignment(Pos.CENTER);

        HBox h = new HBox(20);
        h.getChildren().addAll(seg);
        lab = new Label();
        lab.setStyle("-fx-font-family: monospace; -fx-font-size:14; -fx-font-weight: bold; ");
        h.getChildren().addAll(lab);

        getChildren().addAll(h);
    }

    @Override
    public void repaint() {
        // seg is still null if repaint runs before this class's field initializers, as from the
        // superclass constructor.
        if (seg != null) {
            seg.setValue(getMemValue());
        }
    }

    /**
     * Szene-Builder, Name der Id im vorgefertigtem HTML
     * (im Weiteren html)
     * @return Id im html, mit dem der zugehörige css-Code
     * verknüpft wird
     */
    @Override
    public String getHtmlId() {
        return "seg7";
    }
}
