/*
 * Simulates a paint syringe beside a rotating cube whose four side textures are 40×100 images. A
 * 50 ms timer paints rows of the current face while bit 4 is clear, moves the syringe while bit 3
 * is set (bit 2 chooses the direction), and reports top, bottom and workpiece presence on input
 * bits 5 to 7. repaint starts a one-second 90° rotation when bit 0 is clear; input bit 1 is low
 * during it, and seite advances when it ends. The buttons whiten all faces, or remove and reinsert
 * the cube.
 */
package simulator.display.modelsFx;

import java.util.Arrays;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

import simulator.display.modelsFx.comps.TheCube;

public class Farbspritze extends PortModelFx {

	private TheCube tc = new TheCube();
	private Group tcGroup;
	/**
	 * One writable image per cube face; each also appears in a scaled-down preview grid.
	 */
	private WritableImage img[] = new WritableImage[4];
	private Timeline tl;
	/**
	 * Vertical syringe position in pixels, 0 at the top and 95 at the bottom; it is also the first
	 * image row painted.
	 */
	private DoubleProperty spritzenY = new SimpleDoubleProperty( 0);
	/**
	 * True while a rotation is running, so repaint does not start another.
	 */
	private boolean rotiert = false;
	/**
	 * Index of the face under the syringe, cycling 0 to 3; the painted image is img[(seite+2)%4],
	 * so the start value 3 selects img[1].
	 */
	private int seite = 3;
	Rectangle spitze = new Rectangle( -20, 2.5, 10, 5);
	Rectangle halter = new Rectangle( -10,   0,   20, 10);
	private Timeline timer;
	private static final Color color = new Color( 1, 0, 0, 0.5);
	/**
	 * One white image row with all bytes 0xFF, used by reset.
	 */
	private static final byte imgLine[] = new byte[40*4];
	
	public Farbspritze() {
	    Arrays.fill( imgLine, 0, imgLine.length, (byte)-1);
		for( int i=0;i<img.length;i++) {
			img[ i] = new WritableImage( 40, 100);
			// Image i is placed on cube face (i+2)%4.
			tc.setTexture( (i+2)%4, img[ i]);
		}
		tcGroup = tc.getCube(); 
		reset();
		GridPane gp = new GridPane();
		Rectangle r = new Rectangle( 10, 10);
		GridPane.setHalignment( r, HPos.CENTER);
		GridPane.setValignment( r, VPos.BOTTOM);
		gp.setVgap( 0);
		Rectangle r2 = new Rectangle( 10, 10);
		GridPane.setHalignment( r2, HPos.CENTER);
		GridPane.setValignment( r2, VPos.TOP);
		gp.setVgap( 0);
		gp.add( r, 1, 0);
		gp.add( r2, 1, 2);
		gp.add( tcGroup, 1, 1);
		gp.add( initSpritze(), 2, 0, 1, 3);
		GridPane imgPrev = new GridPane();
		imgPrev.setHgap( 5);
		imgPrev.setVgap( 5);
		for( int i=0;i<img.length;i++) {
			ImageView iv;
			imgPrev.add( iv = new ImageView( img[i]), i/2, i%2);
			iv.setFitHeight( 50);
			iv.setFitWidth( 20);
		}
		gp.add( imgPrev, 3, 0, 2, 4);
		Button b = new Button( "säubern");
		b.setOnAction( e -> {
			reset();
		});
		Button x = new Button( "remove");
		x.setOnAction( e -> {
			reset();
			tcGroup.setVisible( ! tcGroup.isVisible());
			x.setText( tcGroup.isVisible() ? "remove" : "insert");
		});
		b.setMaxWidth( Double.MAX_VALUE);
		x.setMaxWidth( Double.MAX_VALUE);
		GridPane.setHgrow( x, Priority.NEVER);
		HBox.setHgrow( x, Priority.NEVER);
		VBox buttons = new VBox( b, x);
		buttons.setSpacing( 10);
		buttons.setPadding( new Insets( 10, 0, 0, 5));
		Label label = new Label( "" + 
				".0 = rotiere 90°\n" + 
				".1 = rotiert noch\n" + 
				".2 = Spritze h/r\n" + 
				".3 = Spritzenmotor\n" + 
				".4 = Spritze an\n" + 
				".5 = oben\n" + 
				".6 = unten\n" + 
				".7 = Werkstück da\n");
		label.setFont( font);
		HBox hb = new HBox( buttons, label);
		gp.add( hb, 0, 4, 5, 2);
		getChildren().add( gp);
		initTimer();
	}
	
	/**
	 * paints while the syringe is on and moves it while its motor runs
	 */
	private void initTimer() {
		timer = new Timeline( new KeyFrame( Duration.millis( 50), "", e -> {
			// Bit 4 is active-low: while it is clear, the four rows from spritzenY to spritzenY+3
			// are tinted half-transparent red. At spritzenY 95 the last row is 98, inside the
			// 100-row image.
			if( ! getMemBit( 4)) {
				fillRect( img[(seite+2)%4], spritzenY.get());
				fillRect( img[(seite+2)%4], spritzenY.get() + 1);
				fillRect( img[(seite+2)%4], spritzenY.get() + 2);
				fillRect( img[(seite+2)%4], spritzenY.get() + 3);
			}
			if( getMemBit(  3)) {
				// Bit 2 set moves the syringe up one pixel per tick and clear moves it down;
				// movement stops at 0 or 95, so a full stroke takes 95 ticks, about 4.75 s.
				if( getMemBit(  2)) {
					if( spritzenY.get() > 0) {
						spritzenY.setValue( spritzenY.get() - 1);
						spitze.setY(  spritzenY.get());
						halter.setY(  spritzenY.get()-2.5);
					}
				} else {
					if( spritzenY.get() < 95) {
						spritzenY.setValue( spritzenY.get() + 1);
						spitze.setY(  spritzenY.get());
						halter.setY(  spritzenY.get()-2.5);
					}
				}
			}
			// Bits 5 and 6 are high at the top and bottom end; bit 7 is high while the cube is
			// inserted.
			setInputBit(  5, spritzenY.get() == 0);
			setInputBit(  6, spritzenY.get() == 95);
			setInputBit(  7, tcGroup.isVisible());
		}));
		timer.setCycleCount( Timeline.INDEFINITE);
		timer.play();
	}


	/**
	 * disconnect the model and stop the animations
	 */
	@Override
	public void disconnect() {
		super.disconnect();
		// tl is null until the first rotation has started.
		if( tl != null) tl.stop();
		timer.stop();
	}
	

	/**
	 * repaint the model
	 */
	public void repaint() {
		if( tc == null) return;
		try {
			// Any Throwable from starting the rotation is printed rather than passed to the
			// caller.
			if( ! getMemBit( 0) && ! rotiert) anim();
		} catch( Throwable t) {
			t.printStackTrace();
			System.err.println( "in repaint");
		}
	}
	
	private void fillRect( WritableImage img, double v) {
		// Truncates the position to a row index and colors every pixel of that row.
		final int y = (int)v;
		PixelWriter p = img.getPixelWriter();
		for( int x=0;x<img.getWidth();x++) {
			p.setColor( x, y, color);
		}
	}

	/**
	 * builds the syringe
	 */
	private Group initSpritze() {
		Rectangle stange = new Rectangle( 0, 0,   2, 110);
		spitze.setFill( Color.RED);
		halter.setFill( Color.GREEN);
		stange.setFill( Color.BLUE);
		// Transparent frame that reserves the syringe's travel area.
		Rectangle r = new Rectangle( 0, -6, 40, 100);
		r.setFill( Color.TRANSPARENT);
		return new Group( r, stange, halter, spitze);
	}
	
	/**
	 * start the animation for a 90° rotation
	 */
	private void anim() {
		if( rotiert) return;
		rotiert = true;
		// Bit 1 stays low until the rotation finishes.
		setInputBit(  1, false);
		tl = new Timeline( new KeyFrame( Duration.millis( 1000), "", e -> {
			seite = (seite+1)%4;
			rotiert = false;
			// Reduces the angle modulo 360 so it stays bounded; for example, 270 + 90 = 360
			// becomes 0.
			tc.getRotate().setAngle( tc.getRotate().getAngle() % 360.0);
			// The cube is reshown only when it is visible, so a removed cube stays hidden.
			if( tcGroup.isVisible()) {
				tcGroup.setVisible( false);
				tcGroup.setVisible( true); 
			}
			setInputBit(  1, true);
		}, new KeyValue( tc.getRotate().angleProperty(), tc.getRotate().getAngle()+90.0)));
		tl.play();
	}

	/**
	 * set all pictures to white
	 */
	private void reset() {
		for( int i=0;i<img.length;i++) {
			for( int y=0;y<img[ i].getHeight();y++) {
				img[ i].getPixelWriter().setPixels( 0, y, (int)img[ i].getWidth(), 1, PixelFormat.getByteRgbInstance(), imgLine, 0, 1);
			}
			// Reassigns image i to face i.
			tc.setTexture( i, img[i]);
		}
		if( tcGroup.isVisible()) {
	        tcGroup.setVisible(false);
	        tcGroup.setVisible(true);
		}
	}
	
	/**
	 * @return the html id of this model
	 */
	public String getHtmlId() {
		return "farbspritze";
	}
}
