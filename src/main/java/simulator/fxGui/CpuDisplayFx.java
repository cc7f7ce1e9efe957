package simulator.fxGui;

import javafx.application.Platform;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import simulator.data.SpecialFunctionRegister;
import simulator.display.RamEvent;
import simulator.display.RomEvent;
import simulator.display.RomListener;
import simulator.display.SfrListener;

/**
 * Create the cpu display
 *
 * It displays several values of the simulator.
 * It extends VBox class.  
 */

public class CpuDisplayFx extends VBox implements RomListener, SfrListener{
    /**
     * Monospaced font plus a minimum width of 3ex keeps the value columns aligned as digits
     * change.
     */
    private static final String labelCss ="-fx-font-family:monospace;"+
                                          "-fx-font-size: 12px;"+
                                          "-fx-font-weight: bold;"+
                                          "-fx-text-fill:white;"+
					  "-fx-min-width: 3ex;";
    private static final String labeltrennerCss ="-fx-font-family:monospace;"+
                                          "-fx-font-size: 12px;"+
                                          "-fx-font-weight: bold;"+
                                          "-fx-text-fill:white;";
    private static final String labelHeadingCss="-fx-font-family:monospace;"+
                                          "-fx-font-size: 14px;"+
                                          "-fx-font-weight: bold;"+
                                          "-fx-text-fill:yellow;"+
					  "-fx-min-width: 3ex;"+
					  "-fx-text-alignment: center;";
    
    private static final String memBorderStyle="-fx-background-color:black;\n"+
                                         "-fx-grid-lines-visible:false;\n"+
                                         "-fx-text-fill:red;\n"+
				         "-fx-vgap:-4;"+
				         "-fx-border-color:yellow;"+
				         "-fx-border-width:2px;"+
				         "-fx-border-insets:4;"+
				         "-fx-border-style:solid;"+
				         "-fx-padding: 0 4 0 4;"+
					 "-fx-spacing:1;";
    /**
     * The initial texts are placeholders until the first sfrReset or sfrChanged event overwrites
     * them.
     */
    private Label pc = new Label("0000h");
    private Label DPTR = new Label("00h");
    private Label Accu = new Label("0h");
    private Label Stack = new Label("0h");
    private Label Timer0 = new Label("0000h");
    private Label Timer1 = new Label("0000h");
    private Label Tmod = new Label("0000 0000");
    private Label P = new Label("0");
    private Label F1 = new Label("0");
    private Label OV = new Label("0");
    private Label RS0 = new Label("0");
    private Label RS1 = new Label("0");
    private Label F0 = new Label("0");
    private Label AC = new Label("0");
    private Label CY = new Label("0");
    private Label Ex0 = new Label("0");
    private Label Et0 = new Label("0");
    private Label Ex1 = new Label("0");
    private Label Et1 = new Label("0");
    private Label Es = new Label("0");
    private Label Et2 = new Label("0");
    private Label E = new Label("0");
    private Label Ea = new Label("0");
    //list of all values of the display
    private Label[] labels= { pc,DPTR,Accu,Stack,Timer0,Timer1,Tmod,P,F1,OV,RS0,RS1,F0,AC,CY,Ex0,Et0,Ex1,Et1,Es,Et2,E,Ea};			//Special function register values
    //list of all labels of the display
    private Label[] labelsNames = {new Label("PC"),new Label("DPTR"),new Label("Accu"),new Label("Stack"),new Label("Timer0"),new Label("Timer1"),new Label("TMOD"),new Label("P"),new Label("F1"),new Label("OV"),new Label("RS0"),new Label("RS1"),new Label("F0"),new Label("AC"),new Label("CY"),new Label("EX0"),new Label("ET0"),new Label("EX1"),new Label("ET1"),new Label("ES"),new Label("ET2"),new Label("-"),new Label("EA")};


    private SpecialFunctionRegister sfr; 


    /** Create the cpu display which is a javafx component. 
     *  @param sfr the sfr of the simulator.*/
    public CpuDisplayFx(SpecialFunctionRegister sfr) {
        //this sfr
        this.sfr = sfr;
		//add listener to sfr
        sfr.addSfrListener(this);
	//init gui
        this.initGui();
    }
    
    //init the gui e.g. styling
    private void initGui() {
        this.setStyle(memBorderStyle);
        for(Label l:labels) l.setStyle(labelCss);
        for(Label l:labelsNames) l.setStyle(labelCss);
        this.getChildren().add(initCpuDisplay());
        this.getChildren().add(initTimerDisplay());
        HBox hb = new HBox(initPSWDisplay(), initIeDisplay());
        this.getChildren().add(hb);
    }

    //sets the gui for the first segment of the cpu display
    private GridPane initCpuDisplay(){
	GridPane gp = new GridPane();
        // The negative vertical gap packs the rows tighter than the labels' own height.
        gp.setVgap(-3);
	gp.setStyle("-fx-padding:0; -fx-spacing:0;");
	
	Label cap = new Label("CPU Display");
	GridPane.setHalignment(cap, HPos.CENTER);
	cap.setStyle(labelHeadingCss);
	
	gp.add(cap, 0, 0, 3, 1);				//column 0, row 0, 3 columns wide, 1 row high
	
   	 for(int i=0;i<4;i++) {
   		 gp.add(labelsNames[i], 0, 1+i);
		 Label trenner = new Label(":");
		 trenner.setStyle(labeltrennerCss);
		 gp.add(trenner,1 ,1+i );
   		 gp.add(labels[i], 2, 1+i);
   	 }
   	 return gp;
    }

    //sets the gui for the timer display
    private GridPane initTimerDisplay() {
    	GridPane gp = new GridPane();
        gp.setStyle("-fx-padding:0; -fx-spacing:0;");
    	gp.setVgap(-3);
	Label cap = new Label("Timer");
	GridPane.setHalignment(cap, HPos.CENTER);
	cap.setStyle(labelHeadingCss);
	
	gp.add(cap, 0, 0, 4, 1);				//column 0, row 0, 4 columns wide, 1 row high
	
   	 for(int i=4;i<7;i++) {
   		 gp.add(labelsNames[i], 0, 1+i-4);
		 Label trenner = new Label(":");
		 trenner.setStyle(labeltrennerCss);
		 gp.add(trenner,1 , 1+i-4);
   		 gp.add(labels[i], 2, 1+i-4);
   	 }
   	 return gp;
    }

    //sets the gui for the psw display
    private GridPane initPSWDisplay() {
    	GridPane gp = new GridPane();
    	gp.setMaxWidth(Double.MAX_VALUE);
    	gp.setVgap(-3);
    	gp.setPadding(new Insets(0, 20, 0, 10));
	Label cap = new Label("PSW");
	GridPane.setHalignment(cap, HPos.CENTER);
	cap.setStyle(labelHeadingCss);
	gp.add(cap, 0, 0, 2, 1);				//column 0, row 0, 2 columns wide, 1 row high
   	 for(int i=7;i<15;i++) {
   		 gp.add(labelsNames[i], 0, 1+i-7);
		 Label trenner = new Label(":");
		 trenner.setStyle(labeltrennerCss);
		 gp.add(trenner,1 ,1+i-7 );
   		 gp.add(labels[i], 2, 1+i-7);
   	 }
   	 return gp;
    }

    //sets the gui for the ie display
    private GridPane initIeDisplay() {
    	GridPane gp = new GridPane();
    	gp.setVgap(-3);
	Label cap = new Label("IE");
	GridPane.setHalignment(cap, HPos.CENTER);
	cap.setStyle(labelHeadingCss);
	gp.add(cap, 0, 0, 3, 1);				//column 0, row 0, 3 columns wide, 1 row high
   	 for(int i=15;i<23;i++) {
   		 gp.add(labelsNames[i], 0, 1+i-15);
		 Label trenner = new Label(":");
		 trenner.setStyle(labeltrennerCss);
		 gp.add(trenner,1 ,1+i-15 );
   		 gp.add(labels[i], 2, 1+i-15);
   	 }
   	 return gp;
    }

    //helper method for toHexString
    private static String toHex2(int val) {
        // Only one padding zero is added below 16, e.g. 10 gives "0Ah". Larger values print all
        // their digits, so DPTR 0x0100 shows as "100h".
        return (val<16?"0":"")+Integer.toHexString(val).toUpperCase()+"h";
    }
    
    //helper method for toHexString
    private static String toHex4(int val) {
        // Pads to four hex digits, e.g. 0x2A gives "002Ah".
        String erg = "";
        if(val<16) erg="000";
        else if(val<256) erg="00";
        else if(val<4096) erg="0";
        return erg+Integer.toHexString(val).toUpperCase()+"h";
    }
    
    //updates pc value in gui!
    @Override
    public void pcChanged(RomEvent re) {
        Platform.runLater(()->pc.setText(toHex4(re.getPc())));	//runlater because this method is called out of sync with the javafx-thread!
    }
    //interface function needed for rominterface
    @Override
    public void romChanged(RomEvent re) {}
    //updates special function register values in gui!
    @Override
    public void sfrChanged(RamEvent re) {
        Platform.runLater(()->{	//runlater because this method is called out of sync with the javafx-thread!
        	int adr = re.getAdress();
        	// Writes to other addresses are ignored. Any listed address refreshes every field,
        	// since setValuesInSFR redraws the whole display.
        	if(	   adr==0xa8				//ie
                || adr==0xe0				//accu
                || adr==0x81				//sp
                || adr==0x82				//dpl
                || adr==0x83				//dph
                || adr >= 0x88 && adr <= 0x8d //timer registers
                || adr==0xd0				//psw
        	) setValuesInSFR();
        });
    }
    //updates the whole special function register in gui!
    @Override
    public void sfrReset(RamEvent re) {
        Platform.runLater(()->setValuesInSFR());  //run Later because this method is called out of sync with JavaFX-Thread
    }
    
    //gets all Values of the special function register and displays them in the gui.
    private void setValuesInSFR(){
    	Accu.setText(toHex2(sfr.getValue(0xe0)));
        DPTR.setText(toHex2(sfr.getDPTR()));
        Stack.setText(toHex2(sfr.getValue(0x81)));
    	// High byte shifted over low byte: 0x12 and 0x34 give "1234h".
    	Timer0.setText(toHex4((sfr.getValue(0x8C)<<8)+ sfr.getValue(0x8A)));
    	Timer1.setText(toHex4((sfr.getValue(0x8D)<<8)+ sfr.getValue(0x8B)));

    	// Each nibble is padded to four binary digits, e.g. TMOD 0x21 gives "0010 0001".
    	String s=Integer.toBinaryString((sfr.getValue(0x89)>>4) & 0x0F);      //0x89 is TMOD
    	s="0000".substring(s.length())+s;
       	String s1=Integer.toBinaryString(sfr.getValue(0x89) & 0x0F);
    	s1="0000".substring(s1.length())+s1;
    	Tmod.setText(s+" "+s1);
    	int psw = sfr.getValue(0xd0);
    	// Bit 0 maps to the first PSW row (P) and bit 7 to the last (CY), matching the order in
    	// labels.
    	P.setText((psw&0b00000001)==0?"0":"1");
    	F1.setText((psw&0b00000010)==0?"0":"1");
    	OV.setText((psw&0b00000100)==0?"0":"1");
    	RS0.setText((psw&0b00001000)==0?"0":"1");
    	RS1.setText((psw&0b00010000)==0?"0":"1");
    	F0.setText((psw&0b00100000)==0?"0":"1");
    	AC.setText((psw&0b01000000)==0?"0":"1");
    	CY.setText((psw&0b10000000)==0?"0":"1");
    	
        int ie = sfr.getValue(0xa8);
    	// Bit 0 maps to EX0 and bit 7 to EA, again in labels order.
    	Ex0.setText((ie&0b00000001)==0?"0":"1");
    	Et0.setText((ie&0b00000010)==0?"0":"1");
    	Ex1.setText((ie&0b00000100)==0?"0":"1");
    	Et1.setText((ie&0b00001000)==0?"0":"1");
    	Es.setText((ie&0b00010000)==0?"0":"1");
    	Et2.setText((ie&0b00100000)==0?"0":"1");
    	E.setText((ie&0b01000000)==0?"0":"1");
    	Ea.setText((ie&0b10000000)==0?"0":"1");

    }
}
