/*
 * Displays a 3×2 grid of Motor components and a horizontal light-barrier line, all driven by the
 * port's memory bits. repaint switches each motor from a row bit (0 or 1) and a column bit (3 to
 * 5), then reports through input bit 2 whether any motor's goody is near the line. Each Motor
 * calls repaint back, and disconnect stops all six.
 */
package simulator.display.modelsFx;

import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;

import simulator.display.modelsFx.comps.Motor;

public class Automat6Motoren extends PortModelFx {

	/**
	 * Indexed [column][row]; motor (i, j) sits in grid cell (i+1, j+1), beside the column labels
	 * .3 to .5 and the row labels .0 and .1.
	 */
	private Motor m[][] = new Motor[3][2];

	private Line line = new Line( 0, 0, 180, 0);

	public Automat6Motoren() {
		onConnect = () -> {
			line.pseudoClassStateChanged( ON, false);
		};
		setSpacing( 50);
		GridPane gp = new GridPane();
		gp.setAlignment( Pos.CENTER);
		gp.setVgap( 10);
		gp.setHgap( 10);
		Label lab[] = new Label[5];
		gp.add( (lab[0] = new Label( ".3")), 1, 0);
		gp.add( (lab[1] = new Label( ".4")), 2, 0);
		gp.add( (lab[2] = new Label( ".5")), 3, 0);
		gp.add( (lab[3] = new Label( ".0")), 0, 1);
		gp.add( (lab[4] = new Label( ".1")), 0, 2);
		for( int i=0;i<lab.length;i++) {
			Label l = lab[i];
			if( i <= 2) {
				GridPane.setHalignment( l, HPos.CENTER);													
				GridPane.setValignment( l, VPos.BOTTOM);
			} else {
				GridPane.setHalignment( l, HPos.RIGHT);													
				GridPane.setValignment( l, VPos.CENTER);
			}
		}
		for( int j=0;j<m[0].length;j++) for( int i=0;i<m.length;i++) {
			m[i][j] = new Motor( this::repaint);
			gp.add( m[i][j], i+1, j+1);
		}
		line.setStrokeWidth( 10);
		line.getStyleClass().addAll( "linesensor");
		setClip( new Rectangle( 190, 220));
		getChildren().addAll( gp, line);
	}
	
	/**
	 * disconnect the model and stop all motors
	 */
	@Override
	public void disconnect() {
		super.disconnect();
		for( int j=0;j<m[0].length;j++) for( int i=0;i<m.length;i++) {
			m[i][j].stop();
		}
	}

	/**
	 * repaint the model
	 */
	public void repaint() {
		// localToScreen returns null while the line is not in a shown window; the resulting
		// NullPointerException is caught, so the line state and bit 2 stay unchanged.
		try {
			// m is still null if repaint runs before this class's field initializers, for instance
			// from the superclass constructor.
			if( m == null) return;
			boolean passing = false;
			for( int i=0;i<m.length;i++) {
				// A motor runs only while its row bit is set and its column bit 3+i is clear; for
				// example, bit 0 = 1 and bit 4 = 0 runs m[1][0].
				m[i][0].play( getMemBit( 0) && ! getMemBit(  3 + i));
				m[i][1].play( getMemBit( 1) && ! getMemBit(  3 + i));
				// A goody counts as passing when its screen Y is within 20 px of the line's screen
				// Y.
				if( (m[i][0].getGoodyY() >= line.localToScreen( 0, 0).getY()-20) &&
					(m[i][0].getGoodyY() <= line.localToScreen( 0, 0).getY()+20)) passing = true;
				if( (m[i][1].getGoodyY() >= line.localToScreen( 0, 0).getY()-20) &&
					(m[i][1].getGoodyY() <= line.localToScreen( 0, 0).getY()+20)) passing = true;
			}
			line.pseudoClassStateChanged( ON,   passing);
			// Input bit 2 is low while something passes the barrier.
			setInputBit( 2, ! passing);
		} catch( NullPointerException npe) {}
	}

	/**
	 * @return the html id of this model
	 */
	public String getHtmlId() {
		return "automat1";
	}
}
