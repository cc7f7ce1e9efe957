/*
 * Shows one port's eight bits as two diamonds of four LEDs, bits 4 to 7 above and 0 to 3 below,
 * each crossed by two diagonal lines. Labels name each pin at its position, and onConnect rewrites
 * them with the connected port number. repaint reads the port's memory value to switch the LEDs.
 */
package simulator.display.modelsFx;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.shape.Line;

import simulator.display.modelsFx.comps.Led;

public class Led4Circle extends PortModelFx {

	   private Led[] leds = new Led[8];


	   private Label l1 = new Label();
	   private Label l2 = new Label();
	   
	   
	   public Led4Circle() {
		   
		   onConnect = () -> {
				l1.setText("   P" + port.get(0) + ".5\n" + "P" + port.get(0) + ".4  P" + port.get(0) + ".6\n" + "   P" + port.get(0) + ".7");
				l2.setText("   P" + port.get(0) + ".1\n" + "P" + port.get(0) + ".0  P" + port.get(0) + ".2\n" + "   P" + port.get(0) + ".3");
			};

			l1.setFont(font2);
			l2.setFont(font2);

			setAlignment(Pos.CENTER);

			for (int i = 0; i < leds.length; i++) {
				leds[i] = new Led(-1);
			}
			
			GridPane gp=new GridPane();
			gp.setVgap(10);
			gp.setHgap(10);
			gp.setPadding(new Insets(10));
			gp.add(getCircle(1), 0, 0);
			gp.add(getCircle(0), 0, 1);
			
			gp.add(l1, 1, 0);
			gp.add(l2, 1, 1);
			
			gp.setAlignment(Pos.CENTER);
			getChildren().addAll(gp);
		   
	   }
	
	
	   
	   /**
	    * Places LEDs n*4 to n*4+3 at the left, top, right and bottom of a 3x3 grid, matching the
	    * label layout. The diagonals are bound to the grid's width and height, so they keep
	    * spanning it when it resizes.
	    */
	   private Group getCircle(int n) {
		   
		   GridPane gpCircle1=new GridPane();
		   gpCircle1.getStyleClass().add("circleGrid");
		   gpCircle1.add(leds[0+n*4], 0, 1);
		   gpCircle1.add(leds[1+n*4], 1, 0);
		   gpCircle1.add(leds[2+n*4], 2, 1);
		   gpCircle1.add(leds[3+n*4], 1, 2);
		   
		   Group g=new Group(gpCircle1);
		   
		   
		   Line l1 = new Line(0, 0, 10, 10);
          l1.endXProperty().bind(gpCircle1.widthProperty());
          l1.endYProperty().bind(gpCircle1.heightProperty());
          Line l2 = new Line(0, 0, 0, 0);
          l2.endXProperty().bind(gpCircle1.widthProperty());
          l2.startYProperty().bind(gpCircle1.heightProperty());
          
          
		   
		        g.getChildren().addAll(l1,l2);
		 
		   return g;
	   }

	   
	   @Override
	   public void repaint() {
	      if (leds == null) {
	         return;
	      }

	      int val = getMemValue();

	      for (int i = 0; i < 8; i++) {
	         // Bit i drives leds[i], so 0x21 lights the left LED of the lower diamond and the top
	         // LED of the upper one.
	         leds[i].setOn((((1 << i) & val)) != 0);
	      }

	   }

	   @Override
	   public String toString() {
	      return "2x4 LEDs Circles " + port;
	   }

	@Override
	public String getHtmlId() {
		return "led4circle";
	}
	}
