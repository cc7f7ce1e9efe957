/*
 * Base for port models that use two consecutive ports, with their own style class, drawn when
 * constructed.
 */
package simulator.display.modelsFx;

public abstract class PortModel2PortsFx extends PortModelFxBase {
	
	protected PortModel2PortsFx() {		
		getStyleClass().add("port-model2");
		repaint();
	}
	
	@Override
	public int getPortCount() {
		return 2;
	}
	
}
