/*
 * Creates every Led and keeps it in one shared list, so that a single 100 ms Timeline can fade
 * them all. The singleton starts that timeline when it is first requested. On each tick, every
 * fading LED that is off loses 0.03125 opacity, so a fully lit one reaches zero after 32 ticks,
 * about 3.2 s.
 */
package simulator.display.modelsFx.comps;

import java.util.ArrayList;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.util.Duration;

public class LedFactory implements EventHandler<ActionEvent> {
	private static LedFactory ledFactory;

	public static LedFactory get() {
		if (ledFactory == null)
			ledFactory = new LedFactory();
		return ledFactory;
	}

	private ArrayList<Led> leds = new ArrayList<>();

	private LedFactory() {
		Timeline timeline = new Timeline(new KeyFrame(Duration.millis(100), "", this));
		timeline.setCycleCount(Timeline.INDEFINITE);
		timeline.setDelay(Duration.ZERO);
		timeline.setAutoReverse(false);
		timeline.play();
	}

	public Led getLed() {
		// A pin of -1 means no pin label is shown.
		return getLed(-1, false);
	}

	public Led getLed(int pin) {
		return getLed(pin, false);
	}

	public Led getLed(boolean fading) {
		return getLed(-1, fading);
	}

	public Led getLed(int pin,boolean fading) {
		Led led = new Led(pin,fading);
		leds.add(led);
		return led;
	}

	public void remove(Led led){
		// After removal the LED no longer fades, even if it stays on screen.
		leds.remove(led);
	}
	
	@Override
	public void handle(ActionEvent event) {
		try {
			for (Led l : leds) {
				if (l.isFadingOn() && l.isOff())
					l.dec(0.03125);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
