/*
 * Simulates a cable car between a lower and an upper station. The position d runs from 0 at the
 * bottom to 1 at the top. A 50 ms timeline adds the rate r to d and clamps it, and the gondola's
 * translation is bound to d. Mem bit 0 plays or pauses the timeline and mem bit 1 picks the
 * direction, both applied in repaint. Input bits 2 and 3 go low when the gondola stands at the top
 * or the bottom station.
 */
package simulator.display.modelsFx;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

import simulator.display.modelsFx.comps.Led;

public class Seilbahn extends PortModelFx {

	private Led							lunten		= new Led(-1);
	private Led							loben		= new Led(-1);
	private Circle						c0			= new Circle(20, 100, 5);
	private Circle						c1			= new Circle(170, 40, 5);
	private Line						l0			= new Line();
	private Line						l1			= new Line();
	private Rectangle					gondel		= new Rectangle(20, 110, 20, 20);
	private Line						lg			= new Line(30, 110, 30, 100);
	private Timeline					tl0;
	/**
	 * d is the gondola position: 0 at the lower station, 1 at the upper one.
	 */
	private DoubleProperty				d			= new SimpleDoubleProperty(0);
	private double						m;
	/**
	 * r is the step added to d each tick; repaint replaces it with ±0.02, so a full trip takes 50
	 * ticks, 2.5 s.
	 */
	private double						r			= .1;

	private Label						label		= new Label();

	public Seilbahn() {

		onConnect = () -> {
			label.setText("P" + port.get(0) + ".0 => Motor an=1/aus=0\n" //
					+ "P" + port.get(0) + ".1 => hoch=1/runter=0\n" //
					+ "P" + port.get(0) + ".2 => Kontakt oben\n" //
					+ "P" + port.get(0) + ".3 => Kontakt unten\n" //
			);
		};
		c0.setFill(Color.WHITE);
		c1.setFill(Color.WHITE);
		gondel.setFill(Color.WHITE);
		l0.setStroke(Color.WHITE);
		l1.setStroke(Color.WHITE);
		lg.setStroke(Color.WHITE);
		// m is the cable's slope: (100 - 40) / (20 - 170) = -0.4.
		m = (c0.getCenterY() - c1.getCenterY()) / (c0.getCenterX() - c1.getCenterX());

		// The hanger follows the gondola's top centre (x + 10) and reaches 10 px upward.
		lg.startXProperty().bind(gondel.translateXProperty().add(gondel.xProperty()).add(10));
		lg.endXProperty().bind(gondel.translateXProperty().add(gondel.xProperty()).add(10));
		lg.startYProperty().bind(gondel.translateYProperty().add(gondel.yProperty()));
		lg.endYProperty().bind(gondel.translateYProperty().add(gondel.yProperty()).subtract(10));

		l0.startXProperty().bind(c0.centerXProperty());
		l0.endXProperty().bind(c1.centerXProperty());
		// The two lines are offset by the roller radius of 5, so they touch the top and bottom of
		// both rollers.
		l0.startYProperty().bind(c0.centerYProperty().add(5));
		l0.endYProperty().bind(c1.centerYProperty().add(5));

		l1.startXProperty().bind(c0.centerXProperty());
		l1.endXProperty().bind(c1.centerXProperty());
		l1.startYProperty().bind(c0.centerYProperty().add(-5));
		l1.endYProperty().bind(c1.centerYProperty().add(-5));

		lunten.setLayoutX(10);
		lunten.setLayoutY(70);
		loben.setLayoutX(160);
		loben.setLayoutY(10);
		Group g = new Group(new Rectangle(188, 140), c0, c1, l0, l1, gondel, lg, loben, lunten);
		getChildren().addAll(g, label);

		// delta is 170 - 10 - 20 = 140. At d = 1 the gondola moves 140 px right and 140 × -0.4 =
		// -56 px, i.e. 56 px up.
		double delta = c1.getCenterX() - 10 - c0.getCenterX();
		gondel.translateXProperty().bind(d.multiply(delta));
		gondel.translateYProperty().bind(d.multiply(delta).multiply(m));

		tl0 = new Timeline(new KeyFrame(Duration.millis(50), "", e -> {
			d.set(d.get() + r);
			if (d.get() > 1)
				d.set(1);
			if (d.get() < 0)
				d.set(0);
			// Both contacts are active low. Bit 2 is 0 only at d = 1 and bit 3 is 0 only at d = 0;
			// the clamping above makes these exact values reachable.
			setInputBit(2, d.get() != 1);
			setInputBit(3, d.get() != 0);
			if (sfr == null)
				tl0.stop();
		}));
		tl0.setDelay(Duration.ZERO);
		tl0.setCycleCount(Timeline.INDEFINITE);

		lunten.ledOn.bind(Bindings.createBooleanBinding(() -> {
			return d.get() <= 0;
		}, d));
		loben.ledOn.bind(Bindings.createBooleanBinding(() -> {
			return d.get() >= 1;
		}, d));
	}

	@Override
	public void disconnect() {
		super.disconnect();
		tl0.stop();
	}

	@Override
	public void repaint() {
		// The superclass constructor calls repaint before this class's fields are set, so both
		// checks return early during construction.
		if (label == null)
			return;
		if (tl0 == null)
			return;
		if (getMemBit(0)) {
			tl0.play();
		} else {
			tl0.pause();
		}
		// d = 1 is the upper station
		if (getMemBit(1)) {
			r = +.02;
		} else {
			r = -.02;
		}
	}

	@Override
	public String getHtmlId() {
		return "seilbahn";
	}
}
