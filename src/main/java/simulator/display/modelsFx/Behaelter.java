/*
 * Simulates a tank whose fill level rises and falls every 70 ms according to two active-low valve
 * bits, and reports five level sensors back as active-low input bits 2 to 6. repaint only turns
 * memory bits 0 and 1 into a per-tick delta and shows the jets. The timeline, started in the
 * constructor and stopped by disconnect, applies delta to stand and updates the sensors. The
 * connect callback fills the label with the pin legend for the connected port.
 */
package simulator.display.modelsFx;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

public class Behaelter extends PortModelFx {

	private Rectangle container = new Rectangle( 0, 0, 100, 100);
	/**
	 * The fill rectangle grows upward from the container floor at y 97, so its top is at 97 −
	 * stand.
	 */
	private Rectangle fullung   = new Rectangle( 3, 97, 94, 10);
	private Rectangle input     = new Rectangle( 3, -10, 10, 107);
	private Rectangle output    = new Rectangle( 92, 97, 5, 20);
	private Line sensorUnten    = new Line( 90, 90, 110, 90);
	private Line sensor0        = new Line( 90, 40, 110, 40);
	private Line sensor1        = new Line( 90, 45, 110, 45);  // normaler Füllstand mit Toleranzbereich
	private Line sensor2        = new Line( 90, 50, 110, 50);
	private Line sensorOben     = new Line( 90, 20, 110, 20);
	/**
	 * Fill level in pixels, clamped by the timeline to the range 0 to 97.
	 */
	private DoubleProperty stand = new SimpleDoubleProperty();
	/**
	 * Level change per tick, set by repaint.
	 */
	private double delta = 0;
	private Label label = new Label();
	private Timeline tl;

	public Behaelter() {
		onConnect = () -> {
			label.setFont( font2);
			label.setTextFill( Color.BLACK);
			label.setText( "" + 
					"P" + port.get( 0) + ".0 = Auslassventil\n" + 
					"P" + port.get( 0) + ".1 = Einlassventil\n" + 
					"P" + port.get( 0) + ".2 = Sensor unten\n" + 
					"P" + port.get( 0) + ".3 = Sensor oben\n" + 
					"P" + port.get( 0) + ".4 = Sensor Soll+delta\n" + 
					"P" + port.get( 0) + ".5 = Sensor Soll\n" + 
					"P" + port.get( 0) + ".6 = Sensor Soll-delta\n" + 
					"");
			label.setFont( font);
		};
		setAlignment( Pos.CENTER);
		sensorUnten.setStroke( Color.RED);
		sensorOben.setStroke( Color.RED);
		sensorUnten.getStyleClass().addAll( "sensor");
		sensorOben.getStyleClass().addAll( "sensor");
		sensor0.getStyleClass().addAll( "sensor");
		sensor1.getStyleClass().addAll( "sensor");
		sensor2.getStyleClass().addAll( "sensor");
		container.getStyleClass().addAll( "container");
		fullung.getStyleClass().addAll( "fullung");
		input.getStyleClass().addAll( "strahl");
		output.getStyleClass().addAll( "strahl");
		label.setFont( font);
		fullung.setFill( Color.BLUE);
		Group g = new Group( container, input, output, fullung, sensorUnten, sensorOben, sensor0, sensor1, sensor2);
		getChildren().addAll( g, label);
		tl = new Timeline( new KeyFrame( Duration.millis( 70), "", e -> {
			stand.setValue( stand.get() + delta);
			if( stand.get() <= 0) stand.set( 0);
			if( stand.get() >= 97) stand.set( 97);
			// Example: stand 60 gives y 37 and height 60, so the sensors at y 40, 45, 50 and 90
			// are covered and the top one at y 20 is not.
			fullung.setY( 97-stand.get());
			fullung.setHeight( stand.get());
			sensorOben.pseudoClassStateChanged( ON, fullung.getY() <= 20);
			sensorUnten.pseudoClassStateChanged( ON, fullung.getY() <= 90);
			sensor0.pseudoClassStateChanged( ON, fullung.getY() <= sensor0.getEndY());
			sensor1.pseudoClassStateChanged( ON, fullung.getY() <= sensor1.getEndY());
			sensor2.pseudoClassStateChanged( ON, fullung.getY() <= sensor2.getEndY());
			// Each sensor bit is cleared once the level reaches it, so low means covered: bit 2 at
			// stand ≥ 7, bit 3 at ≥ 77, and bits 4, 5 and 6 at ≥ 57, 52 and 47.
			if( fullung.getY() <= 90)
				setInputBit( 2, false);
			else
				setInputBit( 2, true);
			if( fullung.getY() <= 20)
				setInputBit( 3, false);
			else
				setInputBit( 3, true);
			if( fullung.getY() <= sensor0.getEndY())
				setInputBit( 4, false);
			else
				setInputBit( 4, true);
			if( fullung.getY() <= sensor1.getEndY())
				setInputBit( 5, false);
			else
				setInputBit( 5, true);
			if( fullung.getY() <= sensor2.getEndY())
				setInputBit( 6, false);
			else
				setInputBit( 6, true);
		}));
		// The timeline runs until disconnect.
		tl.setCycleCount( Timeline.INDEFINITE);
		tl.play();
	}
	
	/**
	 * disconnect the model and stop the animation
	 */
	@Override
	public void disconnect() {
		super.disconnect();
		tl.stop();
	}

	/**
	 * repaint the model
	 */
	public void repaint() {
		// container is null if repaint runs before field initialization.
		if( container == null) return;
		// Both valves are active-low: the inlet jet shows while bit 1 is clear, and the outlet jet
		// while bit 0 is clear and the tank is not empty.
		input.pseudoClassStateChanged( ON, ! getMemBit( 1));
		output.pseudoClassStateChanged( ON, stand.get() > 0 && ! getMemBit( 0));
		// Only the inlet open gives +2, only the outlet open gives −1, both open gives +1 (net
		// inflow), and both closed gives 0.
		if( getMemBit( 0) && !getMemBit( 1)) delta = 2;
		else if( !getMemBit( 0) && getMemBit( 1)) delta = -1;
		else if( !getMemBit( 0) && !getMemBit( 1)) delta = 1;
		else delta = 0;
	}

	/**
	 * @return the html id of this model
	 */
	public String getHtmlId() {
		return "behaelter";
	}
}
