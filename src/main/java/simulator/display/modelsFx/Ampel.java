/*
 * A traffic-light port model that shows port bits as LED circles over a background image and
 * drives one input bit from a toggle button. repaint reads the port byte and switches the ON
 * pseudo-class of each circle. Bits 3, 4 and 5 light auto[2], auto[1] and auto[0]. Bit 0 lights
 * fuss[1] and bit 1 lights fuss[0]. onConnect rewrites the pin legend using the connected port
 * number.
 */
package simulator.display.modelsFx;

import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class Ampel extends PortModelFx {
	protected Circle[] auto;
	protected Circle[] fuss;

	private Label lab;
	
	public Ampel() {
		// Runs when a port is connected, so the legend shows that port's number for each of the
		// six pins.
		onConnect=()->{
			lab.setText(
					new StringBuilder()
					.append('P').append(port.get(0)).append(".0 = grün Fuss\n")
					.append('P').append(port.get(0)).append(".1 = rot  Fuss\n")
					.append('P').append(port.get(0)).append(".2 = Schalter\n")
					.append('P').append(port.get(0)).append(".3 = grün Auto\n")
					.append('P').append(port.get(0)).append(".4 = gelb Auto\n")
					.append('P').append(port.get(0)).append(".5 = rot  Auto\n")
					.toString());
		
		};
		auto=new Circle[3];
		fuss=new Circle[2];
		setFillWidth(true);
		setMinHeight(220);
		setMaxHeight(220);
		for(int i=0; i<auto.length; i++) {
			auto[i]=new Circle(7.5, Color.RED);
		}
		auto[0].getStyleClass().add("ledred");
		auto[0].setCenterX(33);
		auto[0].setCenterY(40);
		auto[1].getStyleClass().add("ledorange");
		auto[1].setCenterX(33);
		auto[1].setCenterY(60);
		auto[2].getStyleClass().add("ledgreen");
		auto[2].setCenterX(33);
		auto[2].setCenterY(80);
		for(int i=0; i<fuss.length; i++) {
			// The two circles stack at x 106, at y 76 and 96.
			fuss[i]=new Circle(106, 76+i*20, 7.5, Color.AQUAMARINE);
		}
		fuss[0].getStyleClass().add("ledred");
		fuss[1].getStyleClass().add("ledgreen");
		VBox vb2 = new VBox(fuss);
		vb2.getStyleClass().addAll("ampel2");
		
		ToggleButton tb = new ToggleButton("2");
		tb.getStyleClass().addAll("switch");
		tb.setTranslateX(156); 
		tb.setTranslateY(150);
		tb.setOnAction((ActionEvent e) -> {
			// Inverted: a selected button pulls bit 2 low, and a released one drives it high.
			setInputBit(2, !tb.isSelected());
		});

		lab=new Label(new StringBuilder()
				.append('P').append(port).append(".0 = grün Fuss\n")
				.append('P').append(port).append(".1 = rot  Fuss\n")
				.append('P').append(port).append(".2 = Schalter\n")
				.append('P').append(port).append(".3 = grün Auto\n")
				.append('P').append(port).append(".4 = gelb Auto\n")
				.append('P').append(port).append(".5 = rot  Auto\n")
				.toString());
		lab.setTextFill(Color.BLUE);
		lab.setBackground(new Background(new BackgroundFill(Color.valueOf("606060F0"), null, null)));
		lab.setFont(Font.font("Monospaced", FontWeight.BOLD, 11));
		lab.setTranslateX(4); 
		lab.setTranslateY(130);
	
		Group g = new Group();
		ImageView iv=null;
		// If the image cannot be loaded, the stack trace is printed and the LEDs, button and
		// legend are still added without a background.
		try {
			iv = new ImageView(new Image(Ampel.class.getResource("ampel1.png").toURI().toURL().toString()));
			g.getChildren().add(iv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		g.getChildren().addAll(auto);
		g.getChildren().addAll(fuss);
		g.getChildren().addAll(tb, lab);
		
		setAlignment(Pos.CENTER);
		getChildren().addAll(g);
		
	}
	

	@Override
	public void repaint() {
		// Skips painting if it is called before the constructor has created the circles.
		if(auto==null)
			return;
		int mem = getMemValue();
		for(int i=0; i<3; i++) {
			// For i = 0 the mask 8 << 0 = 0x08 (bit 3) lights auto[2]; for i = 2 the mask 0x20
			// (bit 5) lights auto[0].
			auto[2-i].pseudoClassStateChanged(ON, (8<<i & mem)!=0);
		}
		fuss[1].pseudoClassStateChanged(ON, (mem & 0x01)!=0);
		fuss[0].pseudoClassStateChanged(ON, (mem & 0x02)!=0);
	}


	@Override
	public String getHtmlId() {
		return "ampel1";
	}

}
