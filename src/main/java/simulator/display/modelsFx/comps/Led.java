/*
 * Shows one round LED, optionally labelled with its pin number, whose lit look comes from the CSS
 * pseudo-class "on". A plain LED switches that pseudo-class on its single circle through ledOn. A
 * fading LED stacks a second, always-"on" circle over the first. setOn(true) makes that top circle
 * fully opaque, and while the LED is off, repeated dec calls fade it toward zero.
 */
package simulator.display.modelsFx.comps;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

public class Led extends VBox {
	private final static PseudoClass ON = PseudoClass.getPseudoClass("on");
	private final boolean fading;

	/**
	 * invalidated runs only when the value actually changes, and the property starts true while
	 * the circle starts without "on".
	 */
	public BooleanProperty ledOn = new SimpleBooleanProperty(true) {
		protected void invalidated() {
			led.pseudoClassStateChanged(ON, get());
		}
	};

	/**
	 * Updated only for fading LEDs; a plain LED keeps its state in ledOn alone.
	 */
	private boolean stateOn = true;
	private Circle led = new Circle(7.5, Color.RED);
	private Circle led2;

	public Led(int pin, boolean fading) {
		this.fading = fading;
		setAlignment(Pos.CENTER);
		led.getStyleClass().add("led");
		led.pseudoClassStateChanged(ON, false);
		StackPane sp = new StackPane();
		sp.getChildren().add(led);

		getChildren().addAll(sp);
		if (pin >= 0)
			getChildren().addAll(new Label("" + pin));

		if (fading) {
			// The top circle is what fades; the circle underneath stays unlit.
			led2 = new Circle(7.5, Color.RED);
			led2.getStyleClass().add("led");
			led2.pseudoClassStateChanged(ON, true);
			sp.getChildren().addAll(led2);
		}
	}

	public Led(int pin) {
		this(pin, false);
	}

	public boolean isFadingOn() {
		return fading;
	}

	public boolean isOff() {
		return !stateOn;
	}

	public void dec(double value) {
		// Callable only on a fading LED, since led2 exists only then; opacity is clamped at 0.
		double opacity = led2.getOpacity();
		opacity -= value;
		if (opacity < 0)
			opacity = 0;
		led2.setOpacity(opacity);
	}

	public void setOn(boolean b) {
		if (fading) {
			stateOn = b;
			if (b)
				led2.setOpacity(1.0);
		} else {
			// falls eh schon an ist,nach aus schalten, damit wieder angeht
			ledOn.setValue(!b);
			ledOn.setValue(b);
		}
	}

}
