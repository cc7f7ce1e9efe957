/*
 * Simulates a packing machine on one port, driven by a 100 ms timeline that runs between connect
 * and disconnect. Each tick first moves the bucket belt unless mem bit 6 is set. It then advances
 * every ball: a ball falls from the supply, rides the belt while mem bit 0 is set, and drops at x
 * 125. A landed ball goes into the bucket standing at x 120, or counts as missed. Last, a new ball
 * is spawned when mem bit 5 is clear. The machine's state is reported through input bits 1, 2, 3,
 * 4 and 7, written with setInputBit.
 */
package simulator.display.modelsFx;

import java.util.ArrayList;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

public class PackAutomat extends PortModelFx {

	/**
	 * Started in onConnect and stopped in onDisconnect, so the simulation only runs while a port
	 * is attached.
	 */
	private Timeline							timeLine;
	/**
	 * Kept in spawn order, so the last entry is the newest ball, which the spawn check reads.
	 */
	private ArrayList<Bobble>	bobbles	= new ArrayList<PackAutomat.Bobble>();
	/**
	 * Index 0 is the rightmost bucket; new buckets are appended at the left end and the front one
	 * is dropped once it leaves the view.
	 */
	private ArrayList<Bucket>	buckets	= new ArrayList<PackAutomat.Bucket>();
	private Group								all			= new Group();
	private Label								label		= new Label("0");
	private Label								description	= new Label("");
	private int									missed;
	/**
	 * The sensor stroke turns green only while a ball's centre x is between 90 and 100, so it sits
	 * in that window.
	 */
	private Line								sensor		= new Line(95, 0, 95, 40);
	private Line								counter		= new Line(130, 55, 200, 55);
	private Line								sensorRohr	= new Line(0, 15, 20, 15);

	public PackAutomat() {

		onDisconnect = () -> {
			timeLine.stop();
		};
		onConnect = () -> {
			timeLine.play();
			description.setText("P" + port.get(0) + ".0= Förderband" //
					+ " P" + port.get(0) + ".1=Fehler\n" //
					+ "P" + port.get(0) + ".2= Zufuhr Sensor\n" //
					+ "P" + port.get(0) + ".3= Bandsensor\n" //
					+ "P" + port.get(0) + ".4= Einfüllsensor\n" //
					+ "P" + port.get(0) + ".5= Zulauf an/aus\n" //
					+ "P" + port.get(0) + ".6= Behältertransport\n" //
					+ "P" + port.get(0) + ".7= Behälter vorhanden\n" //
			);
		};
		sensor.setStrokeWidth(2);
		counter.setStrokeWidth(2);
		sensorRohr.setStrokeWidth(2);
		BorderPane bp = new BorderPane(label);
		bp.setLeft(new Label("missed: "));
		getChildren().add(bp);

		// The clip hides buckets moving past x 185 until moveBuckets removes them beyond x 190.
		all.setClip(new Rectangle(0, 0, 185, 120));
		Rectangle r = new Rectangle(185, 120, Color.WHITE);
		all.getChildren().add(r);

		Rectangle zufuhr = new Rectangle(10, 0, 10, 30);
		Circle m1 = new Circle(10, 50, 5);
		Circle m2 = new Circle(110, 55, 10);
		Line l1 = new Line();
		Line l2 = new Line();
		l1.setStrokeWidth(2);
		l2.setStrokeWidth(2);
		// Binding both belt edges to the roller circles keeps them touching the top and bottom of
		// each roller if a circle is moved or resized.
		l1.startXProperty().bind(m1.centerXProperty());
		l1.endXProperty().bind(m2.centerXProperty());
		l1.startYProperty().bind(m1.centerYProperty().subtract(m1.radiusProperty()));
		l1.endYProperty().bind(m2.centerYProperty().subtract(m2.radiusProperty()));

		l2.startXProperty().bind(m1.centerXProperty());
		l2.endXProperty().bind(m2.centerXProperty());
		l2.startYProperty().bind(m1.centerYProperty().add(m1.radiusProperty()));
		l2.endYProperty().bind(m2.centerYProperty().add(m2.radiusProperty()));

		all.getChildren().addAll(zufuhr, m1, m2, l1, l2, sensor, counter, sensorRohr);

		initBuckets();

		// The covers are added after the initial buckets. Later buckets are inserted at index 1,
		// so every bucket stays above the white background and below these covers.
		all.getChildren().addAll(new Rectangle(0, 74, 60, 45), new Rectangle(155, 74, 35, 45));

		Button reset = new Button("reset");
		reset.setLayoutY(10);
		reset.setLayoutX(140);
		reset.setOnAction(e -> {
			reset();
		});

		all.getChildren().add(reset);
		getChildren().addAll(all, description);
		description.setFont(font);
		timeLine = new Timeline(new KeyFrame(Duration.millis(100), "", e -> {

			// The belt runs while mem bit 6 is 0 and stops when it is 1.
			if (!getMemBit(6)) { // Motor Behälterband?
				moveBuckets();
			}

			// Iterating backwards lets remove(i) drop a landed ball without skipping the next one.
			for (int i = bobbles.size() - 1; i >= 0; i--) {
				Bobble b = bobbles.get(i);

				counter.setStroke(Color.RED);

				// Input bit 4 is set high for each ball in flight and cleared in the tick a ball
				// has reached state 3; with no balls it keeps its last value.
				setInputBit(4, true);
				if (b.getState() == 3) {
					setInputBit(4, false);
					counter.setStroke(Color.GREEN);
					bobbles.remove(i);
					boolean added = false;
					all.getChildren().remove(b);
					// The |= operator evaluates every bucket rather than stopping early; only a
					// bucket at x 120 can accept the ball.
					for (int j = buckets.size() - 1; j >= 0; j--) {
						added |= buckets.get(j).addBobble(b);
					}
					if (!added) {
						missed++;
						if (missed > 0)
							setInputBit(1, false);
						else
							setInputBit(1, true);

						label.setText("" + missed);
					}
				} else {
					b.tick(getMemBit(0));
				} // Motor anfrage?
			}

			// Input bit 2 is high only in a tick that spawns a ball. A spawn needs mem bit 5 clear
			// and either no balls or the newest ball already on the belt (state 1), so only one
			// ball falls from the supply at a time.
			setInputBit(2, false);
			sensorRohr.setStroke(Color.RED);
			// Anfang erkennen?
			if (!getMemBit(5) // Kein Stop?
					&& (bobbles.size() == 0 || bobbles.get(bobbles.size() - 1).getState() == 1)) {

				setInputBit(2, true);
				sensorRohr.setStroke(Color.GREEN);

				Bobble b = new Bobble(this);
				bobbles.add(b);
				all.getChildren().add(b);
			}
		}));
		timeLine.setCycleCount(Timeline.INDEFINITE);
	}

	/**
	 * Clears balls and buckets from both the lists and the scene, zeroes the missed count, sets
	 * all eight input bits high and rebuilds the starting belt.
	 */
	private void reset() {
		while (bobbles.size() > 0) {
			all.getChildren().remove(bobbles.remove(0));
		}
		while (buckets.size() > 0) {
			all.getChildren().remove(buckets.remove(0));
		}
		missed = 0;
		label.setText("" + missed);
		setInputValue(255);
		initBuckets();
	}

	private void initBuckets() {
		// Behälterband
		for (int i = 0; i < 4; i++) {
			Bucket bucket = new Bucket();
			bucket.setLayoutX(120 - i * 20);
			bucket.setLayoutY(75);
			buckets.add(bucket);
			bucket.present();
			all.getChildren().add(1, bucket);
		}
	}

	/**
	 * Each call moves every bucket 5 px and sets input bit 7 if any bucket stands exactly at x
	 * 120. A new bucket appears at x 40 once the newest one passes x 90.
	 */
	private void moveBuckets() {
		boolean present = false;
		for (Bucket bucket : buckets) {
			bucket.moveBucket();
			present |= bucket.present();
		}
		setInputBit(7, present);

		if (buckets.get(buckets.size() - 1).getLayoutX() > 90) {
			Bucket b = new Bucket();
			b.setLayoutX(40);
			b.setLayoutY(75);
			buckets.add(b);
			all.getChildren().add(1, b);
			b.present();
		}
		if (buckets.get(0).getLayoutX() > 190) {
			all.getChildren().remove(buckets.remove(0));
		}
	}

	private static class Bobble extends Circle {
		private int				state	= 0;
		private PackAutomat	automat;

		public Bobble(PackAutomat automat) {
			super(15, 5, 5);
			this.automat = automat;
			setFill(Color.GREEN);
			automat.setInputBit(3, true);
		}

		public int getState() {
			return state;
		}

		/**
		 * The ball moves through these steps. State 0 falls 10 px per tick from y 5 to 40 (5, 15,
		 * 25, 35, 40), then turns to state 1. State 1 moves right 10 px per tick, only when bandAn
		 * is true, from x 15 to 115, then turns to state 2. State 2 jumps to x 125 and y 55 in one
		 * tick, then turns to state 3. State 3 is handled by the timeline.
		 */
		public void tick(boolean bandAn) {
			switch (state) {
				case 0:
					double cy = getCenterY() + 10;
					if (cy >= 40) {
						cy = 40;
						state = 1;
					}
					setCenterY(cy);
					break;
				case 1:
					// Starting at x 15 with 10 px steps, the only position inside the window is x
					// 95, so input bit 3 drops low for one belt step.
					if (getCenterX() >= 90 && getCenterX() <= 100) {
						automat.setInputBit(3, false);
						automat.sensor.setStroke(Color.GREEN);
					} else {
						automat.setInputBit(3, true);
						automat.sensor.setStroke(Color.RED);
					}
					if (!bandAn)
						break;
					double cx = getCenterX() + 10;
					if (cx >= 115) {
						cx = 115;
						state = 2;
					}
					setCenterX(cx);
					break;
				case 2:
					setCenterX(125);
					cy = getCenterY() + 18;
					if (cy >= 55) {
						cy = 55;
						state = 3;
					}
					setCenterY(cy);
					break;
			}
		}
	}

	private static class Bucket extends Group {
		/**
		 * Holds one fill count per slot; with a single slot, every accepted ball goes to index 0.
		 */
		private int[]							drin			= new int[1];
		Line									bucketBottom	= new Line(-1, 41, 11, 41);

		public Bucket() {
			Line bucketLeft = new Line(-1, 0, -1, 41);
			Line bucketRight = new Line(11, 0, 11, 41);
			bucketBottom.setStrokeWidth(2);
			bucketLeft.setStrokeWidth(2);
			bucketRight.setStrokeWidth(2);
			getChildren().addAll(bucketBottom, bucketLeft, bucketRight);
		}

		/**
		 * Only a bucket at exactly x 120 accepts. For example, a ball at centre x 125 gives (125 -
		 * 5 - 120) / 10 = 0, which is slot 0. The ball is then re-parented into the bucket, so its
		 * new coordinates are relative to the bucket.
		 */
		public boolean addBobble(Bobble b) {
			int x = (int) getLayoutX();
			if (x != 120)
				return false;
			int bx = (int) (b.getCenterX() - 5 - x);
			bx /= 10;
			if (bx < 0 || bx >= drin.length)
				return false;
			// Counts 0 to 3 pass, so a bucket holds four balls stacked at y 35, 25, 15 and 5; a
			// fifth returns false and is counted as missed.
			if (drin[bx] <= 3) {
				getChildren().add(b);
				b.setCenterX(bx * 10 + 5);
				b.setCenterY(35 - (drin[bx] * 10));
				drin[bx]++;
				return true;
			}
			return false;
		}

		public void moveBucket() {
			setLayoutX(getLayoutX() + 5);
		}

		/**
		 * Besides answering, present colours the bottom red at the fill position and green
		 * elsewhere.
		 */
		public boolean present() {
			boolean erg = getLayoutX() == 120;
			if (erg) {
				bucketBottom.setStroke(Color.RED);
			} else {
				bucketBottom.setStroke(Color.GREEN);
			}
			return erg;
		}
	}

	@Override
	protected void repaint() {
	}

	@Override
	public String getHtmlId() {
		return "packautomat";
	}

}
