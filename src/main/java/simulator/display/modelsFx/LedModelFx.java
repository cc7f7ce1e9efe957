/*
 * Shows a port's memory value as a row of eight LEDs with bit 7 on the left, refreshed on each
 * repaint.
 */
package simulator.display.modelsFx;

import javafx.geometry.Pos;
import javafx.scene.layout.HBox;

import simulator.display.modelsFx.comps.Led;

public class LedModelFx extends PortModelFx {

   private Led[] leds = new Led[8];

   public LedModelFx() {

      setAlignment(Pos.CENTER);

      HBox hb = new HBox(3);

      hb.setAlignment(Pos.CENTER);
      
      // Counting down adds the LEDs to the row in the order 7 to 0.
      for (int i = leds.length - 1; i >= 0; i--) {
         leds[i] = new Led(i);
        hb.getChildren().addAll(leds[i]);
      }

      getChildren().addAll(hb);

   }

   public PortModelFx getInstance() {
      return new LedModelFx();
   }
   /**
    * Set to 5 while a bit is 1 and counted down to a floor of 0 while it is 0; the LED itself
    * follows the bit directly.
    */
   private int[] coolDown=new int[8];

   @Override
   public void repaint() {
      if (leds == null) {
         return;
      }
     

      int val = getMemValue();
      
      for (int i = 0; i < 8; i++) {
          
         boolean b= (((1 << i) & val)) != 0; 
         if(b) {
         coolDown[i]=5;
         leds[i].setOn(b);
         }
         else {
         coolDown[i]--;
         
         if(coolDown[i]<=0)
        	 coolDown[i]=0;
         
         
        
         leds[i].setOn(b);
         }
      }

   }

   @Override
   public String toString() {
      return "8 LEDs " + port;
   }

	@Override
	public String getHtmlId() {
		return "led";
	}

}
