/*
 * Shows a 4x4 LED matrix on one port, with the low nibble selecting rows and the high nibble
 * columns. Labels 0 to 3 sit beside the rows and 4 to 7 under the columns. The LEDs come from
 * LedFactory and are returned to it on disconnect.
 */
package simulator.display.modelsFx;

import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.text.TextAlignment;

import simulator.display.modelsFx.comps.Led;
import simulator.display.modelsFx.comps.LedFactory;

public class Matrix44 extends PortModelFx {

	private Led[][] matrix = new Led[4][4];




	public Matrix44() {
		
		 onDisconnect=()->{
			 for (int i = 0; i < matrix.length; i++) {

				for(Led l :matrix[i]) {
				LedFactory.get().remove(l);
				}
			 }
		 };
		
		setAlignment(Pos.CENTER);

	   GridPane gp=new GridPane();
	   gp.setVgap(5);
	   gp.setHgap(5);
	   gp.setAlignment(Pos.CENTER);
	   
	   for(int i=0;i<4;i++) {

	   Label l =new Label(""+i);
	   l.setTextAlignment(TextAlignment.CENTER);
	   gp.add(l,0,i+1);
	   
	   l = new Label((4+i)+"");
	   l.setAlignment(Pos.TOP_CENTER);
	   GridPane.setConstraints(l,i+1,6,1,1,HPos.CENTER,VPos.TOP);
	   gp.add(l,i+1,6);
	   
	   for(int j=0;j<4;j++) {
		   
		   	Led led = LedFactory.get().getLed(-1, true);
		   
		   
	   		
	      gp.add(led,i+1,j+1);
	      
	      // The first index is the column and the second the row, as repaint expects.
	      matrix[i][j]=led;
	   }
	   
		}
		Label explain = new Label("LED leuchtet, wenn \nZeile auf 1 und \nSpalte auf 0.");
	   getChildren().addAll(gp,explain);
	   
	}
	
	@Override
	public void repaint() {
		 if (matrix == null) {
		         return;
		      }

		 int mem = getMemValue();
		 int row = mem & 0x0f;
		 int col = (mem & 0xf0) >> 4;
			
		 for(int i=0;i<4;i++) {
			 for (int j=0;j<4;j++) {
				 // A set row bit with a clear column bit lights the LED; 0x21 gives row 1 and col
				 // 2, which lights columns 0, 2 and 3 of row 0.
				 if((row & (1 << i)) != 0 && (col & (1 << j)) == 0) {
			 
					 matrix[j][i].setOn(true);
					
				 
				 }
				 else {
					 matrix[j][i].setOn(false);
				 }
			 }
			 
		 }
	}

	@Override
	public String getHtmlId() {	
		return "matrix44";
	}
	   
	
}
