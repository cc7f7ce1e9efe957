/*
 * Simulates a linear glass-scale encoder: a black marker moves over a 16-step scale every 50 ms at
 * a speed set by bits 0 and 1. Its step number, 0 to 15, is written to the upper four input bits.
 * The timeline starts in the constructor and runs until disconnect; repaint only sets the speed.
 */
package simulator.display.modelsFx;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

public class Glaslineal extends PortModelFx {

	private Line messlatte = new Line( 0, 0, 0, 60);
	private DoubleProperty pos = new SimpleDoubleProperty( 0);
	/**
	 * Pixels per 50 ms tick: 1, −1 or 0, so the marker moves at 20 px/s.
	 */
	private double speed = 0;
	private Timeline tl;
	private Label label = new Label();
	
	public Glaslineal() {
		onConnect = () -> {
			label.setText( 
					"P" + port.get( 0) + ".0=1 und P" + port.get( 0) + ".1=0 => Rechtslauf\n" +
					"P" + port.get( 0) + ".0=0 und P" + port.get( 0) + ".1=1 => Linksslauf\n" +
					"P" + port.get( 0) + ".0 = P" + port.get( 0) + ".1 => Motor stopp\n" +
					"P" + port.get( 0) + ".4 bis P" + port.get( 0) + ".7 = aktuelle Position");
		};
		setSpacing( 20);
		setAlignment( Pos.CENTER);
		getChildren().addAll( new StackPane( getLineal()), label);
		messlatte.setStrokeWidth( 8);
		messlatte.setStroke( Color.BLACK);
		messlatte.startXProperty().bind( pos);
		messlatte.endXProperty().bind( pos);
		tl = new Timeline( new KeyFrame( Duration.millis( 50), "", e -> {
			pos.setValue( pos.getValue() + speed);
			// Clamped to 0 to 159 so the step stays within 0 to 15.
			if( pos.get() > 159) pos.setValue( 159);
			if( pos.get() < 0  ) pos.setValue( 0);
			// Example: pos 37 gives step 3, so the input value becomes (old & 0x0F) | 0x30; the
			// low nibble keeps the port's current value.
			int p = (int)(pos.get() / 10.0);
			int pv = portValue.get( 0);
			pv &= 0xf; pv |= (p<<4);
			setInputValue( pv);
		}));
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
	
	private Group getLineal() {
		double w = 10.0;
		Rectangle rback = new Rectangle( -5, 0, 170, 40);
		rback.setFill( Color.BLACK);
		Group g = new Group( rback);
		// Column i shows i in binary: row j is white where bit j of i is set, so column 5 is white
		// in rows 0 and 2.
		for( int i=0;i<16;i++) {
			for( int j=0;j<4;j++) {
				Rectangle r = new Rectangle( i*w, j*w, w, w);
				r.setStroke( Color.BLACK);
				if( (i & (1<<j)) != 0)
					r.setFill( Color.WHITE);
				else
					r.setFill( Color.GREEN);
				g.getChildren().addAll( r);
			}
		}
		g.getChildren().addAll( messlatte);
		return g;
	}

	/**
	 * repaint the model
	 */
	public void repaint() {
		// messlatte is null if repaint runs before field initialization.
		if( messlatte == null) return;
		if( getMemBit( 0) && ! getMemBit( 1)) speed = 1;
		if( ! getMemBit( 0) && getMemBit( 1)) speed = -1;
		// Equal bits stop the marker, whether both are set or both are clear.
		if( getMemBit( 0) == getMemBit( 1))   speed = 0;
	}

	/**
	 * @return the html id of this model
	 */
	public String getHtmlId() {
		return "glaslineal";
	}
}
