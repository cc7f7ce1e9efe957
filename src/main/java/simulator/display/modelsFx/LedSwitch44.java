/*
 * Pairs four toggle switches that drive input pins 7 to 4 with four LEDs that show bits 3 to 0 of
 * the same port, all in one row.
 */
package simulator.display.modelsFx;

import javafx.geometry.Pos;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;

import simulator.display.modelsFx.comps.Led;

public class LedSwitch44 extends PortModelFx {
	private Led[] leds = new Led[4];

	
	
	public LedSwitch44() {
		
		
		HBox hb=new HBox(5);
		hb.setAlignment(Pos.CENTER);
		setAlignment(Pos.CENTER);
		hb.setMinWidth(190);
		for (int i = 0; i < 4; i++) {
			ToggleButton tb = new ToggleButton(7-i+"");
			tb.getStyleClass().add("switch");
			hb.getChildren().add(tb);
			int portPin=7-i;
			// A selected switch drives its pin to 0 and a released one to 1, so pressing a switch
			// pulls its line low.
			tb.setOnAction(e->setInputBit(portPin, !tb.isSelected()));
			
			

		}

		for (int i = 0; i < 4; i++) {
			// LED i carries the label 3-i, matching the bit it shows in repaint.
			leds[i] = new Led(3-i);
			
			hb.getChildren().addAll(leds[i]);
		}
		
		getChildren().addAll(hb);
		
		
		
	}
	
	@Override
	public void repaint() {
		 if (leds == null) {
		         return;
		      }

		      int val = getMemValue();

		      // Only bits 0 to 3 are shown, labelled 3 to 0 from the left; pins 4 to 7 belong to the
		      // switches.
		      for (int i = 0; i < 4; i++) {
		         leds[i].setOn((((1 << (3 - i)) & val)) != 0);
		      }
	}

	@Override
	public String getHtmlId() {
		return "sedswitch44";
	}

	
}
