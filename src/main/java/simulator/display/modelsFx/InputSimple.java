/*
 * Lets the user pick a byte from 0 to 255 on a slider and feeds it to the first connected port as
 * input, while three labels show it in binary, hex and decimal. Each slider change stores the
 * value in portValue slot 0 and hands it to sfr.setPortInputValue. onConnect pushes the current
 * value, so a new connection starts in step with the slider.
 */
package simulator.display.modelsFx;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;

public class InputSimple extends PortModelFx {

   private Slider slider = new Slider(0, 255, 0);

   private Label labelBin = new Label();
   private Label labelDec = new Label();
   private Label labelHex = new Label();

   public InputSimple() {
      // the port reads what the slider shows from the start
      onConnect = () -> setInputValue((int) slider.getValue());

      setAlignment(Pos.CENTER);
      setSpacing(10);

      slider.setSnapToTicks(true);
      slider.setBlockIncrement(1);
      slider.setMajorTickUnit(1);


   // Pads to eight digits and splits the nibbles, so 5 becomes "0000 0101b"; the value never
   // exceeds 255, so the substrings stay in range.
   labelBin.textProperty().bind(Bindings.createStringBinding(()->{
      String s = Integer.toBinaryString((int) slider.getValue());
      while (s.length() < 8) {
         s = "0" + s;
      }
      return s.substring(0, 4) + " " + s.substring(4, 8) + "b";
   } , slider.valueProperty()));
   
   labelDec.textProperty().bind(Bindings.createStringBinding(()->""+(int)slider.getValue(),slider.valueProperty()));
   // A value below 16 gets a leading zero, so 10 shows "0Ah".
   labelHex.textProperty().bind(Bindings.createStringBinding(()->(slider.getValue() < 16 ? "0" : "") + Integer.toHexString((int) slider.getValue()).toUpperCase() + "h",slider.valueProperty()));
   getChildren().add(new Label("Einfache Werteingabe"));
      getChildren().addAll(slider, labelBin, labelHex, labelDec);
      
      slider.valueProperty().addListener(new ChangeListener<Number>() {
		
		@Override
		public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
			portValue.set(0,newValue.intValue());
			sfr.setPortInputValue(port.get(0),portValue.get(0));
		}
	});
   }

   @Override
   public void repaint() {

   }

@Override
public String getHtmlId() {
	return "simple";
}
}
