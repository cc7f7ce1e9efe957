/*
 * Draws one seven-segment digit from seven polygons, a to g, each lit by the CSS pseudo-class
 * "on". setValue treats its argument as a bit mask in which bit i drives segs[i], in the order a,
 * b, c, d, e, f, g. For example, 0x06 lights b and c. Each segment's state lives in a
 * BooleanProperty that pushes every change into its polygon's pseudo-class.
 */
package simulator.display.modelsFx.comps;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.css.PseudoClass;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.shape.Polygon;

public class SevenSeg extends Group {
	private final static PseudoClass ON = PseudoClass.getPseudoClass("on");

	private BooleanProperty[] segOn = new BooleanProperty[7];

	private Polygon[] segs = new Polygon[7];

	public SevenSeg(boolean labels) {
		// Each segment is 16 px thick with pointed ends, laid along corners (0,0), (58,0),
		// (58,58), (58,116) and (0,116).
		segs[0] = new Polygon(new double[] { 0, 0, 8, 8, 50, 8, 58, 0, 50, -8, 8, -8 });
		segs[1] = new Polygon(new double[] { 58, 0, 66, 8, 66, 50, 58, 58, 50, 50, 50, 8 });
		segs[2] = new Polygon(new double[] { 58, 58, 66, 66, 66, 108, 58, 116, 50, 108, 50, 66 });
		segs[3] = new Polygon(new double[] { 0, 116, 8, 124, 50, 124, 58, 116, 50, 108, 8, 108 });
		segs[4] = new Polygon(new double[] { 0, 58, 8, 66, 8, 108, 0, 116, -8, 108, -8, 66 });
		segs[5] = new Polygon(new double[] { 0, 0, 8, 8, 8, 50, 0, 58, -8, 50, -8, 8 });
		segs[6] = new Polygon(new double[] { 0, 58, 8, 66, 50, 66, 58, 58, 50, 50, 8, 50 });

		getChildren().addAll(segs);

		if (labels) {
			// Each letter sits near the middle of its segment, in the same index order as segs.
			getChildren().addAll(getLabel(23, -10, "a"), getLabel(54, 19, "b"), getLabel(54, 77, "c"), getLabel(23, 108, "d"), getLabel(-4, 77, "e"),
					getLabel(-4, 19, "f"), getLabel(23, 47, "g"));
		}

		for (int i = 0; i < segs.length; i++) {
			Polygon p = segs[i];
			p.getStyleClass().add("segment");
			segOn[i] = getProperty(i);
		}

	}

	private Label getLabel(double x, double y, String s) {
		Label label = new Label(s);
		label.setStyle("-fx-font-size:14; -fx-font-weight: bold; -fx-text-fill: white;");
		label.setTranslateX(x);
		label.setTranslateY(y);
		return label;
	}

	public void setValue(int val) {
		for (int i = 0; i < 7; i++) {
			// The properties start true while no polygon has "on", so setting the inverse first
			// makes invalidated fire and apply the target state even on the first call.
			segOn[i].set((val & (1 << i)) == 0);
			segOn[i].set((val & (1 << i)) != 0);
		}
	}

	private BooleanProperty getProperty(final int seg) {
		// Each property writes only to its own polygon, captured by index.
		return new SimpleBooleanProperty(true) {
			protected void invalidated() {
				segs[seg].pseudoClassStateChanged(ON, get());
			};
		};
	}
}
