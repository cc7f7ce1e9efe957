/*
 * Shows four red/green traffic lights, one per port pin 0 to 3, each labelled with its pin once
 * connected. repaint reads the whole memory value and lights red where the pin's bit is 0 and
 * green where it is 1.
 */
package simulator.display.modelsFx;

import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

public class FaehrenAmpel extends PortModelFx {
	
	private Circle[][] ampel = new Circle[4][2];
	private Label labels[] = new Label[4];

	public FaehrenAmpel() {
		onConnect = () -> {
			for( int i=0;i<labels.length;i++) {
				labels[i].setText( "P" + port.get( 0) + "." + i);
			}
		};
		GridPane gp = new GridPane();
		gp.setHgap( 10);
		gp.setAlignment( Pos.CENTER);
		setAlignment( Pos.CENTER);
		setSpacing( 10);
		for( int i=0;i<ampel.length;i++) {
			ampel[i][0] = new Circle( 7.5, Color.RED);
			ampel[i][0].getStyleClass().add( "ledred");
			ampel[i][1] = new Circle( 7.5, Color.RED);
			ampel[i][1].getStyleClass().add( "ledgreen");
			
			VBox v = new VBox( ampel[i][0], ampel[i][1]);
			v.getStyleClass().addAll( "ampel");
			gp.add( new Group( v), i, 0);
			labels[i] = new Label();
			gp.add( labels[i], i, 1);
		}
		getChildren().addAll( gp, new Label( "" + 
				"Port-Pin=0 => Ampel rot\n" + 
				"Port-Pin=1 => Ampel grün"));
	}

	
	/**
	 * repaint the model
	 */
	public void repaint() {
		// ampel is null if repaint runs before field initialization.
		if( ampel == null) return;
		int mem = getMemValue();
		for( int i=0;i<ampel.length;i++) {
			// Exactly one LED per light is on; for example, mem 0b0101 makes lights 0 and 2 green
			// and lights 1 and 3 red.
			ampel[i][0].pseudoClassStateChanged( ON, (((1<<i) & mem) == 0));
			ampel[i][1].pseudoClassStateChanged( ON, (((1<<i) & mem) != 0));
		}
	}

	/**
	 * @return the html id of this model
	 */
	public String getHtmlId() {
		return "gaehrenampel";
	}
}
