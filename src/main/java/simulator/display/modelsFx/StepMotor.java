/*
 * Shows a stepper motor as a round body, a rotor bar and four coil rectangles, and redraws them
 * from the low four bits of the port value. The constructor builds the shapes, and repaint then
 * sets the coil colours and turns the rotor through the shared rotate transform. Bits 0 and 1
 * drive the top and bottom coils, and bits 2 and 3 drive the left and right coils. For example, a
 * value of 5 (bits 0 and 2) lights both pairs and sets the rotor to 45 degrees.
 */
package simulator.display.modelsFx;

import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.Rotate;

public class StepMotor extends PortModelFx {


    /**
     * Pivot (75,75) is the centre of the 150x150 body, so the rotor bar turns in place.
     */
    private Rotate rotate;
    private final static PseudoClass red = PseudoClass.getPseudoClass("red");
    private final static PseudoClass green = PseudoClass.getPseudoClass("green");
    /**
     * By their coordinates, index 0 is the right coil, 1 the left coil, 2 the bottom coil and 3
     * the top coil; repaint relies on this order.
     */
    private Rectangle[] anker;

    public StepMotor() {

        rotate = new Rotate(0, 75, 75);
        anker = new Rectangle[4];

        setAlignment(Pos.CENTER);

        Rectangle back = new Rectangle(0, 0, 150,150);
        // Arcs equal to the side length turn the square into a circle.
        back.setArcHeight(150);
        back.setArcWidth(150);
        back.getStyleClass().addAll("stepperbody");

        Group g = new Group();
        g.getChildren().addAll(back);

        // A 40x10 bar at (55,70) is centred on the pivot (75,75).
        Rectangle r = new Rectangle(55,70, 40, 10);
        r.getTransforms().add(rotate);
        r.getStyleClass().addAll("stepper");
        g.getChildren().addAll(r);

        Rectangle rr = new Rectangle(115,45, 10, 60);
        Rectangle rl = new Rectangle(25,45, 10, 60);
        Rectangle oo = new Rectangle(45,115, 60, 10);
        Rectangle ou = new Rectangle(45,25, 60, 10);
        anker[0] = rr;
        anker[1] = rl;
        anker[2] = oo;
        anker[3] = ou;
        for (Rectangle re : anker)
            re.getStyleClass().add("stepperem");

        g.getChildren().addAll(anker);
        Label description = new Label("Bit 0+1 steuern oben/unten\n" +
                "Bit 2+3 steuern links/rechts");
        setSpacing(10);
        description.setBackground(new Background(new BackgroundFill(Color.valueOf("333333"), new CornerRadii(10), new Insets(-5))));
        description.setTextFill(Color.WHITE);
        getChildren().addAll(g, description);
    }

    @Override
    public void repaint() {
        // Returns early while rotate is still unset, which is only the case before the constructor
        // body has run.
        if (rotate == null) return;

        int mem = getMemValue();
        // Only the four coil bits count, so there are 16 possible values.
        mem &= 0x0F;
        int angle = -1;
        int b0 = mem & 1;
        int b1 = (mem & 2) >> 1;
        int b2 = (mem & 4) >> 2;
        int b3 = (mem & 8) >> 3;
        // setzt Spulen
        if (b0 != b1) for (int i = 2; i < 4; i++) {
            anker[i].pseudoClassStateChanged(green, i - 2 == b0);
            anker[i].pseudoClassStateChanged(red, i - 2 != b0);
        } else for (int i = 2; i < 4; i++) {
            anker[i].pseudoClassStateChanged(green, false);
            anker[i].pseudoClassStateChanged(red, false);
        }
        // Same rule for bits 2 and 3. For b2=1, anker[1] (left) is green and anker[0] (right) is
        // red.
        if (b2 != b3) for (int i = 0; i < 2; i++) {
            anker[i].pseudoClassStateChanged(green, i == b2);
            anker[i].pseudoClassStateChanged(red, i != b2);
        } else for (int i = 0; i < 2; i++) {
            anker[i].pseudoClassStateChanged(green, false);
            anker[i].pseudoClassStateChanged(red, false);
        }
        // A value where one pair cancels out gives the same angle as the other pair alone. For
        // example, 13 (bits 0, 2 and 3) gives 90 degrees, just like 1.
        switch (mem) {
            case 1:
            case 13: angle = 90; break;
            case 2:
            case 14: angle = 270; break;
            case 4:
            case 7: angle = 0; break;
            case 5: angle = 45; break;
            case 6: angle = 315; break;
            case 8:
            case 11: angle = 180; break;
            case 9: angle = 135; break;
            case 10: angle = 225; break;
        }
        // Values not in the table (0, 3, 12, 15) leave angle at -1, so the rotor keeps its last
        // position.
        if (angle != -1)
            rotate.setAngle(angle);
    }

    @Override
    public String getHtmlId() {
        return "stepper";
    }
}
