/*
 * A crossroads model with four three-lamp traffic lights placed around a drawn road cross, all
 * driven from one port byte. Bits 0 to 2 light lamps 0 to 2 of a00 and a01, and bits 4 to 6 do the
 * same for a10 and a11. Two toggle buttons feed input bit 3, which is high only while neither
 * button is selected. Property bindings keep the roads, buttons and legend placed relative to the
 * grid and the light sizes.
 */
package simulator.display.modelsFx;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;

public class Ampel2 extends PortModelFx{
	private Circle[] a00;
	private Circle[] a01;
	private Circle[] a10;
	private Circle[] a11;
	private ToggleButton tp0, tp1;
	private Label lab;
	
	public Ampel2() {
		super();
		a00 = new Circle[3];
		a01 = new Circle[3];
		a10 = new Circle[3];
		a11 = new Circle[3];
		tp0 = new ToggleButton();
		tp1 = new ToggleButton();
		lab = new Label();
		// On connect the legend text is replaced and layout() runs, so the grid is laid out again
		// with the new text.
		onConnect=()->{
			lab.setText(".0= Nst. rot\n.1= Nst. gelb\n.2= Nst. grün\n.4= Hst. rot\n.5= Hst. gelb\n.6= Hst. grün   .3= Sensor \n");
			layout();
		};
		GridPane gp = new GridPane();
		gp.setVgap(3);
		gp.setHgap(3);
		Group amp00 = initAmpel(a00, false, false);
		Group amp01 = initAmpel(a01, false, true);
		Group amp10 = initAmpel(a10, true, false);
		Group amp11 = initAmpel(a11, true, true);
		
		tp0.getStyleClass().addAll("switchbutton");
		tp1.getStyleClass().addAll("switchbutton");

		
		Rectangle rh = new Rectangle(100, 40);
		// The horizontal road stretches to the grid width minus 2. Its dashed centre line sits at
		// y 20, the middle of the 40-pixel road.
		rh.widthProperty().bind(gp.widthProperty().subtract(2));
		Line lh = new Line(0, 20, 0, 20);
		lh.endXProperty().bind(gp.widthProperty().subtract(2));
		lh.setStroke(Color.WHITE);
		lh.getStrokeDashArray().addAll(5.0, 5.0);
		Group gh = new Group();
		gh.getChildren().addAll(rh, lh);

		Rectangle rv = new Rectangle(40, 40);
		rv.heightProperty().bind(gp.heightProperty().subtract(2));	
		Line lv = new Line(20, 0, 20, 0);
		lv.endYProperty().bind(gp.heightProperty().subtract(2));
		lv.setStroke(Color.WHITE);
		lv.getStrokeDashArray().addAll(5.0, 5.0);
		Group gv = new Group();
		
		gv.getChildren().addAll(rv, lv, tp0, tp1);
		tp0.translateXProperty().setValue(25);
		tp0.translateYProperty().bind(amp01.layoutYProperty());
		// Places tp1 3 pixels above the bottom edge of amp00, using amp00's layoutY plus its
		// height minus the button height. The value is recomputed when amp00 moves or resizes.
		tp1.translateYProperty().bind(Bindings.createDoubleBinding(
			 ()->amp00.layoutYProperty().get() +  amp00.boundsInParentProperty().get().getHeight() - tp1.heightProperty().get() - 3, 
			 amp00.layoutYProperty(), amp00.boundsInParentProperty()));
		tp1.translateXProperty().setValue(4);
		tp0.setOnAction((ActionEvent e) -> {
			// Either button being selected pulls bit 3 low; tp1 shares this same handler.
			setInputBit(3, !tp0.isSelected() && !tp1.isSelected());
		});
		tp1.setOnAction(tp0.getOnAction());
		GridPane.setHalignment(amp00, HPos.RIGHT);
		GridPane.setHalignment(amp01, HPos.LEFT);
		GridPane.setHalignment(amp10, HPos.RIGHT);
		GridPane.setHalignment(amp11, HPos.LEFT);
		GridPane.setValignment(amp10, VPos.TOP);
		GridPane.setValignment(amp11, VPos.BOTTOM);
		
		// The vertical road spans column 1 over three rows and the horizontal road spans row 1
		// over three columns, so they cross in cell (1,1) and the lights sit in the corner cells.
		gp.add(gv, 1, 0, 1, 3);
		gp.add(gh, 0, 1, 3, 1);

		lab.setFont(font);
		lab.setTextFill(Color.AQUAMARINE);
		lab.setMouseTransparent(true); // it lies over a sensor button
		// Shifts the legend down by amp10's height, so it starts below that light in the shared
		// cell.
		lab.translateYProperty().bind(Bindings.createDoubleBinding(
				()->amp10.boundsInParentProperty().get().getHeight(),
				amp10.boundsInParentProperty()));
		lab.setText(".0= Hst. rot\n.1= Hst. gelb\n.2= Hst. grün\n.4= Nst. rot\n.5= Nst. gelb\n.6= Nst. grün   .3= Sensor ");
		gp.add(amp00, 0, 0);
		gp.add(amp01, 2, 2);
		gp.add(amp10, 0, 2);
		gp.add(lab, 0, 2, 3, 1);
		gp.add(amp11, 2, 0);
		getChildren().add(gp);
	}
	
	/**
	 * Builds one light: h picks an HBox, otherwise a VBox. Without reverse the order is a[2],
	 * a[1], a[0]; with reverse it is a[0] first. The Group keeps the box from being resized by the
	 * grid.
	 */
	private Group initAmpel(Circle[] a, boolean h, boolean reverse) {
		a[0] = new Circle(7.5, Color.RED);
		a[1] = new Circle(7.5, Color.RED);
		a[2] = new Circle(7.5, Color.RED);
		a[0].getStyleClass().add("ledred");
		a[1].getStyleClass().add("ledorange");
		a[2].getStyleClass().add("ledgreen");
		Pane node=h ? new HBox() : new VBox();
		node.getStyleClass().add("ampel");
		if(reverse) {
			for(int i=0; i<3; i++)
				node.getChildren().add(a[i]);
		}else {
			for(int i=2; i>=0; i--)
				node.getChildren().add(a[i]);
		}
		return new Group(node);
	}
	
	@Override
	public void repaint() {
		if(a00==null)
			return;
		int mem = getMemValue();
		for(int i=0; i<3; i++) {
			a00[i].pseudoClassStateChanged(ON, (1<<i & mem)!=0);
			a01[i].pseudoClassStateChanged(ON, (1<<i & mem)!=0);
			// Example: mem 0x21 lights lamp 0 of a00 and a01 (bit 0) and lamp 1 of a10 and a11
			// (bit 5, 16 << 1).
			a10[i].pseudoClassStateChanged(ON, (16<<i & mem)!=0);
			a11[i].pseudoClassStateChanged(ON, (16<<i & mem)!=0);
		}
	}

	@Override
	public String getHtmlId() {
		return "ampel2";
	}

}
