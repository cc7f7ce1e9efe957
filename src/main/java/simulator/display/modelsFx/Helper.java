/*
 * Paints two small widgets onto a JavaFX canvas GraphicsContext, a round LED and a lever switch,
 * and holds a shared bold 12-point monospaced font. Both painters draw at fixed coordinates from
 * the origin, so the caller translates the context to place a widget. Each wraps its work in save
 * and restore, so the effect, fill, stroke and transform it sets are undone afterwards.
 */
package simulator.display.modelsFx;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.effect.InnerShadow;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Paint;
import javafx.scene.paint.Stop;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class Helper {

   final public static Font font = Font.font("Monospaced", FontWeight.BOLD, 12d);
   
   /**
    * Fills a size-by-size circle at the origin. The gradient runs diagonally from 0.25 to 0.74 of
    * size in absolute units, so size 20 runs from (5,5) to (14.8,14.8). When lit, brightness steps
    * from 0.77 to 0.5 of the colour and ends at the colour itself, with a glow of radius 0.36*size
    * under the inner shadow. When unlit, the tones drop to 0.2 and 0.13 of the brightness and
    * there is no glow.
    */
   public static void paintLed(GraphicsContext ctx, double size, Color ledColor, boolean isOn) {

   	
   	InnerShadow innerShadow = new InnerShadow(BlurType.TWO_PASS_BOX, Color.rgb(0, 0, 0, 0.65), size * 0.070, 0.0, 0.0, 0.0);

   	ctx.save();
      if (isOn) {
      	Paint on = new LinearGradient(size * 0.25, size * 0.25, size * 0.74, size * 0.74,

            	false, CycleMethod.NO_CYCLE, new Stop[] { new Stop(0, ledColor.deriveColor(0.0, 1.0, 0.77, 1.0)), new Stop(0.49, ledColor.deriveColor(0.0, 1.0, 0.5, 1.0)),
            			new Stop(1.0, ledColor) });
      	// led effekt

         innerShadow.setInput(new DropShadow(BlurType.TWO_PASS_BOX, ledColor, size * 0.36, 0.0, 0.0, 0.0));

         ctx.setEffect(innerShadow);
         ctx.setFill(on);
         ctx.fillOval(0, 0, size, size);

      } else {

      	Paint off = new LinearGradient(size * 0.25, size * 0.25, size * 0.74, size * 0.74,

            	false, CycleMethod.NO_CYCLE, new Stop[] { new Stop(0, ledColor.deriveColor(0.0, 1.0, 0.2, 1.0)), new Stop(0.49, ledColor.deriveColor(0.0, 1.0, 0.13, 1.0)),
            			new Stop(1.0, ledColor.deriveColor(0.0, 1.0, 0.2, 1.0)) });

         ctx.setEffect(innerShadow);
         ctx.setFill(off);
         ctx.fillOval(0, 0, size, size);
      }

   	ctx.restore();

   	
   }


	/**
	 * Draws a 15-pixel ball, then a 6-wide lever shifted by -2.5 so it sits centred over the ball.
	 * When on, the lever rises to y -22.5, above the origin, and when off it hangs down to 37.5;
	 * its three-sided outline leaves the end at the ball open.
	 */
	public static void paintSwitch(GraphicsContext g,boolean on) {

		g.save();

		//background
		g.setStroke(Color.valueOf("101010"));
		Paint fill1 = new LinearGradient(0,0,30,30,
				false,CycleMethod.NO_CYCLE,
				new Stop(0,Color.BLUE),
				new Stop(0.5,Color.BLUE.deriveColor(0, 1, 0.5, 1)),
				new Stop(1,Color.WHITE));
		g.setFill(fill1);
		g.fillOval(0, 0, 15, 15);
		g.setLineWidth(3);
		g.strokeOval(0,0, 15, 15);
		
		// hebel
		g.setFill(Color.RED);
		Paint fill = new LinearGradient(0,0,30,0,
				false,CycleMethod.NO_CYCLE,
				new Stop(0,Color.WHITE),
				new Stop(0.25,Color.BLACK.deriveColor(0, 1, 1, 1)),
				new Stop(1,Color.WHITE));
		g.setFill(fill);
		
		
		g.setLineWidth(3);
		g.setLineJoin(StrokeLineJoin.ROUND);
		g.setLineCap(StrokeLineCap.ROUND);
		g.translate(-2.5, -2.5);
		if(on) {
			g.fillRect(7, -20, 6, 30);
			g.beginPath();
			g.moveTo(6, 10);
			g.lineTo(6, -20);
			g.lineTo(14, -20);
			g.lineTo(14, 10);

			g.stroke();

		} else {
			g.fillRect(7, 10, 6, 30);
			g.beginPath();
			g.moveTo(6, 10);
			g.lineTo(6, 40);
			g.lineTo(14, 40);
			g.lineTo(14, 10);

			g.stroke();
		}
		g.restore();

	}

}
