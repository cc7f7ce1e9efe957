/*
 * Draws a motor as a circle with a line that turns a full circle every 2 s while running, and
 * drops a "goody" circle once per turn. Each time a rotation cycle of tl ends, it resets the goody
 * to the top, shows it and restarts tlGoody. tlGoody moves the goody down and runs the supplied
 * callback on each step. start and play(true) resume the rotation, stopp and play(false) pause it,
 * and stop halts both timelines.
 */
package simulator.display.modelsFx.comps;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.transform.Rotate;
import javafx.util.Duration;

public class Motor extends StackPane {
	private Circle c = new Circle(20, Color.RED);
	private Circle goody = new Circle(0, 0, 18, Color.RED);
	private Line line = new Line(0, 0, 0, 18);
	
	private Rotate rotate = new Rotate(0, 0, 0);

	Timeline tl;
	Timeline tlGoody;
	
	public Motor(final Runnable onDropStep) {
		setAlignment(Pos.TOP_LEFT);
		c.getStyleClass().addAll("motor");
		line.getStyleClass().addAll("schnecke");
		goody.getStyleClass().addAll("goody");
		
		goody.setVisible(false);
		line.getTransforms().addAll(rotate);
		// Every 40 ms the goody moves down 10 px and onDropStep runs. 200 cycles would take 8 s and
		// cover 2000 px.
		tlGoody = new Timeline(new KeyFrame(Duration.millis(40), "", e -> {
			goody.translateYProperty().setValue(goody.translateYProperty().get() + 10);
			onDropStep.run();
		
		}));
		tlGoody.setCycleCount(200);

		// The KeyValue drives the angle from 0 to 360 over each 2 s cycle; the handler runs at the
		// end of each cycle.
		tl = new Timeline(new KeyFrame(Duration.millis(2000), "", e -> {
				
					goody.setTranslateY(0);
					goody.setVisible(true);
					// Because a new drop starts every 2 s, a running drop is restarted after about
					// 50 of its 200 steps, roughly 500 px.
					tlGoody.playFromStart();
				},
				new KeyValue(rotate.angleProperty(), 360)));
		
		tl.setCycleCount(Timeline.INDEFINITE);
		
		line.setFill(Color.WHEAT);
		
		
		
		Group g = new Group();
		g.getChildren().addAll(c, line);
		
		getChildren().addAll(g,goody);
	}

	public void play(boolean run) {
		if (run)
			tl.play();
		else
			tl.pause();
	}
	
	public void stop(){
		tl.stop();
		tlGoody.stop();
	}

	public void start() {
		tl.play();
	}
	
	public void stopp() {
		tl.pause();
	}

	public double getGoodyY(){
		try {
			// localToScreen gives null while the goody is not in a shown window; the resulting
			// exception yields 0.
			return goody.localToScreen(0, 0).getY();
		}
		catch (NullPointerException e) {
			return 0;
		}
	}

	public boolean isPassing() {
		double d = goody.localToParent(0, goody.getTranslateY()).getY();
		// The goody counts as passing only while visible and strictly between 180 and 200.
		return goody.isVisible() && d > 180 && d < 200;
	}
}
