/*
 * Simulates a 4x3 telephone keypad wired to one port, with key rows on bits 3 to 0 from the top
 * and columns on bits 6 to 4 from the left. Toggle buttons hold keys down. On every key change and
 * each repaint, computePortInput reads the port's memory value and writes the resulting input byte
 * through sfr. onConnect puts the port number into the pin labels.
 */
package simulator.display.modelsFx;

import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.GridPane;
import javafx.scene.text.TextAlignment;

public class MatrixKeyBoardFx extends PortModelFx {

	
	private ToggleButton[][] buttons = { { new ToggleButton("1"), new ToggleButton("2"), new ToggleButton("3") },
			{ new ToggleButton("4"), new ToggleButton("5"), new ToggleButton("6") },
			{ new ToggleButton("7"), new ToggleButton("8"), new ToggleButton("9") },
			{ new ToggleButton("*"), new ToggleButton("0"), new ToggleButton("#") } };
	
	
	private Label[] labelsRow = { new Label(".3 -"), new Label(".2 -"), new Label(".1 -"), new Label(".0 -") };
	private Label[] labelsCol = { new Label(" | \n.6"), new Label(" | \n.5"), new Label(" | \n.4") };

	
	
	public MatrixKeyBoardFx() {
		
		  // Puts the port name before each ".", e.g. ".3 -" becomes "P1.3 -" on port 1; a name
		  // from an earlier connection is replaced.
		  onConnect= () -> {
			  for(Label l:labelsCol) {
			  l.setText(l.getText().replaceAll("(P\\d)?\\.", "P"+port.get(0)+"."));
		  }
		  for(Label l:labelsRow) {
		  l.setText(l.getText().replaceAll("(P\\d)?\\.", "P"+port.get(0)+"."));
	  }
		  };

		  
		  GridPane keyBoard=new GridPane();
	
		  for(int y=0;y<buttons.length;y++)
			  for(int x=0;x<buttons[y].length;x++) {
			
			  keyBoard.add(buttons[y][x], x+1, y);
			  buttons[y][x].getStyleClass().add("matrixbutton");
			 
			  buttons[y][x].setOnAction(e->computePortInput());
		  }
			  
		  for(int i=0;i<labelsRow.length;i++) {
			  keyBoard.add(labelsRow[i], 0, i);
		  }
			  
			  for(int i=0;i<labelsCol.length;i++) {
				  labelsCol[i].setTextAlignment(TextAlignment.CENTER);
				 GridPane.setHalignment(labelsCol[i], HPos.CENTER);
				  
				  keyBoard.add(labelsCol[i], i+1, 4);
				 
		  }
		
		keyBoard.setAlignment(Pos.CENTER);
		getChildren().addAll(keyBoard);
		
		setAlignment(Pos.CENTER);

		  
		  
	}

	@Override
	public void repaint() {
		if(buttons==null)return;
		
		computePortInput();
		
		
	}
	
	 /**
	  * Starts with every line high at 255, then each held key whose row or column reads 0 in
	  * memory pulls both of its lines low. With key 5 held and the program writing 0 to row bit 2,
	  * bits 2 and 5 clear, giving 0xDB. If both of a held key's lines read 1, that key does not
	  * show.
	  */
	 private void computePortInput() {
		 
		 int pv= getMemValue();
		 
		 int portInput=255;
		 for(int i=0;i<buttons.length;i++) {
			 for(int j=0;j<buttons[i].length;j++) {

					if(buttons[i][j].isSelected()) {
						 boolean zeile = (pv & (1 << (3 - i))) != 0;
						 boolean spalte = (pv & (1 << (6 - j))) != 0;
						 
						 if(!(zeile & spalte)) {
							 portInput&=~(1 << (3 - i));
							 portInput&=~(1 << (6 - j));
						 }
						 
					}
				 
			 }
		 }
		 // Keeps the value within one byte before it is written.
		 portInput&=255;
		sfr.setPortInputValue(port.get(0),portInput);
		 
	 }

	@Override
	public String getHtmlId() {
		return "matrixkey";
	}
	
	
}
