package simulator.display.modelsFx;

/**
 * Basis Klasse für Port-Modelle mit einem Port.
 */
public abstract class PortModelFx extends PortModelFxBase {

	/**
	 * Zum Basiskonstruktor wird noch die Style-Klasse gesetzt und das Modell gezeichnet.
	 */
	protected PortModelFx() {
		getStyleClass().add("port-model");
		repaint();
	}

	@Override
	public int getPortCount() {
		return 1;
	}

	public int getMemValue(){
		return getMemValue(0);
	}
	public boolean getMemBit(int i){
		return getMemBit(0, i);
	}
	public void setInputBit(int bit, boolean an){
		setInputBit(0, bit, an);
	}
	public void setInputValue(int input){
		setInputValue(0, input);
	}
	
}
