/*
 * Drives a 5x7 LED matrix from two ports: bits 0 to 6 of the first select rows and bits 0 to 4 of
 * the second select columns. The LEDs are taken from LedFactory when the view is built and handed
 * back to it on disconnect. onConnect puts the real port numbers into the row and column labels.
 */
package simulator.display.modelsFx;

import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.text.TextAlignment;

import simulator.display.modelsFx.comps.Led;
import simulator.display.modelsFx.comps.LedFactory;

public class Matrix2PortFx extends PortModel2PortsFx {

	
	private Led[][] leds = new Led[5][7];


	private Label[] zeilen = new Label[7];
	private Label[] spalte = new Label[5];
	
	public Matrix2PortFx() {
		 onConnect= () -> {
			 for (int i = 0; i < zeilen.length; i++) {
			
			zeilen[i].setText("P"+port.get(0)+"."+i+" -");
			 }

			 for (int i = 0; i < spalte.length; i++) {
					
				 spalte[i].setText(((i&1)==0?"|\n":"")+"|\nP"+port.get(1)+"."+i);
				 }
		 };

		 
		 
		 onDisconnect=()->{
			 for (int i = 0; i < leds.length; i++) {

				for(int j=0;j<leds[i].length;j++) {
					LedFactory.get().remove(leds[i][j]);
				
				}
			 }
		 };
		 
		 
		
			GridPane gp=new GridPane();
			
			  for (int i = 0; i < leds.length; i++) {
			 
			     
			     for(int j=0;j<leds[i].length;j++) {
			     	leds[i][j]=LedFactory.get().getLed(true);
			         
			         gp.add(leds[i][j],i+1,j);
			        
			         
			     	
			     }
			      
			  }         
			
			for (int i = 0; i < zeilen.length; i++) {
			
				zeilen[i]=new Label("P0."+i+" -");
				gp.add(zeilen[i],0,i);
			}

			 for (int i = 0; i < spalte.length; i++) {
					
				 spalte[i]=new Label("P1."+i);
					// Labels alternate between grid rows 7 and 8 and each spans two cells, so
					// neighbouring column labels sit staggered and don't overlap.
					gp.add(spalte[i],1+i,7+(i&1),2,2);
					GridPane.setValignment(spalte[i], VPos.TOP);
					spalte[i].setTextAlignment(TextAlignment.CENTER);
					
				 }

			
			gp.setAlignment(Pos.CENTER);
			
			setAlignment(Pos.CENTER);
			getChildren().add(gp);
		
		
	}
	
	@Override
	public void repaint() {
		 if (leds == null) {
		         return;
		      }

		for (int x = 0; x < 5; x++) {
			for (int y = 0; y < 7; y++) {
				// An LED lights when its row bit is 0 and its column bit is 1; first port 0xFE
				// with second port 0x01 lights only leds[0][0].
				boolean on= !getMemBit(0, y)&& getMemBit(1, x);
				leds[x][y].setOn(on);
		
			}
		}

	}
	
	@Override
public String getHtmlId() {
	return "Matrix5x7";
}
}
